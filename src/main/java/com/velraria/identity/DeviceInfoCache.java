/*
 * Builds one DeviceInfo from the serial, the device id, the MAC address and the current time, and
 * caches it for the process. getInstance is synchronized and returns the cached value. When
 * building fails it caches null, so the next call with a context tries again.
 */
package com.velraria.identity;

import android.content.Context;

import com.velraria.core.common.util.PhoneInfo;
import com.velraria.core.common.util.TextUtil;

import java.util.zip.Adler32;

public final class DeviceInfoCache {

	static String salt = "d6fc3a4a06adbde89223bvefedc24fecde188aaa9161";

	private static DeviceInfo cached = null;

	static final Object lock = new Object();

	private static DeviceInfo createInfo(Context c) {

		if (c == null) {
			return null;
		}

		DeviceInfo info = new DeviceInfo();

		synchronized (lock) {

			String serial = null;
			String er = SerialProvider.getInstance(c).getSerial();
			// Without a serial no info is built and null is returned.
			if (TextUtil.isEmpty(er)) {
				return null;
			}

			// drop a single trailing newline
			if (er.endsWith("\n")) {
				er = er.substring(0, er.length() - 1);
			}

			serial = er;

			long ts = System.currentTimeMillis();

			String did = PhoneInfo.getDeviceId(c);

			String mac = PhoneInfo.getMacAddress(c);

			// androidId is filled with the same value as deviceId.
			String androidId = did;

			info.deviceId = did;
			info.androidId = androidId;
			info.timestamp = ts;
			info.macAddress = mac;
			info.serial = serial;

			// Adler32 checksum over all collected values
			String kstr = String.format("%s%s%s%s%s", info.serial,
					info.deviceId, info.timestamp, info.macAddress,
					info.androidId);
			// The checksum covers the five fields concatenated in this order, with the timestamp
			// as decimal text; getBytes uses the platform default charset.
			long checksum = 0;
			if (!TextUtil.isEmpty(kstr)) {

				Adler32 adler32 = new Adler32();
				adler32.reset();

				byte[] ks = null;
				ks = kstr.getBytes();
				adler32.update(ks);
				checksum = adler32.getValue();
			}
			info.checksum = checksum;

		}

		return info;
	}

	public static synchronized DeviceInfo getInstance(Context c) {

		if (cached != null) {
			return cached;
		}

		if (c != null) {
			DeviceInfo info = createInfo(c);
			cached = info;
			return info;
		}

		return null;
	}
}
