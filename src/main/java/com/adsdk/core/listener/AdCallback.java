package com.adsdk.core.listener;

import com.ad.sdk.model.AdResponse;

/**
 * 广告请求的结果回调。
 */
public interface AdCallback {
	void onAdReceived(AdResponse response);

	void onLoadFailed();
}
