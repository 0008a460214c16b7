// Stand-in for the NetEase IM SDK: the server removed this client from a chat room.
package com.netease.nimlib.sdk.chatroom.model;

public class ChatRoomKickOutEvent {

    public enum ChatRoomKickOutReason {
        UNKNOWN,
        /** The room was closed or removed. */
        CHAT_ROOM_INVALID,
        KICK_OUT_BY_MANAGER,
        /** The same account entered from another client. */
        KICK_OUT_BY_CONFLICT_LOGIN,
        ILLEGAL_STAT,
        /** The account is blacklisted in the room and cannot enter again. */
        BE_BLACKLISTED
    }

    private final String roomId;
    private final ChatRoomKickOutReason reason;

    public ChatRoomKickOutEvent(String roomId, ChatRoomKickOutReason reason) {
        this.roomId = roomId;
        this.reason = reason;
    }

    public String getRoomId() {
        return roomId;
    }

    public ChatRoomKickOutReason getReason() {
        return reason;
    }
}
