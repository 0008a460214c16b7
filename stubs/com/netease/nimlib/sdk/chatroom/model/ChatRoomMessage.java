// Stand-in for the NetEase IM SDK: one chat room message; the session id is the room id.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ChatRoomMessage extends IMMessage {
    private final ChatRoomMessageExtension chatRoomMessageExtension;

    public ChatRoomMessage(String roomId, String fromAccount, MsgTypeEnum msgType, String content,
                           MsgAttachment attachment, ChatRoomMessageExtension extension, long time) {
        super(roomId, SessionTypeEnum.ChatRoom, fromAccount, msgType, content, attachment, null, time);
        this.chatRoomMessageExtension = extension;
    }

    /** Set on messages that came through the server (see NimServer); null on one's own new messages. */
    public ChatRoomMessageExtension getChatRoomMessageExtension() {
        return chatRoomMessageExtension;
    }
}
