/*
 * Login request parameters: a phone flag plus third-party openid, name and unionid. toString
 * serializes the object to JSON with fastjson, so its text is built from the getters.
 */
package com.ixvivel.babynurse.model.user;

import com.alibaba.fastjson.JSONObject;

public class LoginParams {

    private boolean phone;
    private String openid;
    private String thirdName;
    private String unionid;

    /**
     * Leaves phone false and all three strings null.
     */
    public LoginParams() {
    }

    /**
     * Sets only the phone flag; the third-party fields stay null.
     */
    public LoginParams(boolean phone) {
        this.phone = phone;
    }

    public LoginParams(boolean phone, String openid, String thirdName, String unionid) {
        this.phone = phone;
        this.openid = openid;
        this.thirdName = thirdName;
        this.unionid = unionid;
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

    public boolean isPhone() {
        return phone;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPhone(boolean phone) {
        this.phone = phone;
    }

    public void setThird_name(String thirdName) {
        this.thirdName = thirdName;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    @Override
    public String toString() {
        // fastjson derives keys from getter names, so thirdName appears as third_name and phone
        // comes from isPhone; by default null fields are left out.
        return JSONObject.toJSONString(this);
    }

}
