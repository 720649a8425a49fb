package com.adsdk.core;

/**
 * 广告服务器地址。BASE_URL 取系统属性 otomod.server；AD_LIST_URL 与 SIGN_KEY 在取得服务器列表后由
 * AdLoader 换成所选服务器的地址和 salt。
 */
public final class ApiConstants {
	public static final String BASE_URL = System.getProperty("otomod.server", "http://127.0.0.1:8088/");

	/**
	 * 广告请求地址，服务器列表到达前用默认服务器。
	 */
	public static String AD_LIST_URL = BASE_URL + "api/ad.request";

	/**
	 * 请求签名用的 salt。
	 */
	public static String SIGN_KEY = "";
}
