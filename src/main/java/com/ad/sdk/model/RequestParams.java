package com.ad.sdk.model;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * 要获取广告的请求参数。
 */
public final class RequestParams {
	/**
	 * API KEY
	 */
	public String apiKey = "";
	/**
	 * request type
	 */
	public int showTypeValue;
	/**
	 * 时间数值
	 */
	public long dateCreation = 0L;
	/**
	 * 移动设备识别码
	 */
	public String imei = "";
	/**
	 * 移动设备MAC地址
	 */
	public String macAddress = "";
	/**
	 * 移动设备IP地址
	 */
	public String ipAddress = "";
	/**
	 * 移动设备的平台
	 */
	public String platform = "";
	/**
	 * SDK version
	 */
	public String sdkVersion = "";
	/**
	 * Device Brand
	 */
	public String deviceBrand = "";
	/**
	 * Device Model
	 */
	public String model = "";
	/**
	 * 移动设备操作系统版本
	 */
	public String osVersion = "";
	/**
	 * Latitude
	 */
	public float latitude = 0;
	/**
	 * Longitude
	 */
	public float longitude = 0;
	/**
	 * 移动用鉴别码
	 */
	public String imsi = "";
	/**
	 * 移动设备在软件开发中的唯一标识符
	 */
	public String openudid = "";
	/**
	 * 连网类型
	 */
	public String net = "";
	/**
	 * 移动设备的屏幕宽度
	 */
	public int deviceWidth = 0;
	/**
	 * 移动设备的屏幕高度
	 */
	public int deviceHeight = 0;
	/**
	 * Share Channel
	 */
	public String channel = "";
	/**
	 * The language
	 */
	public String language = "";
	/**
	 * 国家码
	 */
	public String countryCode = "";
	/**
	 * 移动设备时区
	 */
	public String timezone = "";
	/**
	 * advertising location
	 */
	public String advertSource = "";
	/**
	 * advertising width and height
	 */
	public String advertSize = "";
	/**
	 * 移动设备国别
	 */
	public String mcc;
	/**
	 * 移动设备网络码
	 */
	public String mnc;
	/**
	 * 位置区域码
	 */
	public String lac;
	/**
	 * 基站编号
	 */
	public String cid;

	/**
	 * Builds a query string with '&' between pairs and none after the last, in the order listed.
	 * Strings go through URLEncoder.encode with the platform charset; mcc, mnc, lac and cid have
	 * no default, and a null field makes encode throw.
	 */
	@Override
	public final String toString() {
		// %f prints six decimals, so a latitude of 31.5 becomes 31.500000. Numbers are written in
		// Locale.US, with a decimal point and ASCII digits whatever the device's locale. Everything
		// added after the encoded strings is written as-is.
		return new StringBuffer()
				.append(String.format("api_key=%s&", URLEncoder.encode(apiKey)))
				.append(String.format(Locale.US, "show_type_value=%d&", showTypeValue))
				.append(String.format(Locale.US, "date_creation=%d&", dateCreation))
				.append(String.format("advert_size=%s&", URLEncoder.encode(advertSize)))
				.append(String.format("advert_source=%s&", URLEncoder.encode(advertSource)))
				.append(String.format("imei=%s&", URLEncoder.encode(imei)))
				.append(String.format("mac_address=%s&", URLEncoder.encode(macAddress)))
				.append(String.format("ip_address=%s&", URLEncoder.encode(ipAddress)))
				.append(String.format("platform=%s&", URLEncoder.encode(platform)))
				.append(String.format("sdk_version=%s&", URLEncoder.encode(sdkVersion)))
				.append(String.format("device_brand=%s&", URLEncoder.encode(deviceBrand)))
				.append(String.format("os_version=%s&", URLEncoder.encode(osVersion)))
				.append(String.format(Locale.US, "latitude=%f&", latitude))
				.append(String.format(Locale.US, "longitude=%f&", longitude))
				.append(String.format("imsi=%s&", URLEncoder.encode(imsi)))
				.append(String.format("openudid=%s&", URLEncoder.encode(openudid)))
				.append(String.format("net=%s&", URLEncoder.encode(net)))
				.append(String.format(Locale.US, "device_width=%d&", deviceWidth))
				.append(String.format(Locale.US, "device_height=%d&", deviceHeight))
				.append(String.format("channel=%s&", URLEncoder.encode(channel)))
				.append(String.format("language=%s&", URLEncoder.encode(language)))
				.append(String.format("country_code=%s&", URLEncoder.encode(countryCode)))
				.append(String.format("timezone=%s&", URLEncoder.encode(timezone)))
				.append(String.format("model=%s&", URLEncoder.encode(model)))
				.append(String.format("MCC=%s&", URLEncoder.encode(mcc)))
				.append(String.format("MNC=%s&", URLEncoder.encode(mnc)))
				.append(String.format("LAC=%s&", URLEncoder.encode(lac)))
				.append(String.format("CID=%s", URLEncoder.encode(cid)))
				.toString();
	}
}
