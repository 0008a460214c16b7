/*
 * Exercises push handling. Client ids and messages are handed to PushManager, and
 * runStartedServices then runs whatever services that queued. Each message carries a JSON payload
 * with type, msg and link. While MainActivity is in front, type 1 opens DialogMsgShowActivity
 * directly. Otherwise the message is posted as a notification whose content intent targets
 * DialogMsgShowActivity for type 1 or APPWebActivity for type 2, or LoadingLauncherActivity when
 * no screen has been built. notification() polls, because notifications and answers arrive from
 * other threads. The last test checks that the push logger writes to its file only after init, and
 * only at INFO and above.
 */
package com.ixvivel.babynurse.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.support.api.push.log.PushLogger;
import com.huawei.hms.support.log.LogLevel;
import com.huawei.hms.support.log.Logger;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;
import com.ixvivel.babynurse.LoadingLauncherActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.ui.APPWebActivity;
import com.ixvivel.babynurse.ui.DialogMsgShowActivity;
import com.ixvivel.babynurse.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.TestSupport.login;
import static com.ixvivel.babynurse.TestSupport.runStartedServices;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push client id, push messages, and the push log. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void clientIdReachesTheServerForTheLoggedInUser() {
        // The client id is stored against a user's row, so a user must be logged in first.
        JSONObject user = login("13800000021");
        runStartedServices();
        assertTrue(PushManager.getInstance().deliverClientId(app(), "cid-7f3a"));
        waitFor(() -> {
            // Runs any service queued since the last poll as well, so work started by earlier
            // services also gets run before the row is checked.
            runStartedServices();
            return "cid-7f3a".equals(user.getString("client_id"));
        });
    }

    @Test
    public void typeOnePopsUpInFrontAndNotifiesOtherwiseTypeTwoNotifiesItsLink() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Drops MainActivity's own starts, so the next started activity can only be the pop-up.
        shadowOf(app()).clearNextStartedActivities();
        push(1, "宝宝该打疫苗了", "http://127.0.0.1/notice/1");
        Intent[] popUp = new Intent[1];
        // The one-element array lets the lambda hand back the intent it found.
        waitFor(() -> (popUp[0] = shadowOf(app()).getNextStartedActivity()) != null);
        ActivityController<DialogMsgShowActivity> dialog = Robolectric.buildActivity(DialogMsgShowActivity.class, popUp[0])
                .setup();
        assertEquals("宝宝该打疫苗了", ((TextView) dialog.get().findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
        assertEquals("查看", ((TextView) dialog.get().findViewById(R.id.dialog_prompt_btn_ok)).getText().toString());

        // With the dialog destroyed and MainActivity stopped, nothing is in front, so the same
        // type 1 message now turns into a notification.
        dialog.pause().stop().destroy();
        main.pause().stop();
        push(1, "宝宝该打疫苗了", "http://127.0.0.1/notice/1");
        assertOpens(notification("宝宝该打疫苗了"), DialogMsgShowActivity.class, 1, "http://127.0.0.1/notice/1");
        push(2, "新文章", "http://127.0.0.1/article/9");
        assertOpens(notification("新文章"), APPWebActivity.class, 2, "http://127.0.0.1/article/9");
    }

    @Test
    public void withTheAppNotRunningTheNotificationOpensTheLauncher() {
        // No activity has been built in this test, so the notification points at the launcher,
        // still carrying the message's type, text and link.
        push(2, "新文章", "http://127.0.0.1/article/9");
        assertOpens(notification("新文章"), LoadingLauncherActivity.class, 2, "http://127.0.0.1/article/9");
    }

    @Test
    public void pushLogReachesTheLogFileFromItsLevelUp() throws Exception {
        // Before Logger and PushLogger are initialised, a log call leaves nothing in the shadow
        // log.
        PushLogger.logInfo("Push", "before init");
        assertFalse(logged("before init"));

        File dir = new File(app().getFilesDir(), "log");
        // The directory is passed with a trailing separator, and the base name PushLog becomes the
        // file PushLog.log that is read below.
        Logger.init(dir.getPath() + File.separator, LogLevel.INFO, "PushLog");
        PushLogger.init();
        PushLogger.logDebug("Push", "below the level");
        PushLogger.logInfo("Push", "client id bound");
        File file = new File(dir, "PushLog.log");
        assertTrue(logged("client id bound"));
        // The file is written off the calling thread, so the test polls; read gives an empty
        // string until the file exists.
        waitFor(() -> read(file).contains("client id bound"));
        // DEBUG is below the INFO level passed to init, so that line is not written.
        assertFalse(read(file).contains("below the level"));
    }

    private static void push(int type, String msg, String link) {
        String payload = new JSONObject().fluentPut("type", type).fluentPut("msg", msg).fluentPut("link", link)
                .toJSONString();
        // Moves the clock one second forward per push, so two pushes in one test never share a
        // timestamp.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Asserting the true result makes a rejected message fail here instead of as a timeout
        // later.
        assertTrue(PushManager.getInstance().deliverMessage(app(), new GTTransmitMessage("appid", "task1", "msg1",
                payload.getBytes(StandardCharsets.UTF_8), app().getPackageName(), "cid-7f3a")));
        runStartedServices();
    }

    /** Waits for the notification that shows this text. */
    private static Notification notification(String text) {
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        Notification[] found = new Notification[1];
        // orElse(null) keeps the wait going until a notification with exactly this text shows up.
        waitFor(() -> (found[0] = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> text.equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().orElse(null)) != null);
        return found[0];
    }

    private static void assertOpens(Notification notification, Class<?> screen, int type, String link) {
        // getSavedIntent reads the intent inside the PendingIntent without firing it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", 0));
        // The msg extra must equal the notification text, which notification() already matched to
        // the pushed message.
        assertEquals(notification.extras.getString(Notification.EXTRA_TEXT), intent.getStringExtra("msg"));
        assertEquals(link, intent.getStringExtra("link"));
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    private static String read(File file) {
        try {
            // A missing file reads as "", so polling can start before the logger has created it.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
