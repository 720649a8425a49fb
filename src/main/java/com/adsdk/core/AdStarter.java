package com.adsdk.core;

import com.adsdk.core.listener.AdLoadCallback;

/**
 * 在后台线程请求服务器列表，结果交给回调。
 */
final class AdStarter {
	AdStarter(AdLoadCallback callback) {
		new Thread(new ServerListTask(this, callback)).start();
	}
}
