/*
 * Sends one request to a log URL and reports nothing back: the response status is ignored and
 * exceptions are only printed.
 */
package com.adsdk.core;

import com.ad.sdk.http.HttpClient;
import com.ad.sdk.http.HttpResponse;

/**
 * 记录日志的http请求。
 */
final class LogUploadTask implements Runnable {
	final AdTracker owner;
	private final String url;

	/**
	 * @param adTracker
	 *            AdTracker对象引用。
	 * @param url
	 *            日志记录的访问地址。
	 */
	LogUploadTask(AdTracker adTracker, String url) {
		this.owner = adTracker;
		this.url = url;
	}

	public final void run() {
		try {
			HttpResponse response = HttpClient.request(url);

			// Success and failure are treated alike; the switch only exits.
			switch (response.status) {
			case SUCCESS:
			case FAILURE:
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
