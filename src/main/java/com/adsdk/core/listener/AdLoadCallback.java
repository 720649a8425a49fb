package com.adsdk.core.listener;

import com.ad.sdk.model.ServerListResult;

/**
 * 服务器列表请求的结果回调。
 */
public interface AdLoadCallback {
	void onConfigReceived(ServerListResult result);
}
