/*
 * Checks that a login saved by LoginActivity survives a simulated new process. restart clears the
 * in-memory login, the uid common param and the IM session, and then launch sets up the launcher
 * and collects the service intents it queued. After the first launch the user is logged in again,
 * the uid param is back, IM is enabled, and the queued AutoLoginService, once run, brings in the
 * server's current profile. After a logout through the profile screen and another restart,
 * launching leaves the app logged out and queues no AutoLoginService.
 */
package com.ixvivel.babynurse.service;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.LoadingLauncherActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestSupport;
import com.ixvivel.babynurse.ui.personal.PersonalInformationActivity;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.libs.utils.Preferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login saved by LoginActivity is restored when the app starts again, with IM, and replayed
 * silently; after a logout the next start stays logged out.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginServiceTest {

    @Test
    public void savedLoginIsRestoredWithImAndReplayedAtStartUntilALogout() {
        JSONObject user = TestSupport.login("13400000008");
        // Without this flag the launcher treats the run as a fresh install and opens the
        // first-open screen.
        Preferences.make(app()).setBooleanData("isFirst", false); // the first run is over
        // Changes the nickname on the server's user row after login, so the later nickname check
        // shows the replay fetched fresh data instead of keeping the saved profile.
        user.put("nickname", "改过的名字");
        restart();

        List<Intent> started = launch();
        assertTrue(app().isLoggedIn);
        assertEquals(user.getString("uid"), app().userProfile.getUid());
        // The uid common param holds a list of values; exactly one entry, the user's uid, shows it
        // was set once and not appended again.
        assertEquals(Collections.singletonList(user.getString("uid")),
                NetworkClient.getInstance().getCommonParams().urlParamsMap.get("uid"));
        waitFor(() -> app().isMessageEnabled);
        Intent autoLogin = started.stream().filter(intent -> AutoLoginService.class.getName()
                .equals(intent.getComponent().getClassName())).findFirst().get();
        // launch only collects the intents, so the test builds AutoLoginService itself from the
        // intent the launcher queued.
        ServiceController<AutoLoginService> service = Robolectric.buildService(AutoLoginService.class, autoLogin)
                .create().startCommand(0, 1);
        // The service stops itself when its replay is done, so waiting for that makes sure the
        // profile update has been applied before the nickname is checked.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals("改过的名字", app().userProfile.getNickname());

        PersonalInformationActivity profile = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        profile.findViewById(R.id.act_personal_data_tv_logout).performClick();
        // The logout only goes ahead through the confirm prompt's OK button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        restart();
        started = launch();
        assertFalse(app().isLoggedIn);
        // With the saved login gone, the launcher queues no AutoLoginService.
        assertTrue(started.stream().noneMatch(intent -> AutoLoginService.class.getName()
                .equals(intent.getComponent().getClassName())));
    }

    /** A new process: the saved preferences stay, the login state in memory and the IM login are gone. */
    private static void restart() {
        app().isLoggedIn = false;
        app().isMessageEnabled = false;
        app().userProfile = null;
        // Matches TestBNApplication.onCreate, which also drops uid for a new process.
        NetworkClient.getInstance().getCommonParams().remove("uid");
        NIMClient.getService(AuthService.class).logout();
    }

    /** Launches the app and returns the services it asked for. */
    private static List<Intent> launch() {
        // Drops services queued earlier, for example by the login, so the list holds only what
        // this launch asks for.
        shadowOf(app()).clearStartedServices();
        Robolectric.buildActivity(LoadingLauncherActivity.class).setup();
        List<Intent> started = new ArrayList<>();
        Intent intent;
        // Drains the queue without running anything; the caller picks which service to run.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            started.add(intent);
        }
        return started;
    }
}
