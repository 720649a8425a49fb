package com.a.a.g;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Reports the first 100% progress of each WebAdView load as onAdLoaded and gives the web view
 * focus, using pageLoaded so repeats are ignored until loadAd clears it.
 */
public final class WebProgressClient extends WebChromeClient {
	final WebAdView adView;
	
	public WebProgressClient(WebAdView webAdView) {
		adView = webAdView;
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// Keeps the default alert handling.
		return super.onJsAlert(view, url, message, result);
	}


	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100 && !adView.pageLoaded) {
			if (adView.listener != null) {
				adView.listener.onAdLoaded();
			}
			
			adView.pageLoaded = true;
			// Focus is requested again after loading, as the constructor did before it.
			view.requestFocus();
		}
		
		super.onProgressChanged(view, newProgress);
	}
	
}
