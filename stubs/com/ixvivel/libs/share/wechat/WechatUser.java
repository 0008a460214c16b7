// Stand-in for the share library's WechatUser: a WeChat account's user-info JSON and the fields read from it.
package com.ixvivel.libs.share.wechat;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatUser {

    private final String json;
    private final String openid;
    private final String unionid;
    private final String nickName;
    private final String headImgUrl;

    /** json is the user-info object, with the keys openid, unionid, nickname and headimgurl. */
    public WechatUser(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON object: " + json, e);
        }
        this.json = json;
        this.openid = object.optString("openid");
        this.unionid = object.optString("unionid");
        this.nickName = object.optString("nickname");
        this.headImgUrl = object.optString("headimgurl");
    }

    public String getJson() {
        return json;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }
}
