/*
 * Gathers the home screen content: lists of ads, community posts, tools and article sections, plus
 * a single lecture. Each list and the lecture start as null and are stored and returned by
 * reference, so callers should check for null before use.
 */
package com.ixvivel.babynurse.home;

import java.util.List;

public class HomeData {
    private List<HomeAd> focus; // 广告轮播图
    /**
     * A single Lecture object rather than a list, unlike the other four fields.
     */
    private Lecture       lecture; // 讲座
    private List<CommunityPost> community; // 社区贴子
    private List<Tool> tools; // 工具
    private List<HomeSection> article; // 文章分类

    public List<HomeSection> getArticle() {
        return article;
    }

    public List<CommunityPost> getCommunity() {
        return community;
    }

    public List<HomeAd> getFocus() {
        return focus;
    }

    public Lecture getLecture() {
        return lecture;
    }

    public List<Tool> getTools() {
        return tools;
    }

    public void setArticle(List<HomeSection> article) {
        this.article = article;
    }

    public void setCommunity(List<CommunityPost> community) {
        this.community = community;
    }

    public void setFocus(List<HomeAd> focus) {
        this.focus = focus;
    }

    public void setLecture(Lecture lecture) {
        this.lecture = lecture;
    }

    public void setTools(List<Tool> tools) {
        this.tools = tools;
    }
    
}
