package com.adsdk.core;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ad.sdk.model.AdInfo;

import java.util.ArrayList;

/**
 * 落地页的 WebView。页面中的链接在本视图内打开；页面可通过 JavaScript 对象 otoad 拍照或关闭落地页。
 */
final class AdWebView extends WebView {
	AdInfo adInfo;

	AdWebView(Activity activity, ArrayList closeTrackUrls) {
		super(activity);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient());
		addJavascriptInterface(new AdJsBridge(activity, closeTrackUrls), "otoad");
	}

	final void loadAd(String url) {
		loadUrl(url);
	}
}
