package com.ixvivel.babynurse.service;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.LoadingLauncherActivity;
import com.ixvivel.babynurse.TestSupport;
import com.ixvivel.http.NetworkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job A8: the login saved by LoginActivity is replayed silently when the app starts again. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginServiceTest {

    @Test
    public void savedPhoneLoginIsReplayedAtStart() {
        JSONObject user = TestSupport.login("13400000008");
        // A new process: the saved preferences stay, the login state in memory is gone.
        app().isLoggedIn = false;
        app().userProfile = null;
        NetworkClient.getInstance().getCommonParams().remove("uid");

        Robolectric.buildActivity(LoadingLauncherActivity.class).setup();
        Intent started;
        do {
            started = shadowOf(app()).getNextStartedService();
        } while (!AutoLoginService.class.getName().equals(started.getComponent().getClassName()));
        ServiceController<AutoLoginService> service = Robolectric.buildService(AutoLoginService.class, started)
                .create().startCommand(0, 1);
        waitFor(() -> app().isLoggedIn);
        assertEquals(user.getString("uid"), app().userProfile.getUid());
        assertEquals(Collections.singletonList(user.getString("uid")),
                NetworkClient.getInstance().getCommonParams().urlParamsMap.get("uid"));
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
    }
}
