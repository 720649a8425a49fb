package com.adsdk.core;

import android.content.Context;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 逐个访问监测地址（各开一个线程），params 作为查询参数附在地址后面。
 */
final class AdTracker {
	AdTracker(Context context, ArrayList urls, Map params) {
		if (urls == null) {
			return;
		}
		for (int i = 0; i < urls.size(); i++) {
			String url = (String) urls.get(i);
			if (!TextUtils.isEmpty(url)) {
				new Thread(new LogUploadTask(this, appendParams(url, params))).start();
			}
		}
	}

	static String appendParams(String url, Map params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') >= 0 ? '&' : '?';
		try {
			Iterator it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				Object v = e.getValue();
				sb.append(sep).append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(v == null ? "" : String.valueOf(v), "UTF-8"));
				sep = '&';
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
