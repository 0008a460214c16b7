// Stand-in for the NetEase IM SDK: the non-text payload of a message.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
    /** The payload as JSON text; send has no effect here. */
    String toJson(boolean send);
}
