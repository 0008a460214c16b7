// Stand-in for the NetEase IM SDK: kinds of chat room notification messages.
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    ChatRoomMemberIn,
    ChatRoomMemberExit,
    /** The attachment carries the room's new extension. */
    ChatRoomInfoUpdated,
    ChatRoomClose,
    /** The attachment's targets were muted. */
    ChatRoomMemberMuteAdd,
    ChatRoomMemberMuteRemove
}
