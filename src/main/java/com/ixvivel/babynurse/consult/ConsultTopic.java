/*
 * Holds one consultation topic as plain mutable state. Each getter and setter reads or assigns its
 * field directly, with no validation, conversion or copying. Every field is a String except
 * hasNewMsg, so values such as the answer count and the date stay text.
 */
package com.ixvivel.babynurse.consult;

public class ConsultTopic {
	/** 标题 */
	private String title;
	/** 回答数量 */
	private String answernum;
	/** 任务tid */
	private String tid;
	private String dateAndTime;
	/**
	 * status is stored apart from status_label, and nothing here ties them together, so setting
	 * one leaves the other unchanged.
	 */
	private String status;
	/** 超链接 */
	private String link_url;
	private String status_label;
	/** false：没有未读消息；true：有未读消息 */
	private boolean hasNewMsg;
	
	public String getAnswernum() {
		return answernum;
	}
	public String getDateAndTime() {
		return dateAndTime;
	}
	public String getLink_url() {
		return link_url;
	}
	public String getStatus() {
		return status;
	}
	public String getStatus_label() {
		return status_label;
	}
	public String getTid() {
		return tid;
	}
	public String getTitle() {
		return title;
	}
	/**
	 * Uses the "is" prefix for a boolean JavaBean property. The field starts false and stays false
	 * until setHasNewMsg(true) is called.
	 */
	public boolean isHasNewMsg() {
		return hasNewMsg;
	}
	public void setAnswernum(String answernum) {
		this.answernum = answernum;
	}
	public void setDateAndTime(String dateAndTime) {
		this.dateAndTime = dateAndTime;
	}
	public void setHasNewMsg(boolean hasNewMsg) {
		this.hasNewMsg = hasNewMsg;
	}
	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setStatus_label(String status_label) {
		this.status_label = status_label;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
