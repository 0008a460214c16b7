// Stand-in for the NetEase IM SDK: chat room events of the logged-in account.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;

import java.util.List;

public interface ChatRoomServiceObserver {
    /** Status changes of messages this client sends. */
    void observeMsgStatus(Observer<ChatRoomMessage> observer, boolean register);

    /** Upload progress of file attachments this client sends. */
    void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register);

    void observeKickOutEvent(Observer<ChatRoomKickOutEvent> observer, boolean register);

    /** Messages from others, notifications included, of the rooms this client is in. */
    void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register);
}
