/*
 * Groups a list of HomeBanner entries under a category id and name. The list is stored and
 * returned by reference and is null until setList is called.
 */
package com.ixvivel.babynurse.home;

import java.util.List;

/** 首页分类信息 */
public class HomeSection {
	private String class_id;
	private List<HomeBanner> list;
	private String class_name;

	public String getClass_id() {
		return class_id;
	}
	public List<HomeBanner> getList() {
		return list;
	}
	public String getClass_name() {
		return class_name;
	}
	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}
	public void setList(List<HomeBanner> list) {
		this.list = list;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

}
