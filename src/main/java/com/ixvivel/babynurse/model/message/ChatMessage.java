/*
 * Holds one chat record as strings only: sender account, room id, an attachment field, the client
 * message id, message type, timestamp, the sender's nickname, avatar and extra data, and an audio
 * extension field. Accessors store and return values without parsing, so the timestamp stays text
 * and any conversion is left to the caller.
 */
package com.ixvivel.babynurse.model.message;

/**
 * 聊天记录的Bean
 */
public class ChatMessage {
	private String fromAccount;
	private String roomId;

	// 消息附加字段
	private String attach;
	// 聊天消息的客户端ID
	private String msgidClient;

	/**
	 * Free text rather than a number or enum, so any string is accepted.
	 */
	private String msgType;

	// 消息发送的时间戳;
	private String msgTimestamp;

	// 消息发送方的昵称;
	private String fromNick;

	// 消息发送方的头像
	private String fromAvatar;

	// 消息发送方的自定义信息
	private String fromExt;
	
	// 音频扩展字段
	private String audioExt;
	
	public String getAttach() {
		return attach;
	}
	public String getAudioExt() {
		return audioExt;
	}
	public String getFromAccount() {
		return fromAccount;
	}
	/**
	 * Reached through getFromAvator and setFromAvator, spelled as they stand, while the field is
	 * fromAvatar.
	 */
	public String getFromAvator() {
		return fromAvatar;
	}
	public String getFromExt() {
		return fromExt;
	}
	public String getFromNick() {
		return fromNick;
	}
	public String getMsgTimestamp() {
		return msgTimestamp;
	}
	public String getMsgType() {
		return msgType;
	}
	public String getMsgidClient() {
		return msgidClient;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setAttach(String attach) {
		this.attach = attach;
	}
	public void setAudioExt(String audioExt) {
		this.audioExt = audioExt;
	}
	public void setFromAccount(String fromAccount) {
		this.fromAccount = fromAccount;
	}
	public void setFromAvator(String fromAvator) {
		this.fromAvatar = fromAvator;
	}
	public void setFromExt(String fromExt) {
		this.fromExt = fromExt;
	}
	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}
	public void setMsgTimestamp(String msgTimestamp) {
		this.msgTimestamp = msgTimestamp;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public void setMsgidClient(String msgidClient) {
		this.msgidClient = msgidClient;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

}
