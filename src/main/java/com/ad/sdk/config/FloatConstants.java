/*
 * Holds the broadcast action strings and SDK file paths. The paths are built once, when the class
 * initializes, from the external storage root that getStoragePath returns.
 */
package com.ad.sdk.config;

import android.os.Environment;

import java.io.File;

/**
 * SDK内部使用广播信息，临时图片路径等。
 */
public final class FloatConstants {
	/**
	 * 悬浮窗广播的action。
	 */
	public static String showFloatAction = "com.otomod.ad.showfloat";
	public static String closeFloatAction = "com.otomod.ad.closefloat";

	/**
	 * 临时的图片路径。
	 */
	public static String tempImagePath = getStoragePath() + File.separator + "OTOSDK" + File.separator + "oto_temp.jpg";

	public static String captureImagePath = "";

	/**
	 * SDK 的保存地址
	 */
	public static String sdkDirectory = getStoragePath() + File.separator + "OTOSDK";

	/**
	 * Reads the storage root again on each call, unlike the fields above, which keep their first
	 * value.
	 */
	public static String getStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
