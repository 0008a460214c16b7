// Stand-in for the NetEase IM SDK: one account's membership of a chat room.
package com.netease.nimlib.sdk.chatroom.model;

public class ChatRoomMember {
    private final String roomId;
    private final String account;
    private final boolean muted;

    public ChatRoomMember(String roomId, String account, boolean muted) {
        this.roomId = roomId;
        this.account = account;
        this.muted = muted;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getAccount() {
        return account;
    }

    /** A muted member's messages are refused. */
    public boolean isMuted() {
        return muted;
    }
}
