// Stand-in for the NetEase IM SDK: attachment of a custom message, kept as the JSON text it arrived with.
package com.netease.nimlib.sdk.msg.attachment;

public class CustomAttachment implements MsgAttachment {
    private final String json;

    public CustomAttachment(String json) {
        this.json = json;
    }

    @Override
    public String toJson(boolean send) {
        return json;
    }
}
