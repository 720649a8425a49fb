/*
 * Handles detector messages for CountdownAdView on the thread of the looper it was created on.
 * Message 1 runs the page's blow function, and message 10 runs its shake function.
 */
package com.a.a.g;

import android.os.Handler;
import android.os.Message;

final class CountdownMessageHandler extends Handler {
	final CountdownAdView countdownAd;
	
	CountdownMessageHandler(CountdownAdView countdownAd) {
		this.countdownAd = countdownAd;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				countdownAd.webView.loadUrl("javascript:callJsMethodBlow()");
				// Blow detection is switched off after one event.
				countdownAd.toggleBlowDetect(false);
				break;
			case 10:
				countdownAd.webView.loadUrl("javascript:callJsMethodShake()");
				// Shake listening stops, so one shake calls the page once until updateShake(true)
				// arms it again.
				countdownAd.updateShake(false);
				break;
		}
		super.handleMessage(msg);
	}
}
