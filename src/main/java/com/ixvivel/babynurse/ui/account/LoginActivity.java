/*
 * Login screen offering phone and password login (request 0) or WeChat, QQ or Weibo login. Each of
 * the three third-party paths builds a SocialAccount and posts it through sendRequest4AuthLogin
 * (request 1). A 400 answer with data to request 1 means the social account has no phone yet, so
 * BindPhoneActivity opens with the stored authInfo. Its "json" result, like the register screen's,
 * comes back under registerRequestCode. Every successful path ends in applyLoginResult, which
 * stores the profile, marks the app logged in, broadcasts the change, starts the IM login and
 * finishes with RESULT_OK.
 */
package com.ixvivel.babynurse.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.model.user.SocialAccount;
import com.ixvivel.babynurse.model.user.UserProfile;
import com.ixvivel.babynurse.model.user.LoginParams;
import com.ixvivel.babynurse.utils.StatusBarTintManager;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.http.model.BaseResponse;
import com.ixvivel.libs.utils.KeyboardUtils;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.utils.ToastUtils;
import com.ixvivel.libs.utils.InputValidator;
import com.ixvivel.libs.share.callback.WxAuthCallback;
import com.ixvivel.libs.share.sina.model.WeiboUser;
import com.ixvivel.libs.share.wechat.WechatShare;
import com.ixvivel.libs.share.wechat.WechatUser;
import com.ixvivel.libs.views.ClearEditText;
import com.ixvivel.babynurse.ui.ActivityNavigator;

public class LoginActivity extends BaseActivity {

    /**
     * onActivityResult tells results apart by these codes; registerRequestCode is shared by the
     * register screen and the bind-phone screen because both return the user JSON under "json".
     */
    private final int qqRequestCode = 2000, weiboRequestCode = 2001,
            registerRequestCode = 3000;
    private final String TAG = "LoginActivity";
    private ClearEditText phoneEdit, passwordEdit;
    /**
     * Prefilled from the "phoneNum" and "password" preferences that the login button stored on an
     * earlier attempt.
     */
    private String phoneNum = "", password = "";
    /**
     * Remembered by sendRequest4AuthLogin so a later 400 reply can hand this same account to the
     * bind-phone screen.
     */
    private SocialAccount authInfo;// 三方认证后返回的参数信息

    /**
     * The profile is parsed first because the following lines read its user_type and uid from
     * app.userProfile.
     */
    private void applyLoginResult(String json) {
        app.userProfile = JSONObject.parseObject(json,
                UserProfile.class);
        preferences.setBooleanData("isLogin2.0",
                true);
        preferences.setStringData("userInfo", json);
        preferences.setStringData("pregnancy_flag", app.userProfile.getUser_type());
        app.isLoggedIn = true;
        // Putting uid into the client's common params makes later requests carry it without each
        // caller adding it.
        NetworkClient.getInstance().getCommonParams().put("uid", app.userProfile.getUid());
        // Local broadcast with action "intent_login_status_for_babynurse" and "key_login_status"
        // set to true.
        Intent intent = new Intent("intent_login_status_for_babynurse");
        intent.putExtra("key_login_status", true);
        LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);

        app.yunxinImLogin();

        setResult(RESULT_OK);
        finish();
    }

    private void doLogin() {

        // The flag index matches request id 0; a second call while it is set only shows a toast.
        if (loadingFlags[0]) {
            showToast("正在登录，请稍后");
            return;
        }
        loadingFlags[0] = true;
        HttpParams params = new HttpParams();
        params.put("phone", phoneNum);
        params.put("passwd", password);
        HttpParams params_new = NetworkClient
                .customSignRequestParamsEC(params);
        showLoading();
        NetworkClient.postCustomFixedParams(app.apiUrls.url_user_login(),
                params_new, 0, this);
        // The password-login marker is saved as soon as the request is posted, before any reply is
        // known.
        preferences.setStringData("autologinInfo",
                new LoginParams(true).toString());
    }

    @Override
    protected void applyStatusBarTint() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarTintManager tintManager = new StatusBarTintManager(
                this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.color_null);
    }

    @Override
    protected int getLayoutRes() {
        // No layout id is returned; onCreate sets act_login_layout itself, ahead of
        // super.onCreate.
        return 0;
    }

    @Override
    protected void initParams() {
        phoneNum = preferences.getStringData("phoneNum", "");
        password = preferences.getStringData("password", "");
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void doClickAction(int action) {
        super.doClickAction(action);
        switch (action) {
            case R.id.act_login_btn_close:
                finish();
                break;
            case R.id.act_login_btn_login:
                // Checked before the fields are read, so a tap during a login in progress changes
                // nothing.
                if (loadingFlags[0]) {
                    showToast("正在登录...");
                    return;
                }
                phoneNum = phoneEdit.getText().toString().trim();
                // The phone is trimmed but the password is not, so surrounding spaces stay part of
                // it.
                password = passwordEdit.getText().toString();
                if (InputValidator.isEmpty(
                        LoginActivity.this, phoneNum, "账号不能为空")) {
                    return;
                }
                if (InputValidator.isEmpty(
                        LoginActivity.this, password, "密码不能为空")) {
                    return;
                }
                // The credentials are stored before the request, so initParams refills them next
                // time whether or not this login succeeds.
                preferences.setStringData("phoneNum", phoneNum);
                preferences.setStringData("password", password);
                doLogin();
                break;
            case R.id.act_login_tv_register:
                ActivityNavigator.toRegister(this, registerRequestCode);
                break;
            case R.id.act_login_tv_findpsd:
                ActivityNavigator.toResetPwd(this);
                break;
            case R.id.act_login_iv_wechat:
                // isFastClick filters rapid repeat taps; the QQ and Weibo branches below use the
                // same guard.
                if (!KeyboardUtils.isFastClick()) {
                    WechatShare wechatShare = new WechatShare(
                            this);
                    // Without WeChat installed, the method returns before the loading indicator is
                    // shown.
                    if (!wechatShare.isInstall()) {
                        ToastUtils.showToastShort(this, "您还未安装微信客户端，无法进行微信登录");
                        return;
                    }
                    showLoading();
                    com.ixvivel.libs.share.ShareHelper.wxLogin(this, new WxAuthCallback() {

                        @Override
                        public void WxAuthSucceed(WechatUser weixinUser) {
                            // The WeChat user becomes a SocialAccount named "wechat", with its raw
                            // JSON as user_info and its unionid kept for the auth request.
                            SocialAccount authInfo = new SocialAccount();
                            authInfo.setThird_name("wechat");
                            authInfo.setOpenid(weixinUser.getOpenid());
                            authInfo.setNickname(weixinUser.getNickName());
                            authInfo
                                    .setHeadimgurl(weixinUser.getHeadImgUrl());
                            authInfo.setUser_info(weixinUser.getJson());
                            authInfo.setUnionid(weixinUser.getUnionid());
                            sendRequest4AuthLogin(authInfo);
                        }

                        @Override
                        public void WxAuthErr() {
                            dismissLoading();
                        }
                    });
                }
                break;
            case R.id.act_login_iv_qq:
                if (!KeyboardUtils.isFastClick()) {
                    showLoading();
                    // The QQ and Weibo flows report back through onActivityResult with
                    // qqRequestCode and weiboRequestCode.
                    com.ixvivel.libs.share.ShareHelper.QQLogin(this, qqRequestCode);
                }
                break;
            case R.id.act_login_iv_sinaweibo:
                if (!KeyboardUtils.isFastClick()) {
                    showLoading();
                    com.ixvivel.libs.share.ShareHelper.sinaLogin(this,
                            weiboRequestCode);
                }
                break;
        }

    }

    @Override
    protected void initData() {
        phoneEdit = find(R.id.act_login_edt_phonenum);
        passwordEdit = find(R.id.act_login_edt_password);
        click(R.id.act_login_btn_login);
        click(R.id.act_login_tv_findpsd);
        click(R.id.act_login_tv_register);
        click(R.id.act_login_iv_qq);
        click(R.id.act_login_iv_wechat);
        click(R.id.act_login_iv_sinaweibo);
        click(R.id.act_login_btn_close);
        phoneEdit.setText(phoneNum);
        passwordEdit.setText(password);
        phoneEdit.setClearOtherEditText(true, passwordEdit);
    }

    @Override
    protected boolean isNoTitle() {
        return true;
    }

    @Override
    public void handleJson(String result, int what, boolean isCache) {
        super.handleJson(result, what, isCache);
        switch (what) {
            case 0:
            case 1:
                showToast("登录成功");
                applyLoginResult(result);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result from any of the three flows, registration included, only
        // hides the loading indicator.
        if (resultCode == RESULT_OK && data != null) {
            Logger.d(TAG, "成功回调！");
            if (requestCode == qqRequestCode) {
                SocialAccount authInfo = new SocialAccount();
                authInfo.setThird_name("qq");
                authInfo.setOpenid(data.getStringExtra("openid"));
                authInfo.setNickname(data.getStringExtra("nickname"));
                authInfo.setHeadimgurl(data.getStringExtra("face"));
                // For QQ, user_info is assembled as a flat JSON object with five string fields:
                // unionid, openid, nickname, face and gender.
                String unionid = data.getStringExtra("unionid");
                //{"unionid":"xxx","openid":"xxx","nickname":"xxx","face":"xxx","gender":"1"}
                StringBuilder sb = new StringBuilder();
                sb.append("{");
                sb.append("\"unionid\":").append("\"").append(unionid)
                        .append("\",");
                sb.append("\"openid\":").append("\"")
                        .append(authInfo.getOpenid()).append("\",");
                sb.append("\"nickname\":").append("\"")
                        .append(authInfo.getNickname()).append("\",");
                sb.append("\"face\":").append("\"")
                        .append(authInfo.getHeadimgurl()).append("\",");
                sb.append("\"gender\":").append("\"")
                        .append(data.getStringExtra("gender")).append("\"");
                sb.append("}");
                Logger.d(sb.toString());

                authInfo.setUser_info(sb.toString());
                authInfo.setUnionid(unionid);
                sendRequest4AuthLogin(authInfo);
            } else if (requestCode == weiboRequestCode) {
                // For Weibo, the whole WeiboUser is serialized as user_info; no unionid is set,
                // and sendRequest4AuthLogin sends unionid only for qq and wechat.
                WeiboUser weiboUser = (WeiboUser) data.getSerializableExtra("userInfo");

                SocialAccount authInfo = new SocialAccount();
                authInfo.setThird_name("weibo");
                authInfo.setOpenid(weiboUser.id);
                authInfo.setNickname(weiboUser.screen_name);
                authInfo.setHeadimgurl(weiboUser.avatar_large);
                String weiboInfo = JSONObject.toJSONString(weiboUser);
                authInfo.setUser_info(weiboInfo);
                Logger.d(weiboInfo);
                sendRequest4AuthLogin(authInfo);

            } else if (requestCode == registerRequestCode) {
                // The JSON returned by registration or phone binding is the same user profile that
                // a direct login returns.
                applyLoginResult(data.getStringExtra("json"));
            }

        } else {
            dismissLoading();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_login_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides any loading indicator still shown, for example while a third-party flow was
        // pending.
        dismissLoading();
    }

    @Override
    public void onSuccess(String result, int what) {
        // Only the third-party reply (1) is parsed here, because its 400 can mean that a phone
        // still has to be bound; other ids go to the base handling.
        if (what == 1) {
            BaseResponse br = null;
            try {
                br = JSONObject.parseObject(result,
                        BaseResponse.class);
            } catch (JSONException e) {
                handleBaseJsonException(what);
                return;
            }
            if (br == null) {
                handleBaseJsonException(what);
                return;
            }
            switch (br.getCode()) {
                case 200://成功
                    handleJson(br.getData(), what, false);
                    break;
                case 400:
                    // 如果data中有数据，说明，有未绑定手机号
                    if (!TextUtils.isEmpty(br.getData())) {
                        ActivityNavigator.toBindPhone(this, authInfo,
                                registerRequestCode);
                    } else {
                        handleResult400(br.getMsg(), what);
                    }
                    break;
                case 5000:
                    showStateHint(br.getMsg());
                    break;
                case 5001:
                    showStateHint(br.getMsg());
                    break;
                default://其他情况
                    showToast(br.getMsg());
                    break;
            }
        } else {
            super.onSuccess(result, what);
        }
    }

    /**
     * Posts the openid and provider name for a third-party account, plus unionid for QQ and
     * WeChat, as request 1. It then saves a non-password autologinInfo built from openid,
     * third_name and unionid. While loadingFlags[1] is set, repeat calls only show a toast.
     */
    public void sendRequest4AuthLogin(SocialAccount authLoginInfo) {
        if (loadingFlags[1]) {
            showToast("正在登录，请稍后");
            return;
        }
        loadingFlags[1] = true;
        showLoading();
        // Saved before the request so the 400 branch of onSuccess can forward this account to the
        // bind-phone screen.
        authInfo = authLoginInfo;
        HttpParams params = new HttpParams();
        params.put("openid", authLoginInfo.getOpenid());
        params.put("third_name", authLoginInfo.getThird_name());
        if (authLoginInfo.getThird_name().equals("qq")
                || authLoginInfo.getThird_name().equals("wechat")) {
            params.put("unionid", authLoginInfo.getUnionid());
        }
        HttpParams params_new = NetworkClient
                .customSignRequestParamsEC(params);
        NetworkClient.postCustomFixedParams(app.apiUrls.url_user_auth_login(),
                params_new, 1, this);
        preferences
                .setStringData(
                        "autologinInfo",
                        new LoginParams(false, authLoginInfo.getOpenid(),
                                authLoginInfo.getThird_name(),
                                authLoginInfo.getUnionid()).toString());

    }

}
