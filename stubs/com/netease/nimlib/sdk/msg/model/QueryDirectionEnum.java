// Stand-in for the NetEase IM SDK: direction of MsgService.queryMessageListEx from its anchor.
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    /** Messages at or before the anchor time, newest first. */
    QUERY_OLD,
    /** Messages at or after the anchor time, oldest first. */
    QUERY_NEW
}
