/*
 * Serializable data for a third-party account: nickname, unionid, third-party name, openid, avatar
 * URL and a user-info string. thirdName and userInfo are exposed through snake_case accessors,
 * while the other accessors match their field names.
 */
package com.ixvivel.babynurse.model.user;

import java.io.Serializable;

public class SocialAccount implements Serializable {

    private String nickname;
    private String unionid;
    private String thirdName;
    private String openid;
    private String headimgurl;
    /**
     * Kept as a single String; nothing here parses it.
     */
    private String userInfo;

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public String getThird_name() {
        return thirdName;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getUser_info() {
        return userInfo;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setThird_name(String thirdName) {
        this.thirdName = thirdName;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setUser_info(String userInfo) {
        this.userInfo = userInfo;
    }

}
