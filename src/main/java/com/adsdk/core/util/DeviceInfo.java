package com.adsdk.core.util;

import android.app.Activity;
import android.provider.Settings;

import com.a.a.f.DeviceInfoCollector;

/**
 * 广告位（API KEY）与设备标识，AdController 创建时设置。
 */
public final class DeviceInfo {
	public static String apiKey = "";
	public static String openudid = "";

	public static void init(Activity activity, String apiKey) {
		DeviceInfo.apiKey = apiKey == null ? "" : apiKey;
		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		openudid = androidId == null ? "" : androidId;
		DeviceInfoCollector.init(activity);
	}
}
