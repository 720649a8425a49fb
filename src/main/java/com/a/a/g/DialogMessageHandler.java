/*
 * Handles detector messages for DialogAdView. Message 1 runs the page's blow function and switches
 * blow detection off. Message 10 runs the shake function and stops shake listening.
 */
package com.a.a.g;

import android.os.Handler;
import android.os.Message;

final class DialogMessageHandler extends Handler {
	final DialogAdView dialogAd;
	
	DialogMessageHandler(DialogAdView dialogAd) {
		this.dialogAd = dialogAd;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				dialogAd.webView.loadUrl("javascript:callJsMethodBlow()");
				dialogAd.toggleBlowDetect(false);
				break;
			case 10:
				dialogAd.webView.loadUrl("javascript:callJsMethodShake()");
				// One shake calls the page once, until updateShake(true) is called again.
				dialogAd.updateShake(false);
				break;
		}
		super.handleMessage(msg);
	}
}
