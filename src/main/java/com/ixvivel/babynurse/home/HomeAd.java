/*
 * Holds one advertisement entry with a position id, image address, link, title and caption text.
 * All are Strings with plain getters and setters.
 */
package com.ixvivel.babynurse.home;

public class HomeAd {
    /** 广告位序列 */
    private String id;
    /** 广告图片地址 */
    private String img_url;
    /** 广告链接地址 */
    private String link_url;
    /** 广告名称 */
    private String title;
    /** 广告说明文字  */
    private String ad_txt;
    
    /**
     * Returns ad_txt, which stays null until setAd_txt is called; no default caption is supplied.
     */
    public String getAd_txt() {
		return ad_txt;
	}

	public String getId() {
        return id;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getLink_url() {
        return link_url;
    }

    public String getTitle() {
        return title;
    }

    public void setAd_txt(String ad_txt) {
		this.ad_txt = ad_txt;
	}

	public void setId(String id) {
        this.id = id;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
