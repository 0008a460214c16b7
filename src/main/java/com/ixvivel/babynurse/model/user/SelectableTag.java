/*
 * A tag with an id and display text, plus a sel field recording whether it is selected; sel starts
 * as false.
 */
package com.ixvivel.babynurse.model.user;

public class SelectableTag {
    private String id;
    private String tag;
    private boolean sel;

    public String getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSel() {
        return sel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
