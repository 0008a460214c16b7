/*
 * Tests binding a phone to a third-party sign-in, starting each time from LoginActivity.
 * signInUnbound makes the login screen start BindPhoneActivity for a result, and the test builds
 * that activity from the captured intent and fills in its form. The test server in
 * TestBNApplication issues verification codes, which the tests read back by phone and purpose:
 * "reg" for a new number and "fast" for a registered one. The bind screen's result is fed back to
 * the login screen by hand with receiveResult, and only after that are the login state and the
 * finished login screen checked.
 */
package com.ixvivel.babynurse.ui.account;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.model.user.SocialAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a phone to a third-party account that has none, after the login screen sends it here. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    @Test
    public void newPhoneGetsACodeAndAPasswordAndTheBoundAccountLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.IntentForResult opened = signInUnbound(login);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, opened.intent).setup().get();
        // This number has no user on the test server, so binding it has to create one, password
        // included.
        type(bind, R.id.act_bind_phone_edt_phonenum, "13900000003");
        bind.findViewById(R.id.act_bind_phone_btn_code).performClick();
        Button codeButton = bind.findViewById(R.id.act_bind_phone_btn_code);
        // The button label switching to the "sent" countdown marks the code request as answered.
        // Only then is the password row expected to be visible, since the number is new.
        waitFor(() -> codeButton.getText().toString().startsWith("已发送"));
        assertEquals(View.VISIBLE, bind.findViewById(R.id.act_bind_phone_rl_pwd).getVisibility());

        // The code is read from the test server under the "reg" purpose used for unregistered
        // numbers.
        type(bind, R.id.act_bind_phone_edt_code, TestBNApplication.server.account.issuedCode("13900000003", "reg"));
        type(bind, R.id.act_bind_phone_edt_password, "secret3");
        bind.findViewById(R.id.act_bind_phone_btn_ok).performClick();
        waitFor(bind::isFinishing);
        // The login screen acts on the bind result: it logs in and finishes, which the following
        // assertions check.
        shadowOf(login).receiveResult(opened.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertTrue(app().isLoggedIn);
        // The expected nickname is the one set on the social account in signInUnbound, so the new
        // user takes the third-party nickname.
        assertEquals("小雨", app().userProfile.getNickname());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registeredPhoneNeedsNoPasswordAndBindsToItsUser() {
        // The user is registered before binding, so the bind flow should ask for no password and
        // issue a "fast" code instead of a "reg" one.
        JSONObject user = TestBNApplication.server.account.addUser("13900000004", "secret1", "妈妈0004");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.IntentForResult opened = signInUnbound(login);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, opened.intent).setup().get();
        type(bind, R.id.act_bind_phone_edt_phonenum, "13900000004");
        bind.findViewById(R.id.act_bind_phone_btn_code).performClick();
        // This waits on the server side, for the "fast" code to be issued, rather than on the
        // button label. The password row is checked only after the wait.
        waitFor(() -> TestBNApplication.server.account.issuedCode("13900000004", "fast") != null);
        assertEquals(View.GONE, bind.findViewById(R.id.act_bind_phone_rl_pwd).getVisibility());

        type(bind, R.id.act_bind_phone_edt_code, TestBNApplication.server.account.issuedCode("13900000004", "fast"));
        bind.findViewById(R.id.act_bind_phone_btn_ok).performClick();
        waitFor(bind::isFinishing);
        shadowOf(login).receiveResult(opened.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        // Binding to a registered phone logs in as that phone's existing user, so the uid comes
        // from the row that addUser returned.
        assertEquals(user.getString("uid"), app().userProfile.getUid());
    }

    /** A QQ account with no phone, as the sign-in returns it to the login screen, which opens BindPhoneActivity. */
    private static ShadowActivity.IntentForResult signInUnbound(LoginActivity login) {
        // The account is handed straight to sendRequest4AuthLogin, skipping any third-party
        // sign-in screen. The wait ends once the login screen starts something for a result, and
        // the callers build BindPhoneActivity from that intent.
        SocialAccount account = new SocialAccount();
        account.setThird_name("qq");
        account.setOpenid("qq-openid-3");
        account.setUnionid("qq-unionid-3");
        account.setNickname("小雨");
        account.setHeadimgurl("http://127.0.0.1/face.jpg");
        account.setUser_info("{\"openid\":\"qq-openid-3\"}");
        login.sendRequest4AuthLogin(account);
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        return shadowOf(login).getNextStartedActivityForResult();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
