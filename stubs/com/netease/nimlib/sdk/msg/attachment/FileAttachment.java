// Stand-in for the NetEase IM SDK: attachment backed by a file, with a local path and/or a remote url.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class FileAttachment implements MsgAttachment {
    private final String path;
    private final String url;
    private final long size;

    public FileAttachment(String path, String url, long size) {
        this.path = path;
        this.url = url;
        this.size = size;
    }

    /** Local file path; null for a received file not yet downloaded. */
    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    protected JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("path", path);
        json.put("url", url);
        json.put("size", size);
        return json;
    }

    @Override
    public String toJson(boolean send) {
        try {
            return toJsonObject().toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
