/*
 * Lets a user who signed in with a third-party account attach a phone number. The code button
 * checks the phone (request 0). If the server answers 200, the number is new, so a password
 * becomes required; if it answers 400 with a uid, the number is already registered and no password
 * is needed. Either way the verification code request (1) follows, and its reply starts a
 * 90-second countdown on the button. The OK button posts the bind request (2). Its reply is handed
 * back to the caller as the result. needPassword, set by the check reply, decides the type sent
 * with both later requests.
 */
package com.ixvivel.babynurse.ui.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.model.user.SocialAccount;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.http.model.BaseResponse;
import com.ixvivel.libs.views.ClearEditText;

import java.util.Timer;
import java.util.TimerTask;

public class BindPhoneActivity extends BaseActivity {

    ClearEditText phoneEdit, codeEdit, passwordEdit;
    Button codeButton, okButton;
    /**
     * Social login data read from the launching intent's "authLoginInfo" extra; its openid,
     * third_name, nickname, headimgurl and user_info are copied into the bind request.
     */
    private SocialAccount authInfo;
    /**
     * Filled from the inputs when a button is tapped; sendRequest4getCode runs later from the
     * check reply and sends the phoneNum captured by that earlier tap.
     */
    String phoneNum, code, password;
    private Timer countdownTimer;
    /**
     * Reset to 90 each time a countdown starts and decremented once per timer tick.
     */
    private int countdownSeconds;//倒计时时间
    /**
     * Guards startCountdown so a second code reply cannot stack another timer while one is
     * running.
     */
    private boolean isCounting;//是否正在倒计时
    /**
     * False until the check reply arrives; until then the OK button skips the password checks.
     */
    private boolean needPassword;//是否需要设置密码，true-需要，false-不需要

    /**
     * The TimerTask runs on the Timer's own thread, so it only posts an empty message; the
     * Handler, created on the thread calling this method, is what touches the button.
     */
    private void startCountdown() {
        if (!isCounting) {
            isCounting = true;
            codeButton.setEnabled(false);
            countdownSeconds = 90;
            final Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // The first tick fires at once: 90 becomes 89 and "89s" is shown. After 90
                    // ticks the count reaches 0, and the 91st tick, about 90 s in, takes the else
                    // branch to restore the button.
                    if (countdownSeconds > 0) {
                        countdownSeconds--;
                        codeButton.setText("已发送（" + countdownSeconds + "s）");
                        codeButton.setTextColor(0xFFC2C2C2);
                    } else {
                        codeButton.setText("重新获取");
                        codeButton.setTextColor(0xFF438FED);
                        try {
                            // Clearing the flag before cancelling is what lets a later code reply
                            // start a fresh countdown.
                            isCounting = false;
                            countdownTimer.cancel();
                            codeButton.setEnabled(true);
                        } catch (Exception e) {
                        }
                    }
                }
            };
            // A new Timer per countdown; onDestroy cancels whichever one was created last.
            countdownTimer = new Timer();
            // 每秒通知一次主线程刷新倒计时
            countdownTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            }, 0, 1000);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.act_bind_phone_layout;
    }

    @Override
    protected void initParams() {
        authInfo = (SocialAccount) getIntent().getSerializableExtra("authLoginInfo");
    }

    @Override
    protected void initViews() {
        titleView.setTitle("绑定手机号").addLeftImg();
    }

    @Override
    public void doClickAction(int action) {
        super.doClickAction(action);
        switch (action) {
            // Only a lower bound on length is enforced: a 10-digit entry is rejected and any entry
            // of 11 or more characters passes. The check request goes out first, and the code
            // request follows from its reply.
            case R.id.act_bind_phone_btn_code:
                phoneNum = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    showToast("请输入手机号");
                    return;
                }
                if (phoneNum.length() < 11) {
                    showToast("请输入正确的手机号");
                    return;
                }
                sendRequest4CheckPhoneNum();
                break;
            case R.id.act_bind_phone_btn_ok:
                phoneNum = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    showToast("请输入手机号");
                    return;
                }
                code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                    return;
                }
                // The password is read even when it is not required; sendRequest4BindPhone
                // includes it whenever it is non-empty.
                password = passwordEdit.getText().toString().trim();
                // When a password is required, it is trimmed and must have at least 6 characters,
                // so "12345" is refused.
                if (needPassword) {
                    if (TextUtils.isEmpty(password)) {
                        showToast("请输入密码");
                        return;
                    }
                    if (password.length() < 6) {
                        showToast("密码不少于六位");
                        return;
                    }
                }

                sendRequest4BindPhone();
                break;
            default:
                break;
        }

    }

    @Override
    protected void initData() {
        // The views are looked up here, and both buttons are registered so that their ids arrive
        // in doClickAction.
        phoneEdit = find(R.id.act_bind_phone_edt_phonenum);
        codeEdit = find(R.id.act_bind_phone_edt_code);
        passwordEdit = find(R.id.act_bind_phone_edt_password);
        codeButton = find(R.id.act_bind_phone_btn_code);
        okButton = find(R.id.act_bind_phone_btn_ok);
        this.click(codeButton);
        this.click(okButton);
    }

    @Override
    public void handleJson(String json, int what, boolean isCache) {
        super.handleJson(json, what, isCache);
        switch (what) {
            // Reached only from onSuccess's 200 branch for the check request: the number is
            // unregistered, so the password row is shown and required before the code is
            // requested.
            case 0://校验手机号
                needPassword = true;
                find(R.id.act_bind_phone_rl_pwd).setVisibility(View.VISIBLE);
                sendRequest4getCode();
                break;
            case 1://获取验证码
                startCountdown();
                break;
            // The bind reply's data goes back under "json"; LoginActivity reads that extra for
            // registerRequestCode and logs in with it.
            case 2://绑定手机号
                showToast("绑定手机成功");
                Intent intent = new Intent();
                intent.putExtra("json", json);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Stops further ticks from updating the button after the screen is gone.
        if (countdownTimer != null)
            countdownTimer.cancel();
    }

    @Override
    public void onSuccess(String result, int what) {
        // Only the phone-check reply (0) is parsed here, because a 400 answer carries meaning for
        // it; every other id goes to the base handling.
        if (what == 0) {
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
                case 400://手机号已注册
                    // uid stays empty when data is empty or fails to parse, which sends the 400
                    // into the generic handleResult400 path.
                    String uid = "";
                    try {
                        if (!TextUtils.isEmpty(br.getData()))
                            uid = JSONObject.parseObject(br.getData()).getString("uid");
                    } catch (JSONException e) {
                    }
                    // A uid means the number already has an account: the password row is hidden
                    // and the code request is sent with type "fast".
                    if (!TextUtils.isEmpty(uid)) {
                        find(R.id.act_bind_phone_rl_pwd).setVisibility(View.GONE);
                        needPassword = false;
                        sendRequest4getCode();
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
     * 发送请求，绑定手机号
     */
    public void sendRequest4BindPhone() {
        // The flag index matches request id 2; while it is set, further taps only show a toast.
        if (loadingFlags[2]) {
            showToast("正在绑定手机号，请稍后");
            return;
        }
        loadingFlags[2] = true;
        HttpParams params = new HttpParams();
        // "reg" pairs with the code type "reg" sent for a new number, and "login" pairs with
        // "fast" for an existing one.
        params.put("bind_type", needPassword ? "reg" : "login");
        params.put("phone", phoneNum);
        if (!TextUtils.isEmpty(password))
            params.put("passwd", password);
        params.put("code", code);
        params.put("openid", authInfo.getOpenid());
        params.put("third_name", authInfo.getThird_name());
        params.put("nickname", authInfo.getNickname());
        params.put("headimgurl", authInfo.getHeadimgurl());
        params.put("user_info", authInfo.getUser_info());
        // The signed copy, not params, is what gets posted.
        HttpParams params_new = NetworkClient.customSignRequestParamsEC(params);
        showLoading();
        NetworkClient.postCustomFixedParams(app.apiUrls.url_user_auth_login_bind_phone(),
                params_new, 2, this);
    }

    /**
     * 发送请求，校验手机号是否注册过
     */
    public void sendRequest4CheckPhoneNum() {
        // Unlike the other two senders, a repeat tap here returns silently, with no toast.
        if (loadingFlags[0]) {
            return;
        }
        loadingFlags[0] = true;
        HttpParams params = new HttpParams();
        params.put("phone", phoneNum);
        HttpParams params_new = NetworkClient.customSignRequestParamsEC(params);
        showLoading();
        NetworkClient.postCustomFixedParams(app.apiUrls.url_user_check_reg(),
                params_new, 0, this);
    }

    /**
     * 发送请求，获取验证码
     */
    public void sendRequest4getCode() {
        if (loadingFlags[1]) {
            showToast("正在获取验证码，请稍后");
            return;
        }
        loadingFlags[1] = true;
        HttpParams params = new HttpParams();
        params.put("phone", phoneNum);
        // The code type follows needPassword, which the check reply set just before this call.
        params.put("type", needPassword ? "reg" : "fast");
        HttpParams params_new = NetworkClient.customSignRequestParamsEC(params);
        showLoading();
        NetworkClient.postCustomFixedParams(app.apiUrls.url_user_get_code(),
                params_new, 1, this);
    }

}
