/*
 * Holds one saved favourite as plain fields: content id, collect number, title, intro, link and
 * image address. The accessors use underscore names such as getImg_url and setCollect_id over
 * camel-case fields, and those underscore forms are what other code calls.
 */
package com.ixvivel.babynurse.model.forum;

/**
 * 收藏夹数据Bean
 * 
 */
public class CollectionItem {

	// 收藏的内容主键id
	private int id;

	// 收藏的编号
	private int collectId;

	// 收藏的标题
	private String title;

	// 收藏的内容简介
	private String intro;

	// 收藏的链接
	private String linkUrl;

	// 收藏的图片链接
	private String imgUrl;

	public int getCollect_id() {
		return collectId;
	}

	public int getId() {
		return id;
	}

	public String getImg_url() {
		return imgUrl;
	}

	public String getIntro() {
		return intro;
	}

	public String getLink_url() {
		return linkUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setCollect_id(int collectId) {
		this.collectId = collectId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImg_url(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setLink_url(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
