/*
 * Drives the IM login against NimServer. After an app login, the user's IM account ("app" plus
 * zys_uid) is logged in. A revoked token makes yunxinImLogin fail and queue
 * RefreshYunxinTokenService, whose run puts the server's token into the profile and logs in again.
 * With the IM server unreachable, the login fails and no refresh is queued.
 */
package com.ixvivel.babynurse.service;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.auth.AuthService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.TestSupport.login;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM login with the profile's token, a new token when the IM server refuses it, and none while the
 * server can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshYunxinTokenServiceTest {

    @Test
    public void loginLogsIntoImAndARefusedTokenIsReplaced() {
        JSONObject user = login("13800000101");
        String account = "app" + user.getString("zys_uid");
        waitFor(() -> app().isMessageEnabled && account.equals(NimServer.getLoggedInAccount()));

        NIMClient.getService(AuthService.class).logout();
        // From here on the IM side accepts only "revoked" for this account, so the profile's token
        // is refused.
        NimServer.registerToken(account, "revoked");
        app().yunxinImLogin();
        // Waiting for IM to become disabled is the sign that the login attempt has failed.
        waitFor(() -> !app().isMessageEnabled);
        Intent refresh = shadowOf(app()).getNextStartedService();
        assertEquals(RefreshYunxinTokenService.class.getName(), refresh.getComponent().getClassName());

        Robolectric.buildService(RefreshYunxinTokenService.class, refresh).create().startCommand(0, 1);
        waitFor(() -> app().isMessageEnabled && account.equals(NimServer.getLoggedInAccount()));
        // The profile's imtoken now matches the server row's, showing the refresh wrote the token
        // it fetched.
        assertEquals(user.getString("imtoken"), app().userProfile.getImtoken());

        NIMClient.getService(AuthService.class).logout();
        NimServer.setReachable(false);
        // Empties the queue, so a null below means this failure queued no refresh.
        shadowOf(app()).clearStartedServices();
        app().yunxinImLogin();
        waitFor(() -> !app().isMessageEnabled);
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
