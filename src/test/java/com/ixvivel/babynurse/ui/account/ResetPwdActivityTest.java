/*
 * Tests a password reset that starts from a logged-in session. The test opens ResetPwdActivity
 * from the login screen's "find password" link and enters a "reset" code issued by the test server
 * with a new password. It checks the success toast, that both the app and the IM account are
 * logged out, and that the next screen is LoginActivity, where the new password logs in.
 */
package com.ixvivel.babynurse.ui.account;

import android.content.Intent;
import android.widget.EditText;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.TestSupport;
import com.netease.nimlib.sdk.NimServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Resetting the password with a code logs out (IM too) and opens the login screen, where the new one works. */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {

    @Test
    public void resetPasswordLogsOutAndTheNewOneLogsIn() {
        // Starting logged in makes the logout after the reset visible in the assertions.
        TestSupport.login("13600000005");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.act_login_tv_findpsd).performClick();
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(reset, R.id.act_reset_pwd_edt_phonenum, "13600000005");
        reset.findViewById(R.id.act_reset_pwd_btn_code).performClick();
        // The reset flow issues its code under the "reset" purpose.
        waitFor(() -> TestBNApplication.server.account.issuedCode("13600000005", "reset") != null);
        type(reset, R.id.act_reset_pwd_edt_code, TestBNApplication.server.account.issuedCode("13600000005", "reset"));
        type(reset, R.id.act_reset_pwd_edt_password, "secret5");
        reset.findViewById(R.id.act_reset_pwd_btn_ok).performClick();
        waitFor(reset::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertFalse(app().isLoggedIn);
        // The IM session is cleared along with the app login.
        assertNull(NimServer.getLoggedInAccount());

        Intent next = shadowOf(reset).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Only the password is typed here, so the phone number must already be in the field when
        // the login screen opens from this intent.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        type(again, R.id.act_login_edt_password, "secret5");
        again.findViewById(R.id.act_login_btn_login).performClick();
        waitFor(() -> app().isLoggedIn);
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
