/*
 * Holds one community post for the home content: id, title, author name, link, picture list and
 * view count, each with a direct getter and setter. Both id and scan_num are Strings, so the view
 * count is text rather than a number.
 */
package com.ixvivel.babynurse.home;

import java.util.List;

public class CommunityPost {
    /** 贴子文章编号 */
    private String id;
    /** 标题 */
    private String title;
    /** 贴子作者名 */
    private String uname;
    /** 文章链接地址 */
    private String link_url;
    /** 贴子文章的图片 */
    private List<String> pics;
    /** 浏览量 */
    private String scan_num;

    public String getId() {
        return id;
    }

    public String getLink_url() {
        return link_url;
    }

    /**
     * Returns the stored list without copying it; the list is null until setPics is called.
     */
    public List<String> getPics() {
        return pics;
    }

    public String getScan_num() {
        return scan_num;
    }

    public String getTitle() {
        return title;
    }

    public String getUname() {
        return uname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public void setScan_num(String scan_num) {
        this.scan_num = scan_num;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
