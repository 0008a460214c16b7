/*
 * Holds one page of category items: page is the current page number, pagecount the page total, and
 * list the items. The nested CategoryItem is static, so items can be built without a CategoryPage
 * instance.
 */
package com.ixvivel.babynurse.home.category;

import java.util.List;

public class CategoryPage {
	/**
	 * Both counts are ints that default to 0, and no setter checks that page stays within
	 * pagecount.
	 */
	private int pagecount;
	private int page;
	private List<CategoryItem> list;
	public List<CategoryItem> getList() {
		return list;
	}
	public int getPage() {
		return page;
	}
	public int getPagecount() {
		return pagecount;
	}
	public void setList(List<CategoryItem> list) {
		this.list = list;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}


	/**
	 * Each item keeps its id, title, intro, image address and link as Strings.
	 */
	public static class CategoryItem{
		private String id;
		private String title;
		private String intro;
		private String img_url;
		private String link_url;
		public String getId() {
			return id;
		}
		public String getImg_url() {
			return img_url;
		}
		public String getIntro() {
			return intro;
		}
		public String getLink_url() {
			return link_url;
		}
		public String getTitle() {
			return title;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setImg_url(String img_url) {
			this.img_url = img_url;
		}
		public void setIntro(String intro) {
			this.intro = intro;
		}
		public void setLink_url(String link_url) {
			this.link_url = link_url;
		}
		public void setTitle(String title) {
			this.title = title;
		}

	}
}
