/*
 * Describes one sub-forum by id, name, intro, picture and join state, with direct getters and
 * setters. It implements Serializable, and all its fields are String or int, so an instance can be
 * written with Java object serialization.
 */
package com.ixvivel.babynurse.forum;

import java.io.Serializable;

public class ForumGroup implements Serializable {
    /** 子论坛id */
    private int id;
    /** 子论坛名称 */
    private String name;
    /** 子论坛介绍 */
    private String intro;
    /** 子论坛图片 */
    private String pic;
    /** 加入状态 */
    private String join;
    public int getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    /**
     * The join state is held as a String rather than a boolean, so callers compare text values.
     */
    public String getJoin() {
        return join;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setJoin(String join) {
        this.join = join;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
