/*
 * Holds one forum post's data: identifiers (id, uid, type, collect_id), text (title, content,
 * type_name, nickname, avatar, link), counters (scan_num, comment_num, support), two long
 * timestamps and a list of image strings. Every accessor reads or assigns its field directly,
 * without validation. Numeric fields default to 0 and object fields to null until they are set.
 */
package com.ixvivel.babynurse.forum;

import java.util.List;

/**
 * 论坛帖子内容
 */
public class ForumPost {
	/** 话题id */
	private int id;
	/** 用户id */
	private int uid;
	/** 话题标题 */
	private String title;
	/** 话题内容 */
	private String content;
	/** 发表时间 */
	private long addtime;
	/** 最后回复时间 */
	private long lasttime;
	/** 访问数量 */
	private int scan_num;
	/** 回复数量 */
	private int comment_num;
	/** 话题分类id */
	private int type;
	/** 话题分类名称 */
	private String type_name;
	/** 用户昵称 */
	private String nickname;
	/** 用户头像 */
	private String avatar;
	/** 帖子包含图片数组 */
	private List<String> img_arr;
	/** 话题外链 */
	private String link;
	/** 点赞数 */
	private int support;
	/** 收藏id */
	private int collect_id;

	public long getAddtime() {
		return addtime;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getCollect_id() {
		return collect_id;
	}

	public int getComment_num() {
		return comment_num;
	}

	public String getContent() {
		return content;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns the stored list itself, or null if setImg_arr was never called. Callers that iterate
	 * should handle both cases, and changes to the returned list alter this post.
	 */
	public List<String> getImg_arr() {
		return img_arr;
	}

	/**
	 * addtime and lasttime are both longs; no unit, and no ordering between them, is enforced
	 * here.
	 */
	public long getLasttime() {
		return lasttime;
	}

	public String getLink() {
		return link;
	}

	public String getNickname() {
		return nickname;
	}

	public int getScan_num() {
		return scan_num;
	}

	public int getSupport() {
		return support;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getType_name() {
		return type_name;
	}

	public int getUid() {
		return uid;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCollect_id(int collect_id) {
		this.collect_id = collect_id;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Keeps the caller's list by reference instead of copying it.
	 */
	public void setImg_arr(List<String> img_arr) {
		this.img_arr = img_arr;
	}

	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setScan_num(int scan_num) {
		this.scan_num = scan_num;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
