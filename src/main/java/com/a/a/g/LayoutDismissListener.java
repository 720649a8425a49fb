/*
 * Reports each dismissal of the square ad's dialog to its listener as onAdClosed, skipping the
 * call when there is no listener.
 */
package com.a.a.g;

import android.content.DialogInterface;

final class LayoutDismissListener implements DialogInterface.OnDismissListener {
	final LayoutAdView layoutAd;
	LayoutDismissListener(LayoutAdView layoutAd) {
		this.layoutAd = layoutAd;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (layoutAd.listener != null) {
			layoutAd.listener.onAdClosed();
		}
	}
}
