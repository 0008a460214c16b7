/*
 * Holds one forum message: its own id, the post and floor it belongs to, the sender's nickname and
 * avatar, the text, the post title and type, a type name, two timestamps and a link. Each field
 * has one getter and one setter that store or return it unchanged, with no checks or derived
 * values.
 */
package com.ixvivel.babynurse.model.forum;

/**
 * 论坛帖子消息Bean
 * 
 * 
 */
public class ForumPost {

	// 消息主键id
	private int id;

	// 消息所属的帖子编号
	private int tid;

	// 消息所属的楼层编号
	private int pid;

	// 消息所来自的用户昵称
	private String nickname;

	// 消息所来自的用户头像
	private String avatar;

	// 消息的内容
	private String content;

	// 帖子主题
	private String title;

	// 帖子类型
	private int type;

	/**
	 * Exposed through getType_name and setType_name rather than a name matching the field.
	 */
	private String typeName;

	/**
	 * lasttime and addtime are longs with no unit fixed here; the setters keep whatever the caller
	 * passes.
	 */
	private long lasttime;
	
	private long addtime;

	private String link;

	public long getAddtime() {
		return addtime;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public int getId() {
		return id;
	}

	public long getLasttime() {
		return lasttime;
	}

	public String getLink() {
		return link;
	}

	public String getNickname() {
		return nickname;
	}

	public int getPid() {
		return pid;
	}

	public int getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getType_name() {
		return typeName;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setType_name(String typeName) {
		this.typeName = typeName;
	}
}
