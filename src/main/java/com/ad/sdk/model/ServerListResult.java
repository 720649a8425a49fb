/*
 * Server list response; getServers returns a new empty list if servers was set to null.
 */
package com.ad.sdk.model;

import java.util.ArrayList;

/**
 * 请求服务器列表的返回结果对象。
 */
public final class ServerListResult {
	public long version;
	public long requestInterval;
	public ArrayList servers = new ArrayList();

	/**
	 * 取出服务器列表。
	 */
	public final ArrayList getServers() {
		if (servers == null) {
			return new ArrayList();
		}
		return servers;
	}
}
