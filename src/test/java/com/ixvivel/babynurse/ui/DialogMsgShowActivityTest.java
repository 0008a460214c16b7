/*
 * Builds DialogMsgShowActivity from the intents that reach it. One test builds the intent directly
 * with type, msg and link extras; the other sends the alarm broadcast while the process is
 * reported as backgrounded and takes the intent out of the posted notification's PendingIntent.
 */
package com.ixvivel.babynurse.ui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ixvivel.babynurse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.ui.APPWebActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message pop-up, and the reminder that reaches it through a notification. */
@RunWith(RobolectricTestRunner.class)
public class DialogMsgShowActivityTest {

    @Test
    public void viewOpensTheLinkInTheBrowser() {
        Intent intent = new Intent(app(), DialogMsgShowActivity.class)
                .putExtra("type", 1).putExtra("msg", "本周育儿课").putExtra("link", page("/notice/5"));
        DialogMsgShowActivity dialog = Robolectric.buildActivity(DialogMsgShowActivity.class, intent).setup().get();
        assertEquals("本周育儿课", ((TextView) dialog.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
        TextView view = dialog.findViewById(R.id.dialog_prompt_btn_ok);
        assertEquals("查看", view.getText().toString());
        view.performClick();
        Intent web = shadowOf(dialog).getNextStartedActivity();
        assertEquals(APPWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page("/notice/5"), web.getStringExtra("link"));
        // The pop-up must finish itself after handing the link on.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void alarmInTheBackgroundNotifiesAndTheNotificationOpensThePopUp() throws Exception {
        // The only listed process is this package at IMPORTANCE_CACHED, so the app appears to be
        // in the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                app().getPackageName(), 1, new String[]{app().getPackageName()});
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        // The broadcast carries only msg, and that text must survive through the notification into
        // the pop-up.
        app().sendBroadcast(new Intent("intent_alarms_baby_nurse").putExtra("msg", "该打疫苗了"));
        ShadowLooper.idleMainLooper();

        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent, which is
        // then used to build the pop-up as a tap would.
        Intent popUp = shadowOf(notification.contentIntent).getSavedIntent();
        DialogMsgShowActivity dialog = Robolectric.buildActivity(DialogMsgShowActivity.class, popUp).setup().get();
        assertEquals("该打疫苗了", ((TextView) dialog.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
    }
}
