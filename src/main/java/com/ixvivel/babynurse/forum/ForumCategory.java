/*
 * Models a top-level forum and its sub-forums. id, name, intro and pic describe the top level, and
 * children holds one ForumGroup per sub-forum. Accessors read and assign fields directly.
 */
package com.ixvivel.babynurse.forum;

import java.util.ArrayList;
import java.util.List;

public class ForumCategory {

    /** 顶级论坛标题 */
    private String                 name;
    /** 顶级论坛id */
    private int                    id;
    /** 顶级论坛介绍 */
    private String                 intro;
    /** 顶级论坛图片 */
    private String                 pic;
    /** 子论坛数据 */
    private List<ForumGroup> children = new ArrayList<ForumGroup>();
    
    /**
     * Starts false; only setCheck changes it.
     */
    private boolean check;

    /**
     * Returns the live list, not a copy, so adding or removing entries here changes this category.
     * The list starts as an empty ArrayList, so it is non-null unless setChildren(null) is called.
     */
    public List<ForumGroup> getChildren() {
        return children;
    }

    public int getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * Replaces the list reference, so later changes to the passed list show through this category.
     */
    public void setChildren(List<ForumGroup> children) {
        this.children = children;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
