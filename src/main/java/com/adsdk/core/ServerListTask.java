/*
 * Fetches the server list from the fixed base URL and answers callback through onConfigReceived,
 * never with an error. A successful JSON reply fills requestInterval and servers. A failed
 * request, an empty body or a parsing exception yields a default ServerListResult instead.
 */
package com.adsdk.core;

import android.text.TextUtils;

import com.adsdk.core.listener.AdLoadCallback;
import com.ad.sdk.http.HttpClient;
import com.ad.sdk.http.HttpResponse;
import com.ad.sdk.model.ServerInfo;
import com.ad.sdk.model.ServerListResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求服务器列表的http请求。
 */
final class ServerListTask implements Runnable {
	private final AdLoadCallback callback;
	final AdStarter owner;

	/**
	 * @param adStarter
	 *            AdStarter对象引用。
	 * @param callback
	 *            请求返回的服务器列表回调。
	 */
	ServerListTask(AdStarter adStarter, AdLoadCallback callback) {
		this.owner = adStarter;
		this.callback = callback;
	}

	@SuppressWarnings("unchecked")
	public final void run() {
		try {
			// 1. 发送请求
			String url = ApiConstants.BASE_URL + "api/server.list";
			HttpResponse response = HttpClient.request(url);

			// 2. 解析结果，并根据其结果来做相应回调
			ServerListResult serverListResult = new ServerListResult();
			switch (response.status) {
			case SUCCESS:
				if (TextUtils.isEmpty(response.body)) {
					throw new Exception("返回结果数据为空");
				}

				JSONObject jObject = new JSONObject(response.body);
				serverListResult.requestInterval = jObject.optLong("request_interval");
				// Without a servers key, the initial empty list stays.
				if (jObject.has("servers")) {
					JSONArray jSerArray = jObject.getJSONArray("servers");
					ArrayList serverInfos = new ArrayList();
					for (int i = 0; i < jSerArray.length(); i++) {
						ServerInfo si = new ServerInfo();
						// Each array element is read as text and parsed again; missing fields
						// become empty strings or 0 through optString and optInt.
						JSONObject jTemp = new JSONObject(jSerArray.getString(i));
						si.host = jTemp.optString("host");
						si.path = jTemp.optString("path");
						si.status = jTemp.optInt("status");
						si.salt = jTemp.optString("salt");
						serverInfos.add(si);
					}
					serverListResult.servers = serverInfos;
				}
				callback.onConfigReceived(serverListResult);
				break;
			case FAILURE:
				callback.onConfigReceived(serverListResult);
				break;
			}
		} catch (Exception e) {
			// An exception thrown by onConfigReceived itself also lands here, so the callback then
			// runs again with an empty result.
			e.printStackTrace();

			// 当请求出错时，生成一个默认的结果对象回调
			callback.onConfigReceived(new ServerListResult());
		}
	}
}
