package com.velraria.identity;

import android.content.Context;

import com.velraria.core.common.util.TextUtil;

/**
 * This class exposes a single method getDeviceId, which returns the default
 * device id.
 */
public final class DeviceIdHelper {
	
	/**
	 * Never returns null. Without info or a serial, callers get a fixed string of 24 'f'
	 * characters.
	 */
	public static String getDeviceId(Context c) {
		DeviceInfo info = DeviceInfoCache.getInstance(c);
		if (info != null && !TextUtil.isEmpty(info.serial)) {
			return info.serial;
		} else {
			return "ffffffffffffffffffffffff";
		}
	}
}
