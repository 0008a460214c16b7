/*
 * Holds one push message as plain fields: content, type, reference, sender nickname and avatar,
 * link, time and title. Every getter and setter stores or returns its field unchanged; time is the
 * only numeric field, a long, and type is free text rather than a fixed set of values.
 */
package com.ixvivel.babynurse.model.message;

public class PushMessage {
	private String content;
	private String type;
	private String reference;
	private String nickname;
	private String avatar;
	private String link;
	private long time;
	private String title;
	public String getAvatar() {
		return avatar;
	}
	public String getContent() {
		return content;
	}
	public String getLink() {
		return link;
	}
	public String getNickname() {
		return nickname;
	}
	public String getReference() {
		return reference;
	}
	public long getTime() {
		return time;
	}
	public String getTitle() {
		return title;
	}
	public String getType() {
		return type;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(String type) {
		this.type = type;
	}
}
