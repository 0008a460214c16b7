/*
 * Resets a forgotten password using a phone number and an SMS code. The click checks fill the
 * phoneNum, code and password fields that the two requests then read. Requests carry an int tag (0
 * for the reset, 1 for the code), and handleJson branches on it. A code response starts a
 * 60-second countdown on the code button. A reset response clears the stored password, logs out,
 * broadcasts a logged-out status, opens the login screen and finishes this activity.
 */
package com.ixvivel.babynurse.ui.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Button;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.libs.views.ClearEditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码
 */
public class ResetPwdActivity extends BaseActivity {
    ClearEditText edtPhoneNum, edtCode, edtPassword;
    Button btnCode, btnOk;

    String phoneNum, code, password;

    private Timer timer;
    private boolean isCounting;
    private int countdown;

    /**
     * loadingFlags[0] is set before posting; while it is true, another tap only shows a toast.
     */
    private void resetPassword(){
        if (loadingFlags[0]) {
            showToast("正在重置密码，请稍后");
        } else {
            loadingFlags[0] = true;

            HttpParams params = new HttpParams();
            params.put("phone", phoneNum);
            params.put("passwd", password);
            params.put("code", code);

            // The signed params returned here, not the raw ones, are sent with tag 0.
            HttpParams fixed =
                    NetworkClient.customSignRequestParamsEC(params);

            showLoading();
            NetworkClient.postCustomFixedParams(
                    app.apiUrls.url_user_reset_pwd(),
                    fixed,
                    0,
                    this
            );
        }
    }

    /**
     * isCounting stops a second code response from starting an overlapping countdown.
     */
    private void startCountdown() {
        if (!isCounting) {
            isCounting = true;
            btnCode.setEnabled(false);
            countdown = 60;
            // The Timer thread only sends messages; this Handler, bound to the calling thread's
            // looper, does the view updates.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Worked example: starting from 60, the immediate first tick shows 59s, the
                    // 60th shows 0s, and the 61st, about 60 seconds in, re-enables the button and
                    // cancels the timer.
                    if (countdown > 0) {
                        countdown--;
                        btnCode.setText("已发送（" + countdown + "s）");
                        btnCode.setTextColor(Color.GRAY);
                    } else {
                        btnCode.setText("重新获取");
                        btnCode.setTextColor(0xFFF56458);
                        try {
                            isCounting = false;
                            timer.cancel();
                            btnCode.setEnabled(true);
                        } catch (Exception e) {

                        }
                    }
                }
            };
            // The field keeps the Timer so both the handler and onDestroy can cancel it.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            }, 0, 1000);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.act_reset_pwd_layout;
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initViews() {
        titleView.setTitle("找回密码").addLeftImg();
    }

    @Override
    public void doClickAction(int actionId) {
        super.doClickAction(actionId);

        switch (actionId) {
            case R.id.act_reset_pwd_btn_code:
                // Any trimmed length of 11 or more passes; only empty or shorter input is
                // rejected.
                phoneNum = edtPhoneNum.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    showToast("请输入手机号");
                } else if (phoneNum.length() < 11) {
                    showToast("请输入正确的手机号");
                } else {
                    sendRequest4getCode();
                }
                break;
            case R.id.act_reset_pwd_btn_ok:
                phoneNum = edtPhoneNum.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    showToast("请输入手机号");
                } else if (phoneNum.length() < 11) {
                    showToast("请输入正确的手机号");
                } else {
                    // The code and then the password are read only after the phone number passes,
                    // and each failure ends with one toast.
                    code = edtCode.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        showToast("请输入验证码");
                    } else {
                        password = edtPassword.getText().toString().trim();
                        if(TextUtils.isEmpty(password)){
                            showToast("请输入密码");
                        }else if(password.length()<6){
                            showToast("密码不少于六位");
                        }else{
                            resetPassword();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void initData() {
        // These bindings must exist before doClickAction runs, because it reads every field.
        edtPhoneNum = find(R.id.act_reset_pwd_edt_phonenum);
        edtCode = find(R.id.act_reset_pwd_edt_code);
        edtPassword = find(R.id.act_reset_pwd_edt_password);
        btnCode = find(R.id.act_reset_pwd_btn_code);
        btnOk = find(R.id.act_reset_pwd_btn_ok);
        click(btnCode);
        click(btnOk);
    }

    @Override
    public void handleJson(String json, int type, boolean isCache) {
        super.handleJson(json, type, isCache);

        // Tag 0 is the reset response and tag 1 the code response.
        switch (type) {
            case 0:{
                showToast("密码重置成功");
                // The old saved password is blanked so it can't be used to sign in again after the
                // reset.
                preferences.setStringData("password", "");
                app.logout(); // 退出登录2.0
                // A local broadcast with key_login_status false tells in-app receivers that the
                // user is now logged out.
                Intent intent = new Intent("intent_login_status_for_babynurse");
                intent.putExtra("key_login_status", false);
                LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);
                ActivityNavigator.toLogin(this, false);
                finish();
                break;
            }
            case 1: {
                startCountdown();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The timer is null if no code was requested; cancelling stops ticks after destruction.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 获取验证码
     */
    public void sendRequest4getCode() {
        // The code request has its own flag, loadingFlags[1], separate from the reset's
        // loadingFlags[0].
        if (loadingFlags[1]) {
            showToast("正在获取验证码，请稍后");
        } else {
            loadingFlags[1] = true;

            HttpParams params = new HttpParams();
            params.put("phone", phoneNum);
            // "reset" tells the shared code URL which purpose the SMS code serves.
            params.put("type", "reset");

            HttpParams fixed =
                    NetworkClient.customSignRequestParamsEC(params);

            showLoading();
            NetworkClient.postCustomFixedParams(
                    app.apiUrls.url_user_get_code(),
                    fixed,
                    1,
                    this
            );
        }
    }
}
