// Stand-in for the NetEase IM SDK: builds P2P messages; only the query anchor is needed here.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageBuilder {

    /** A message with no content, used as the time anchor of MsgService.queryMessageListEx. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return new IMMessage(sessionId, sessionType, null, null, null, null, null, time);
    }
}
