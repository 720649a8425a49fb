/*
 * Handles detector messages for LayoutAdView. Message 1 runs the page's blow function and switches
 * blow detection off. Message 10 runs the shake function and stops shake listening.
 */
package com.a.a.g;

import android.os.Handler;
import android.os.Message;

final class LayoutMessageHandler extends Handler {
	final LayoutAdView layoutAd;
	
	LayoutMessageHandler(LayoutAdView layoutAd) {
		this.layoutAd = layoutAd;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				layoutAd.webView.loadUrl("javascript:callJsMethodBlow()");
				layoutAd.toggleBlowDetect(false);
				break;
			case 10:
				layoutAd.webView.loadUrl("javascript:callJsMethodShake()");
				// Stopping here makes one shake call the page once per arming.
				layoutAd.updateShake(false);
				break;
		}
		super.handleMessage(msg);
	}
}
