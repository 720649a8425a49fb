/*
 * Result of an ad request whose items list holds AdInfo objects; getFirstItem returns the first
 * one, or null when the list is empty.
 */
package com.ad.sdk.model;

import java.util.ArrayList;

/**
 * 获取广告返回的结果对象。
 */
public final class AdResponse {
	/**
	 * Time Stamp
	 */
	public long timestamp;
	/**
	 * Show weight
	 */
	public double weight;
	private int selectedIndex = -1;
	/**
	 * AdInfo Collection
	 */
	public ArrayList items = new ArrayList();

	/**
	 * 取出List集合中的第一个AdInfo。
	 */
	public final AdInfo getFirstItem() {
		if (items.size() > 0) {
			return (AdInfo) items.get(0);
		}
		return null;
	}
}
