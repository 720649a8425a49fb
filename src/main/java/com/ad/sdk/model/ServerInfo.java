/*
 * One server entry, filled field by field when ServerListTask parses the list.
 */
package com.ad.sdk.model;

/**
 * 服务器信息。
 */
public final class ServerInfo {
	/**
	 * 服务器域名。
	 */
	public String host;
	/**
	 * 服务器其它路径。
	 */
	public String path;
	public int status;
	public String salt;
}
