package com.ad.sdk.http;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 发送 GET 请求并读出返回内容。须在后台线程调用。
 */
public final class HttpClient {
	public static HttpResponse request(String url) {
		HttpResponse response = new HttpResponse();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			response.code = conn.getResponseCode();
			InputStream in = response.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				try {
					response.body = IOUtils.toString(in, "UTF-8");
				} finally {
					in.close();
				}
			}
			if (response.code >= 200 && response.code < 300) {
				response.status = HttpResponse.Status.SUCCESS;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}
}
