/*
 * Describes one lecture: id, title, host name, host picture, thumbnail, link, list link, and a
 * start and end time. Each accessor reads or assigns its field directly.
 */
package com.ixvivel.babynurse.home;

public class Lecture {
    /** 讲座的序列号 */
    private int id;
    /** 讲座的标题 */
    private String title;
    /** 讲座主播姓名 */
    private String doc_name;
    /** 讲座主播图片 */
    private String face;
    /** 讲座的缩略图 */
    private String pic;
    /** 讲座的外链地址 */
    private String link;
    /** 开始时间 */
    private long start_time;
    /** 结束时间 */
    private long end_time;
    /** list的地址 */
    private String list_link;
    
    public String getDoc_name() {
        return doc_name;
    }

    /**
     * end_time and start_time are longs set independently. Neither setter checks that the end
     * comes after the start, and their unit is not fixed here.
     */
    public long getEnd_time() {
        return end_time;
    }

    public String getFace() {
        return face;
    }

    /**
     * id is an int that defaults to 0 until setId is called.
     */
    public int getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    /**
     * list_link is kept apart from link; the two are set and read separately.
     */
    public String getList_link() {
        return list_link;
    }

    public String getPic() {
        return pic;
    }

    public long getStart_time() {
        return start_time;
    }

    public String getTitle() {
        return title;
    }

    public void setDoc_name(String doc_name) {
        this.doc_name = doc_name;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setList_link(String list_link) {
        this.list_link = list_link;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
