/*
 * Holds one Q&A list entry with an id, image address, intro, link and title, all Strings accessed
 * directly. Its fields match HomeBanner except that id here is a String, so the two classes can't
 * share id handling without conversion.
 */
package com.ixvivel.babynurse.home.qa;

public class QaItem {
	/** 序列号 */
	private String id;
	/** 图片地址 */
	private String img_url;
	/** 说明 */
	private String intro;
	/** 外链地址 */
	private String link_url;
	/** 标题 */
	private String title;

	public String getId() {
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
	public void setId(String id) {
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
