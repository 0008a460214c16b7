package com.ixvivel.babynurse;

import android.app.Service;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.ui.account.LoginActivity;
import com.lzy.okgo.OkGo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What several tests share: waiting for the stand-ins' answers, and logging in as a person does. */
public class TestSupport {

    public static BNApplication app() {
        return (BNApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds and no request is in flight, as answers
     * arrive from other threads: a screen that shows its cached answer still gets the network one.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            if (requestsDone() && condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** True when the network client has no call left, and the answers' callbacks have run. */
    private static boolean requestsDone() {
        Dispatcher dispatcher = OkGo.getInstance().getOkHttpClient().dispatcher();
        if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0) {
            return false;
        }
        ShadowLooper.idleMainLooper();
        // an answer's callback may have sent the next request
        return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0;
    }

    /** Lets the requests in flight finish and their answers reach the main thread. */
    public static void settle() {
        waitFor(() -> true);
    }

    /**
     * Does the system's part for services: creates and starts each service that the app has asked
     * for, in order, until none is waiting.
     */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> service = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class);
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Adds a user on the stand-in and logs in through LoginActivity; returns the user's row. */
    public static JSONObject login(String phone) {
        JSONObject user = TestBNApplication.server.account.addUser(phone, "secret1", "妈妈" + phone.substring(phone.length() - 4));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.act_login_edt_phonenum)).setText(phone);
        ((EditText) login.findViewById(R.id.act_login_edt_password)).setText("secret1");
        login.findViewById(R.id.act_login_btn_login).performClick();
        waitFor(() -> app().isLoggedIn);
        assertTrue(login.isFinishing());
        // the screens that reload on the login broadcast get their answers before the test goes on
        settle();
        return user;
    }
}
