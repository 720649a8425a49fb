/*
 * Handles detector messages for WebAdView. Message 1 runs the page's blow function and switches
 * blow detection off. Message 10 runs the shake function and stops shake listening, so each event
 * reaches the page once.
 */
package com.a.a.g;

import android.os.Handler;
import android.os.Message;

final class WebMessageHandler extends Handler {
	final WebAdView webAdView;
	
	WebMessageHandler(WebAdView webAdView) {
		this.webAdView = webAdView;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				webAdView.webView.loadUrl("javascript:callJsMethodBlow()");
				webAdView.toggleBlowDetect(false);
				break;
			case 10:
				webAdView.webView.loadUrl("javascript:callJsMethodShake()");
				webAdView.updateShake(false);
				break;
		}
		// Codes other than 1 and 10 only reach the base handler.
		super.handleMessage(msg);
	}
	
}
