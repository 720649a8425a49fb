/*
 * Holds the server host-and-port string, read once at class load from the holly.server system
 * property with a built-in default, plus a URL scheme prefix.
 */
package com.selrotia.holly.config;

public final class ServerConfig {
	public static final Boolean enabled = true;
	
	public static final String serverAddress;
	
	public static String getScheme() {
		return enabled ? "http://" : "http://";
	}
	
	static {
		if (enabled) {
			serverAddress = System.getProperty("holly.server", "203.0.113.10:8082");
		} else {
			serverAddress = System.getProperty("holly.server", "203.0.113.10:8082");
		}
	}
}
