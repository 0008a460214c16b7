/*
 * Describes a course category by id and name, with a list of sub-categories. Each sub-category is
 * a static nested CourseSubCategory holding its own id and name. The sub list is stored by
 * reference and is null until setSub is called.
 */
package com.ixvivel.babynurse.home.category;

import java.util.List;

public class CourseCategory {
	/** 分类id */
	private String class_id;
	/** 分类名称 */
	private String class_name;
    /** 子分类 */
    private List<CourseSubCategory> sub;
    /**
     * Defaults to false. Its getter, isIs_user_type, keeps the field's own "is_" prefix after the
     * JavaBean "is".
     */
    private boolean is_user_type;

	public String getClass_id() {
		return class_id;
	}
	public String getClass_name() {
		return class_name;
	}
	public List<CourseSubCategory> getSub() {
		return sub;
	}
	public boolean isIs_user_type() {
		return is_user_type;
	}
	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	public void setIs_user_type(boolean is_user_type) {
		this.is_user_type = is_user_type;
	}
	public void setSub(List<CourseSubCategory> sub) {
		this.sub = sub;
	}

	/** 分类 */
	public static class CourseSubCategory {
		/** 分类id */
		private String class_id;
		/** 分类名称 */
		private String class_name;
		public String getClass_id() {
			return class_id;
		}
		public String getClass_name() {
			return class_name;
		}
		public void setClass_id(String class_id) {
			this.class_id = class_id;
		}
		public void setClass_name(String class_name) {
			this.class_name = class_name;
		}

	}
}
