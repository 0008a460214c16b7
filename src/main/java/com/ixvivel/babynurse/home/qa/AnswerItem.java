/*
 * Holds one question-and-answer summary: id, title, the best answer's content and author picture,
 * the answer count and a link, with plain getters and setters.
 */
package com.ixvivel.babynurse.home.qa;

public class AnswerItem {
    /**文章id*/
	private int id;
	/**文章标题*/
	private String title;
	/**最佳答案内容*/
	private String ans_content;
	/**答案数量*/
	private int answernum;
	/**最佳答案用户头像*/
	private String ans_author_pic;
	/**问答跳转链接*/
	private String link_url;

	public String getAns_author_pic() {
		return ans_author_pic;
	}
	public String getAns_content() {
		return ans_content;
	}
	/**
	 * answernum is an int here, unlike ConsultTopic, where the answer count is a String; it reads
	 * 0 until set.
	 */
	public int getAnswernum() {
		return answernum;
	}
	public int getId() {
		return id;
	}
	public String getLink_url() {
		return link_url;
	}
	public String getTitle() {
		return title;
	}
	public void setAns_author_pic(String ans_author_pic) {
		this.ans_author_pic = ans_author_pic;
	}
	public void setAns_content(String ans_content) {
		this.ans_content = ans_content;
	}
	public void setAnswernum(int answernum) {
		this.answernum = answernum;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}
	public void setTitle(String title) {
		this.title = title;
	}


}
