/*
 * Covers registering from the login screen. The test opens RegisterActivity for a result and
 * checks that an empty phone is refused locally. It then registers with a code issued by the test
 * server and feeds the register result back to the login screen with receiveResult. Last, it
 * checks the login and the password the server stored.
 */
package com.ixvivel.babynurse.ui.account;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering from the login screen, which then logs the new user in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequestThenTheRegisteredUserLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.act_login_tv_register).performClick();
        // The login screen starts RegisterActivity for a result, so this intent is needed both to
        // build the screen and to deliver its result later.
        ShadowActivity.IntentForResult opened = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, opened.intent).setup().get();
        Button codeButton = register.findViewById(R.id.act_register_btn_code);
        codeButton.performClick();
        // The toast count of one after everything has settled shows the empty phone produced only
        // the "enter phone" toast, with no later toast from a request.
        TestSupport.settle();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        type(register, R.id.act_register_edt_phonenum, "13700000004");
        codeButton.performClick();
        // The exact label is the first countdown value shown after the code has been sent.
        waitFor(() -> codeButton.getText().toString().equals("已发送（59s）"));
        // The code is read from the test server under the "reg" purpose.
        type(register, R.id.act_register_edt_code, TestBNApplication.server.account.issuedCode("13700000004", "reg"));
        type(register, R.id.act_register_edt_password, "secret4");
        register.findViewById(R.id.act_register_btn_ok).performClick();
        waitFor(register::isFinishing);
        // The login screen acts on the register result: it logs the new user in and finishes.
        shadowOf(login).receiveResult(opened.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertTrue(app().isLoggedIn);
        assertTrue(login.isFinishing());
        // The predicate picks the user row by phone, and the stored password must be the one typed
        // into the form.
        assertEquals("secret4", TestBNApplication.server.store.first("users",
                row -> "13700000004".equals(row.getString("phone"))).getString("passwd"));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
