// Stand-in for the NetEase IM SDK: picture attachment with its pixel size.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageAttachment extends FileAttachment {
    private final int width;
    private final int height;

    public ImageAttachment(String path, String url, long size, int width, int height) {
        super(path, url, size);
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    protected JSONObject toJsonObject() throws JSONException {
        return super.toJsonObject().put("w", width).put("h", height);
    }
}
