// Stand-in for the NetEase IM SDK: message content kinds.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text,
    image,
    audio,
    /** Chat room event; the attachment is a ChatRoomNotificationAttachment. */
    notification,
    /** Application data; the attachment is a CustomAttachment holding JSON. */
    custom
}
