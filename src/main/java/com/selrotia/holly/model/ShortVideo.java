/*
 * ActiveAndroid model stored in table "favorite_record", with each field mapped to a column by its
 * annotation. The static helpers query that table through Select: all rows in order, one row by
 * _id, or a lookup that always yields an object.
 */
package com.selrotia.holly.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.selrotia.holly.db.BaseModel;

import java.util.List;

/**
 * short video
 */
@Table(name = "favorite_record")
public class ShortVideo extends BaseModel {

	/**
	 * Column "_id" holds the video id that find and get match on.
	 */
	@Column(name = "_id")
	public long id;
	@Column(name = "title")
	public String title;
	/**
	 * 视频海报，短视频库表，短视频封面，直播库表为直播图标或截图
	 */
	@Column(name = "poster")
	public String poster;
	/**
	 * 视频播放总时长
	 */
	@Column(name = "duration")
	public long duration;
	/**
	 * 短视频话题名称
	 */
	@Column(name = "topicTitle")
	public String topicTitle;
	/**
	 * 观看次数，短视频库表播放次数，直播库表live_suikan次数
	 */
	@Column(name = "playCount")
	public int playCount;
	/**
	 * 视频投稿时间， unix时间戳
	 */
	@Column(name = "publishedAt")
	public long publishedAt;
	/**
	 * 源网站的名称
	 */
	@Column(name = "source")
	public String source;
	/**
	 * 评论次数，短视频库表实时评论次数，直播库表弹幕次数
	 */
	@Column(name = "commentCount")
	public int commentCount;
	/**
	 * 点赞，差评
	 */
	@Column(name = "praiseCount")
	public int praiseCount;
	@Column(name = "type")
	public int type;
	/**
	 * 匿名标志,0显示真实用户名，1显示匿名用户名
	 */
	@Column(name = "anonymous")
	public boolean anonymous;
	/**
	 * 视频状态
	 */
	@Column(name = "status")
	public int status;
	/**
	 * 用户名，直播可能没有用户名
	 */
	@Column(name = "userName")
	public String userName;
	/**
	 * 视频原始地址，短视频高清视频地址，比如优酷网址
	 */
	@Column(name = "url")
	public String url;
	/**
	 * 视频分类，直播视频没有分类，依赖直播频道，两个属性
	 */
	@Column(name = "category")
	public String category;
	/**
	 * 视频简介
	 */
	@Column(name = "intro")
	public String intro;
	/**
	 * 用户头像
	 */
	@Column(name = "avatar")
	public String avatar;

	/**
	 * Sorts descending on the update_at column, which this class does not declare itself.
	 */
	public static List<ShortVideo> findAll() {
		return new Select().from(ShortVideo.class).orderBy("update_at DESC").execute();
	}

	/**
	 * executeSingle gives null when no row has this _id.
	 */
	public static ShortVideo find(long videoId) {
		return new Select().from(ShortVideo.class).where("_id = ?", videoId).executeSingle();
	}

	/**
	 * Never returns null: it returns the stored row if one exists, otherwise a new unsaved
	 * instance with only id set and every other field at its default.
	 */
	public static ShortVideo get(long videoId) {
		ShortVideo result = find(videoId);
		if (result == null) {
			result = new ShortVideo();
			result.id = videoId;
		}
		return result;
	}
}
