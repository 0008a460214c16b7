// Stand-in for the NetEase IM SDK: kind of conversation a message belongs to.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    /** No session, used with MsgService.setChattingAccount. */
    None,
    P2P,
    ChatRoom
}
