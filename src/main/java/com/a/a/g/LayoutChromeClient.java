/*
 * Reports the first 100% progress of each LayoutAdView load as onAdLoaded, using pageLoaded so
 * later 100 reports are ignored until loadAd clears it.
 */
package com.a.a.g;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class LayoutChromeClient extends WebChromeClient {
	final LayoutAdView layoutAd;
	
	public LayoutChromeClient(LayoutAdView layoutAd) {
		this.layoutAd = layoutAd;
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// Keeps the default alert handling.
		return super.onJsAlert(view, url, message, result);
	}


	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100 && !layoutAd.pageLoaded) {
			if (layoutAd.listener != null) {
				layoutAd.listener.onAdLoaded();
			}
			// Set even when no listener exists, so a load is never reported twice.
			layoutAd.pageLoaded = true;
		}
		
		
		super.onProgressChanged(view, newProgress);
	}
	
}
