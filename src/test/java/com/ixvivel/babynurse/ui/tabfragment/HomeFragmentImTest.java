/*
 * Drives IM events through the fake NimServer against the main screen. A custom peer-to-peer
 * message of type "ext_pushdata_comment", sent to the logged-in user's IM account, must post one
 * notification. It must also swap the home tab's message icon to the new-message drawable. A
 * kick-out must then log the app out, turn messaging off and show a prompt saying the account
 * logged in on another client.
 */
package com.ixvivel.babynurse.ui.tabfragment;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.ui.MainActivity;
import com.netease.nimlib.sdk.NimServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.TestSupport.login;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's message icon and IM events. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentImTest {

    @Test
    public void aCommentNoticeRaisesTheNotificationAndTheIconAndAKickOutLogsOut() {
        // The user's IM account is "app" followed by the zys_uid the login returns.
        String me = "app" + login("13800000401").getString("zys_uid");
        // IM login completes asynchronously, so messaging is awaited before the screen is built
        // and events are sent.
        waitFor(() -> app().isMessageEnabled);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView icon = main.findViewById(R.id.frag_tab_home_message_iv);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        NimServer.receiveP2PCustom("ext_pushdata_comment", me, "{\"data\":{\"content\":\"写得真好\"}}", null);
        // Delivery and notification happen off the calling path, so the count is polled until the
        // single notification appears.
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals("你有一条新消息", shadowOf(notifications.get(0)).getContentText().toString());
        // getCreatedFromResId tells which drawable resource the icon was last set from.
        assertEquals(R.drawable.ic_home_msg_new, shadowOf(icon.getDrawable()).getCreatedFromResId());

        NimServer.kickOutLogin();
        // The kick-out is handled asynchronously; once the app is logged out, messaging must
        // already be off and the prompt shown.
        waitFor(() -> !app().isLoggedIn);
        assertFalse(app().isMessageEnabled);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("你已在其他客户端登录", ((TextView) dialog.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
    }
}
