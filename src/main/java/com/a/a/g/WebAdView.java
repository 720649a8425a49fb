/*
 * Inline web ad: unlike the dialog variants, it adds its WebView directly to itself, filling the
 * view. WebProgressClient reports onAdLoaded once per loadAd. WebMessageHandler turns shake and
 * blow messages into page calls. This view's window visibility is forwarded to the listener as
 * onAdVisible or onAdInvisible.
 */
package com.a.a.g;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.adsdk.core.AdWebViewClient;
import com.a.a.h.AdEventListener;

public final class WebAdView extends BaseAdView {
	WebView webView;
	Handler handler = new WebMessageHandler(this);

	public WebAdView(Activity activity, AdEventListener listener) {
		super(activity);

		this.listener = listener;
		
		this.webView = new WebView(activity);
		
		webView.setWebChromeClient(new WebProgressClient(this));
		webView.setWebViewClient(new AdWebViewClient(activity, this));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.requestFocus();
		webView.getSettings().setDomStorageEnabled(true);
		// A transparent page background lets this view's parent show through.
		webView.setBackgroundColor(Color.TRANSPARENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// setLayerType exists only from API 11, hence the version check.
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		userAgent = webView.getSettings().getUserAgentString();
		
		RelativeLayout.LayoutParams htmlParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		this.addView(webView, htmlParam);
	}
	

	@Override
	public final void loadAd(String adURL) {
		// Cleared so WebProgressClient reports onAdLoaded once for this URL.
		pageLoaded = false;
		webView.loadUrl(adURL);
	}
	
	@Override
	public final Handler getHandler() {
		return handler;
	}

	@Override
	protected final void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
				
		// With no listener, visibility changes are ignored. Unlike the dialog views, this view
		// does not stop shake listening here.
		if (listener != null) {
			if (visibility == View.VISIBLE) {
				listener.onAdVisible();
			} else {
				listener.onAdInvisible();
			}
		}
	}
}
