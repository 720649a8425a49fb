/*
 * Topic summary; Serializable lets a whole Topic be written through Java serialization, such as
 * Bundle extras.
 */
package com.selrotia.holly.model;

import java.io.Serializable;

/**
 * topic
 */
public class Topic implements Serializable {
	public long id;
	public String poster;
	/**
	 * 专题名称
	 */
	public String title;
	/**
	 * 专题简介
	 */
	public String intro;
	/**
	 * 观看次数
	 */
	public int playCount;
	/**
	 * 专题 下视频数量
	 */
	public int itemCount;
}
