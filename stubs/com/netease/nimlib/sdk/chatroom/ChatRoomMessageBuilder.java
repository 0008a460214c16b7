// Stand-in for the NetEase IM SDK: builds chat room messages from the logged-in account, status sending.
package com.netease.nimlib.sdk.chatroom;

import android.graphics.BitmapFactory;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.File;

public class ChatRoomMessageBuilder {

    public static ChatRoomMessage createChatRoomTextMessage(String roomId, String text) {
        return create(roomId, MsgTypeEnum.text, text, null);
    }

    /** The size is read from the file's header; displayName is not kept. */
    public static ChatRoomMessage createChatRoomImageMessage(String roomId, File file, String displayName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return create(roomId, MsgTypeEnum.image, null,
                new ImageAttachment(file.getPath(), null, file.length(), options.outWidth, options.outHeight));
    }

    /** @param duration length in milliseconds */
    public static ChatRoomMessage createChatRoomAudioMessage(String roomId, File file, long duration) {
        return create(roomId, MsgTypeEnum.audio, null,
                new AudioAttachment(file.getPath(), null, file.length(), duration));
    }

    private static ChatRoomMessage create(String roomId, MsgTypeEnum type, String content, MsgAttachment attachment) {
        ChatRoomMessage message = new ChatRoomMessage(roomId, NimServer.getLoggedInAccount(), type, content,
                attachment, null, NimServer.now());
        message.setStatus(MsgStatusEnum.sending);
        return message;
    }
}
