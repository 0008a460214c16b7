/*
 * Covers phone login and third-party login on LoginActivity. The phone test registers a user on
 * the test server and listens for the login-status broadcast. It then expects a wrong password to
 * be refused with no login and the right one to log in, set the uid as a common request parameter,
 * and broadcast exactly once. The qq test sets a signed-in user through ShareHelper and taps the
 * qq button. It expects the bind-phone screen to be started for a result, carrying the social
 * account, with nobody logged in yet.
 */
package com.ixvivel.babynurse.ui.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.model.user.SocialAccount;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.libs.share.ShareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone login and third-party login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void wrongPasswordIsRefusedThenTheRightOneLogsInAndBroadcasts() {
        JSONObject user = TestBNApplication.server.account.addUser("13800000001", "secret1", "妈妈0001");
        List<Boolean> broadcasts = new ArrayList<>();
        // Each login-status broadcast adds its status extra to the list, with false if the extra
        // is missing. This lets the test count broadcasts as well as read their values.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getBooleanExtra("key_login_status", false));
            }
        }, new IntentFilter("intent_login_status_for_babynurse"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.act_login_edt_phonenum)).setText("13800000001");
        ((EditText) login.findViewById(R.id.act_login_edt_password)).setText("secret2");
        login.findViewById(R.id.act_login_btn_login).performClick();
        // A wrong password shows the refusal toast and leaves the app logged out.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app().isLoggedIn);

        ((EditText) login.findViewById(R.id.act_login_edt_password)).setText("secret1");
        login.findViewById(R.id.act_login_btn_login).performClick();
        // The wait needs both flags, because being logged in alone does not show the message
        // setting has been turned on.
        waitFor(() -> app().isLoggedIn && app().isMessageEnabled);
        assertTrue(login.isFinishing());
        assertEquals("妈妈0001", app().userProfile.getNickname());
        // NetworkClient's common parameters now carry the user's uid as a one-element list, so
        // later requests include it.
        assertEquals(Collections.singletonList(user.getString("uid")),
                NetworkClient.getInstance().getCommonParams().urlParamsMap.get("uid"));
        // Exactly one broadcast, carrying true: the failed attempt sent none.
        assertEquals(Collections.singletonList(true), broadcasts);
    }

    @Test
    public void qqUserReachesThirdLoginAndAnUnboundOneOpensBindPhone() {
        // The double-tap guard keeps its last tap across tests, while the clock restarts with each.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        // The openid given here is checked below on the account that reaches the bind screen.
        ShareHelper.setSignedInQQUser("qq-openid-1", "qq-unionid-1", "小雨", "http://127.0.0.1/face.jpg", "2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.act_login_iv_qq).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult bind = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(BindPhoneActivity.class.getName(), bind.intent.getComponent().getClassName());
        // The social account travels to BindPhoneActivity as the serializable extra
        // "authLoginInfo".
        SocialAccount account = (SocialAccount) bind.intent.getSerializableExtra("authLoginInfo");
        assertEquals("qq-openid-1", account.getOpenid());
        assertEquals("qq", account.getThird_name());
        // Being sent to bind a phone leaves nobody logged in.
        assertFalse(app().isLoggedIn);
    }
}
