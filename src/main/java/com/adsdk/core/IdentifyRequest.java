package com.adsdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.adsdk.core.listener.AdCallback;

import java.util.ArrayList;
import java.util.Map;

/**
 * 图片识别的日志请求：向每个识别回调地址发送识别结果（params），服务器返回要打开的地址。
 */
final class IdentifyRequest {
	IdentifyRequest(Context context, ArrayList urls, Map params, AdCallback callback) {
		for (int i = 0; i < urls.size(); i++) {
			String url = (String) urls.get(i);
			if (!TextUtils.isEmpty(url)) {
				new Thread(new DistinguishLogTask(this, AdTracker.appendParams(url, params), callback)).start();
			}
		}
	}
}
