package com.ad.sdk.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一条广告。通过 Intent 传给 AdActivity，所以可序列化。
 */
public final class AdInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 广告 ID。
	 */
	public String advertId = "";
	/**
	 * 落地页的打开方式，3 为浏览器打开。
	 */
	public int type;
	/**
	 * 广告页地址。
	 */
	public String url = "";
	/**
	 * 非 0 时开启摇一摇。
	 */
	public int shake;
	/**
	 * 非 0 时开启吹气检测。
	 */
	public int shakeTimer;
	/**
	 * 请求、展示、点击、关闭的监测地址，以及图片识别后的回调地址。
	 */
	public ArrayList<String> requestTrackUrls = new ArrayList<String>();
	public ArrayList<String> showTrackUrls = new ArrayList<String>();
	public ArrayList<String> clickTrackUrls = new ArrayList<String>();
	public ArrayList<String> closeTrackUrls = new ArrayList<String>();
	public ArrayList<String> identifyUrls = new ArrayList<String>();
}
