/*
 * Holds one article entry under a home category, with an int id and a String image address, intro,
 * link and title, all read and written through plain accessors.
 */
package com.ixvivel.babynurse.home;

/** 首页文章分类下的文章 */
public class HomeBanner {
	/** 序列号 */
	private int id;
	/** 图片地址 */
	private String img_url;
	/** 说明 */
	private String intro;
	/** 外链地址 */
	private String link_url;
	/** 标题 */
	private String title;

	/**
	 * id is a primitive int, so it reads 0 when never set rather than null.
	 */
	public int getId() {
		return id;
	}
	public String getImg_url() {
		return img_url;
	}
	public String getIntro() {
		return intro;
	}
	public String getLink_url() {
		return link_url;
	}
	public String getTitle() {
		return title;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}
	public void setTitle(String title) {
		this.title = title;
	}

}
