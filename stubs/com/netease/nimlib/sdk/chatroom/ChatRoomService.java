// Stand-in for the NetEase IM SDK: chat room entering, sending and history.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import java.util.List;

public interface ChatRoomService {
    /**
     * Not logged in: onException. Failure codes: 415 network down, 404 no such room or closed,
     * 13003 blacklisted.
     */
    AbortableFuture<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data);

    void exitChatRoom(String roomId);

    /**
     * Sent later on the main thread: the status becomes success (the message is stored in the room
     * history) or fail, and is reported to ChatRoomServiceObserver.observeMsgStatus. Failure codes:
     * 415, 404, 13002 not in the room, 13004 muted; not logged in: onException.
     */
    InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend);

    /** Up to limit messages at or before time (ms), newest first, notifications included. */
    InvocationFuture<List<ChatRoomMessage>> pullMessageHistory(String roomId, long time, int limit);
}
