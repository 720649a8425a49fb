/*
 * Reports each dismissal of the dialog ad to its listener as onAdClosed, skipping the call when
 * the listener is null.
 */
package com.a.a.g;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
	final DialogAdView dialogAd;
	DialogDismissListener(DialogAdView dialogAd) {
		this.dialogAd = dialogAd;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (dialogAd.listener != null) {
			dialogAd.listener.onAdClosed();
		}
	}
}
