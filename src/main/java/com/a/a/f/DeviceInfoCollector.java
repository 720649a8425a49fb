package com.a.a.f;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 기기 정보(화면 크기, 통신사, 단말 식별자)를 모은다. 권한이 없어 읽지 못한 값은 빈 문자열이다.
 */
public final class DeviceInfoCollector {
	private static int screenWidth;
	private static int screenHeight;
	private static DeviceInfoCollector instance;

	private final Context context;

	private DeviceInfoCollector(Context context) {
		this.context = context;
	}

	public static synchronized DeviceInfoCollector getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new DeviceInfoCollector(app);
		}
		return instance;
	}

	/**
	 * 화면 크기(px)를 기록한다.
	 */
	public static void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getImsi() {
		try {
			return nonNull(telephony().getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	public String getImei() {
		try {
			return nonNull(telephony().getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * MCC와 MNC를 이어 붙인 통신사 코드.
	 */
	public String getNetworkOperator() {
		try {
			return nonNull(telephony().getNetworkOperator());
		} catch (Exception e) {
			return "";
		}
	}

	public String getMacAddress() {
		try {
			WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			return info == null ? "" : nonNull(info.getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
