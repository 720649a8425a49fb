/*
 * Keeps the server list shared by all controllers and picks the ad request endpoint from it.
 * selectServer writes the first active server into ApiConstants; when there is none, it starts one
 * AdStarter fetch, whose result arrives in onConfigReceived.
 */
package com.adsdk.core;

import android.content.Context;

import com.adsdk.core.listener.AdLoadCallback;
import com.ad.sdk.model.ServerInfo;
import com.ad.sdk.model.ServerListResult;

import java.util.ArrayList;
import java.util.Random;

/**
 * 服务器信息下载并缓存的类，此类不做单例限制
 *
 */
public final class AdLoader implements AdLoadCallback {
	private ServerListResult config;
	
	/**
	 * 防止多个controller同时进行发起的请求
	 */
	private boolean requesting = false;

	private Context context;
	
	public AdLoader(Context context){
		this.context = context;
	}

	public final void selectServer() {
		// A missing or empty config, or no server with status 1, falls through to the fetch below.
		if(config==null || config.getServers().isEmpty()) {
			
		}else{
			ArrayList adServers = config.getServers();
			/**
			 * 随机选取1个服务器
			 */
			int first = new Random().nextInt(adServers.size());
			for(int i = 0;i<adServers.size();i++){
				ServerInfo server = (ServerInfo) adServers.get((first + i) % adServers.size());
				//状态为有效的
				if(server.status == 1){
					ApiConstants.AD_LIST_URL = String.format("http://%s%s", server.host,
							server.path);
					ApiConstants.SIGN_KEY = server.salt;
					return;
				}
			}
		}
		/**
		 * 防止并发发起请求
		 */
		if(!requesting) {
			requesting = true;
			new AdStarter(AdLoader.this);
		}
	}

	@Override
	public final void onConfigReceived(ServerListResult conf) {
		requesting = false;
		config = conf;
		// The version is stamped with the receipt time in milliseconds.
		config.version = System.currentTimeMillis();
	}
}
