/*
 * Tests choosing a life stage once the first run is over, with a logged-in user. It listens for
 * the "receiver_user_type_change" broadcast and taps the pregnancy option. It then expects the
 * stage on the server's user row and on the app's profile, and expects exactly one broadcast.
 */
package com.ixvivel.babynurse.ui.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestSupport;
import com.ixvivel.libs.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** Choosing the life stage after the first run uploads it for a logged-in user and tells the screens. */
@RunWith(RobolectricTestRunner.class)
public class UserTypeActivityTest {

    @Test
    public void chosenStageIsUploadedAndBroadcast() {
        // The test keeps the user row returned here and later reads user_type from it, so the
        // server's update must show up in this same object.
        JSONObject user = TestSupport.login("13500000006");
        // With the first run marked over, picking a stage is treated as a change for the current
        // user.
        Preferences.make(app()).setBooleanData("isFirst", false); // the first run is over
        AtomicInteger changes = new AtomicInteger();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.incrementAndGet();
            }
        }, new IntentFilter("receiver_user_type_change"));
        UserTypeActivity userType = Robolectric.buildActivity(UserTypeActivity.class).setup().get();
        userType.findViewById(R.id.act_first_open_rl_pregnancy).performClick();
        waitFor(userType::isFinishing);
        assertEquals("pregnancy", user.getString("user_type"));
        assertEquals("pregnancy", app().userProfile.getUser_type());
        // Exactly one broadcast is sent per stage change.
        assertEquals(1, changes.get());
    }
}
