/*
 * Generic wrapper for one page of items, carrying the current page number and the total page
 * count.
 */
package com.ixvivel.babynurse.model;

import java.util.ArrayList;
import java.util.List;

public class PagedResult<T> {

    /**
     * Starts as an empty list so getList returns a list before setList is called; setList can
     * still replace it with null.
     */
    private List<T> list = new ArrayList<T>();
    private int     page;
    private int     pagecount;

    public List<T> getList() {
        return list;
    }

    public int getPage() {
        return page;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

}
