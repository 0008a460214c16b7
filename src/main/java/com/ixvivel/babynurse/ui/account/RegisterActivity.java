/*
 * Registers a new account through a phone number, an SMS code and a password. Button clicks read
 * and check the three fields into the phoneNum, code and password fields, and the two request
 * methods then read those fields, so a request always follows a successful check. Each request
 * passes an int tag (1 for the code, 2 for registration) and this activity to NetworkClient, and
 * handleJson branches on that tag. A code response starts a 60-second countdown on the code
 * button, and a registration response returns the raw JSON to the caller. The Timer that drives
 * the countdown is cancelled in onDestroy.
 */
package com.ixvivel.babynurse.ui.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.model.user.LoginParams;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.libs.views.ClearEditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册
 *
 */
public class RegisterActivity extends BaseActivity {
    ClearEditText edtPhoneNum, edtCode, edtPassword;
    Button btnCode, btnOk;
    TextView tvClause;

    String phoneNum, code, password;

    /**
     * Holds the running countdown's Timer so that both the tick handler and onDestroy can cancel
     * it; it stays null until the first countdown starts.
     */
    private Timer timer;
    private boolean isCounting;
    private int countdown;

    /**
     * The isCounting guard allows only one countdown at a time, so a second code response arriving
     * mid-countdown leaves the current one running.
     */
    private void startCountdown() {
        if (!isCounting) {
            isCounting = true;
            btnCode.setEnabled(false);
            countdown = 60;
            // A no-argument Handler binds to the looper of the thread that calls startCountdown,
            // and the TimerTask posts to it so the button is updated there rather than on the
            // Timer's own thread.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Worked example: countdown starts at 60 and the first tick fires at once,
                    // showing 59s; the 60th tick shows 0s, and the 61st, about 60 seconds after
                    // the start, restores the button.
                    if (countdown > 0) {
                        countdown--;
                        btnCode.setText("已发送（" + countdown + "s）");
                        btnCode.setTextColor(Color.GRAY);
                    } else {
                        btnCode.setText("重新获取");
                        btnCode.setTextColor(0xFFF56458);
                        try {
                            // Clearing isCounting lets the next successful code response start a
                            // fresh countdown.
                            isCounting = false;
                            timer.cancel();
                            btnCode.setEnabled(true);
                        } catch (Exception e) {

                        }
                    }
                }
            };
            timer = new Timer();
            // Zero delay and a 1000 ms period, so the label changes immediately and then once a
            // second.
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
        return R.layout.act_register_layout;
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initViews() {
        titleView.setTitle("注册").addLeftImg();
    }

    @Override
    public void doClickAction(int actionId) {
        super.doClickAction(actionId);

        switch (actionId) {
            case R.id.act_register_btn_code:
                // The phone number is re-read on every tap, so the request uses what the field
                // holds now. The length check only rejects fewer than 11 characters; longer input
                // passes.
                phoneNum = edtPhoneNum.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    showToast("请输入手机号");
                } else if (phoneNum.length() < 11) {
                    showToast("请输入正确的手机号");
                } else {
                    sendRequest4getCode();
                }
                break;
            case R.id.act_register_btn_ok:
                phoneNum = edtPhoneNum.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    showToast("请输入手机号");
                } else if (phoneNum.length() < 11) {
                    showToast("请输入正确的手机号");
                } else {
                    // The checks run in the order phone, code, password, and only the first
                    // failure is shown as a toast.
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
                            sendRequest4Register();
                        }
                    }
                }
                break;
            case R.id.act_register_tv_clause:
                ActivityNavigator.toAppWeb(this, app.apiUrls.web_clause(), "服务条款");
                break;
        }
    }

    @Override
    protected void initData() {
        // doClickAction reads these view fields, so they must be bound here before any click can
        // arrive.
        tvClause = find(R.id.act_register_tv_clause);
        edtPhoneNum = find(R.id.act_register_edt_phonenum);
        edtCode = find(R.id.act_register_edt_code);
        edtPassword = find(R.id.act_register_edt_password);
        btnCode = find(R.id.act_register_btn_code);
        btnOk = find(R.id.act_register_btn_ok);
        click(btnCode);
        click(btnOk);
        click(tvClause);
    }

    @Override
    public void handleJson(String json, int type, boolean isCache) {
        super.handleJson(json, type, isCache);

        // The type is the tag passed to postCustomFixedParams: 1 for the code request and 2 for
        // registration.
        switch (type) {
            case 1: {
                startCountdown();
                break;
            }
            case 2: {
                showToast("注册成功");
                // The server's JSON goes back to the launching activity as the "json" extra with
                // RESULT_OK.
                Intent i = new Intent();
                i.putExtra("json", json);
                setResult(RESULT_OK, i);
                finish();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The timer is null when no code was ever sent; cancelling stops further ticks once the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 注册
     */
    public void sendRequest4Register() {
        // loadingFlags[2] is set before the request is posted; while it is true, further taps only
        // show a toast.
        if (loadingFlags[2]) {
            showToast("正在注册，请稍后");
        } else {
            loadingFlags[2] = true;

            HttpParams params = new HttpParams();
            params.put("phone", phoneNum);
            params.put("passwd", password);
            params.put("code", code);

            // The raw fields are passed through customSignRequestParamsEC, and the returned params
            // are what actually get posted.
            HttpParams fixed =
                    NetworkClient.customSignRequestParamsEC(params);

            showLoading();
            NetworkClient.postCustomFixedParams(
                    app.apiUrls.url_user_register(),
                    fixed,
                    2,
                    this
            );

            // These values are written as soon as the request is sent, before any response,
            // together with auto-login info built from LoginParams(true).
            preferences.setStringData("phoneNum", phoneNum);
            preferences.setStringData("password", password);
            preferences.setStringData("autologinInfo", new LoginParams(true).toString()); // 自动登录
        }
    }

    /**
     * 获取验证码
     */
    public void sendRequest4getCode() {
        // Uses its own slot, loadingFlags[1], so a pending code request doesn't block
        // registration.
        if (loadingFlags[1]) {
            showToast("正在获取验证码，请稍后");
        } else {
            loadingFlags[1] = true;

            HttpParams params = new HttpParams();
            params.put("phone", phoneNum);
            // "reg" marks this as a registration code; ResetPwdActivity sends "reset" to the same
            // URL.
            params.put("type", "reg");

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
