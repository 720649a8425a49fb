package com.adsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.a.a.g.BaseAdView;
import com.ad.sdk.model.AdInfo;

import java.util.HashMap;

/**
 * 广告页里点开的链接算一次点击：通知控制器，发送点击监测，并在 AdActivity 中打开该链接。
 */
public final class AdWebViewClient extends WebViewClient {
	private final Activity activity;
	private final BaseAdView adView;

	public AdWebViewClient(Activity activity, BaseAdView adView) {
		this.activity = activity;
		this.adView = adView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (adView.getListener() != null) {
			adView.getListener().onAdClick();
		}
		Intent intent = new Intent(activity, AdActivity.class);
		intent.putExtra("url", url);
		AdInfo info = adView.adInfo;
		if (info != null) {
			HashMap trackParam = new HashMap();
			trackParam.put("advert_size", adView.adWidth + "*" + adView.adHeight);
			trackParam.put("user_agent", adView.getUserAgent());
			new AdTracker(activity, info.clickTrackUrls, trackParam);
			intent.putExtra("type", info.type);
			intent.putExtra("advertId", info.advertId);
			intent.putExtra("advertObj", info);
			intent.putStringArrayListExtra("idn_callback", info.identifyUrls);
			intent.putStringArrayListExtra("clz_callback", info.closeTrackUrls);
		}
		activity.startActivity(intent);
		return true;
	}
}
