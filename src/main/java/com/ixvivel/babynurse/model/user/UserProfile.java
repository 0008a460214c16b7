/*
 * Signed-in user's data held as eight strings: uid, a separate zysUid, nickname, an IM token,
 * group id, avatar, user type and cookies. zysUid and userType are exposed through snake_case
 * accessors (getZys_uid, getUser_type), while the other six match their field names exactly.
 */
package com.ixvivel.babynurse.model.user;

public class UserProfile {

    private String uid;
    private String zysUid;
    private String nickname;
    private String imtoken;
    private String groupid;
    private String avatar;
    private String userType;
    /**
     * Cookies are stored as one String rather than as separate entries.
     */
    private String cookies;

    public String getAvatar() {
        return avatar;
    }

    public String getCookies() {
        return cookies;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getImtoken() {
        return imtoken;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUid() {
        return uid;
    }

    public String getUser_type() {
        return userType;
    }

    public String getZys_uid() {
        return zysUid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setImtoken(String imtoken) {
        this.imtoken = imtoken;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUser_type(String userType) {
        this.userType = userType;
    }

    public void setZys_uid(String zysUid) {
        this.zysUid = zysUid;
    }
}
