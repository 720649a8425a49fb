/*
 * Sends one request to logUrl and turns the JSON reply into an AdResponse holding a single AdInfo
 * with the reply's url. A code of 200 reports the ad through onAdReceived. Any other code, a
 * failed request, an empty body or an exception reports onLoadFailed.
 */
package com.adsdk.core;

import android.text.TextUtils;

import com.adsdk.core.listener.AdCallback;
import com.ad.sdk.http.HttpClient;
import com.ad.sdk.http.HttpResponse;
import com.ad.sdk.model.AdInfo;
import com.ad.sdk.model.AdResponse;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 记录distinguish日志的http请求。
 */
final class DistinguishLogTask implements Runnable {
	private final String logUrl;
	private final AdCallback callback;
	final IdentifyRequest owner;

	/**
	 * @param identifyRequest
	 *            IdentifyRequest对象引用。
	 * @param logUrl
	 *            日志记录请求的地址。
	 * @param callback
	 *            请求返回的广告对象回调。
	 */
	DistinguishLogTask(IdentifyRequest identifyRequest, String logUrl, AdCallback callback) {
		this.owner = identifyRequest;
		this.logUrl = logUrl;
		this.callback = callback;
	}

	/**
	 * callback may be null, so every call is guarded. An exception thrown inside onAdReceived lands
	 * in the catch and also triggers onLoadFailed.
	 */
	public final void run() {
		try {
			// 1. 发送请求
			HttpResponse response = HttpClient.request(logUrl);

			// 2. 解析结果，并根据其结果来做相应回调
			switch (response.status) {
			case SUCCESS:
				if (TextUtils.isEmpty(response.body)) {
					throw new Exception("返回结果数据为空");
				}

				JSONObject jObject = new JSONObject(response.body);
				// optInt yields 0 when code is missing, so such a reply counts as a failure;
				// optString yields an empty url.
				int code = jObject.optInt("code");
				String url = jObject.optString("url");

				// The AdResponse is built before code is checked, but it is passed on only when
				// code is 200.
				AdResponse adResponse = new AdResponse();
				ArrayList<AdInfo> adInfos = new ArrayList<AdInfo>();
				AdInfo adInfo = new AdInfo();
				adInfo.url = url;
				adInfos.add(adInfo);
				adResponse.items = adInfos;

				if (code == 200) {
					if (callback != null) {
						callback.onAdReceived(adResponse);
					}
				} else {
					if (callback != null) {
						callback.onLoadFailed();
					}
				}

				break;
			case FAILURE:
				if (callback != null) {
					callback.onLoadFailed();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();

			if (callback != null) {
				callback.onLoadFailed();
			}
		}
	}
}
