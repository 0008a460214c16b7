/*
 * Holds one tool entry with a page link, an image link and a name. All are Strings read and
 * written directly through getters and setters, and each stays null until its setter is called.
 */
package com.ixvivel.babynurse.home;

public class Tool {
    /** 工具网页链接 */
    private String link;
    /** 工具图片链接 */
    private String imgurl;
    /** 工具名称 */
    private String name;
    
    public String getImgurl() {
        return imgurl;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }
}
