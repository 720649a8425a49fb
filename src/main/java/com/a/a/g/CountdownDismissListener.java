/*
 * Turns every dismissal of the countdown dialog, whatever caused it, into onAdClosed, skipping the
 * call when no listener was given.
 */
package com.a.a.g;

import android.content.DialogInterface;

final class CountdownDismissListener implements DialogInterface.OnDismissListener {
	final CountdownAdView countdownAd;
	
	CountdownDismissListener(CountdownAdView countdownAd) {
		this.countdownAd = countdownAd;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (countdownAd.listener != null) {
			countdownAd.listener.onAdClosed();
		}
	}
}
