/*
 * Covers the settings screen. The first test turns notifications off and checks that the reminder
 * options hide and NotificationBuilder then posts nothing. On a fresh activity it checks the off
 * state was kept, turns notifications back on, turns sound off and expects one notification that
 * vibrates without sound. The second test drives the version check. While UpdateService is listed
 * as running it only toasts. With nothing running and no newer version it toasts that the app is
 * current. A published "1.10" against an installed "1.9" opens UpdateDialogActivity, and a check
 * answer with no data falls back to the current-version toast.
 */
package com.ixvivel.babynurse.ui.personal;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.TestSupport;
import com.ixvivel.babynurse.service.UpdateService;
import com.ixvivel.babynurse.ui.UpdateDialogActivity;
import com.ixvivel.libs.notification.NotificationBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings — notification switches, update check. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest {

    @Test
    public void switchesAreKeptAndTheNotificationBuilderFollowsThem() {
        // The shadow of the app-wide notification manager, so notifications sent through any
        // context are recorded here.
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE));
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // Turns the master switch off; the reminder block must hide with it.
        settings.findViewById(R.id.act_system_setting_csw_notify).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.act_system_setting_ll_reminder).getVisibility());
        new NotificationBuilder(settings).setTitle("疫苗提醒").setContent("明天接种").send();
        // With notifications switched off, send must post nothing at all.
        assertTrue(notifications.getAllNotifications().isEmpty());

        // A new activity starts from the stored settings, so GONE again proves the off state was
        // persisted.
        settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.act_system_setting_ll_reminder).getVisibility());
        // Re-enables notifications and then turns sound off, so exactly one flag of the two below
        // should remain.
        settings.findViewById(R.id.act_system_setting_csw_notify).performClick();
        settings.findViewById(R.id.act_system_setting_csw_sound).performClick();
        new NotificationBuilder(settings).setTitle("疫苗提醒").setContent("明天接种").send();
        List<Notification> shown = notifications.getAllNotifications();
        assertEquals(1, shown.size());
        // Masks defaults with each flag: the sound bit must be clear and the vibrate bit set. If
        // defaults held DEFAULT_VIBRATE alone, the first AND gives 0 and the second gives
        // DEFAULT_VIBRATE.
        assertEquals(0, shown.get(0).defaults & Notification.DEFAULT_SOUND);
        assertEquals(Notification.DEFAULT_VIBRATE, shown.get(0).defaults & Notification.DEFAULT_VIBRATE);
    }

    @Test
    public void updateCheckComparesVersionsByNumberAndIsSkippedWhileTheUpdateDownloads() {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // A running-service entry naming UpdateService is what makes the screen treat a download
        // as in progress.
        ActivityManager.RunningServiceInfo download = new ActivityManager.RunningServiceInfo();
        download.service = new ComponentName(settings, UpdateService.class);
        ShadowActivityManager activityManager = shadowOf((ActivityManager) settings.getSystemService(Context.ACTIVITY_SERVICE));
        activityManager.setServices(Collections.singletonList(download));
        settings.findViewById(R.id.act_system_setting_rl_version_check).performClick();
        // Asserted at once without waiting, so the in-progress check answers synchronously on the
        // click.
        assertEquals("正在下载新版本", ShadowToast.getTextOfLatestToast());

        activityManager.setServices(Collections.emptyList());
        settings.findViewById(R.id.act_system_setting_rl_version_check).performClick();
        TestSupport.waitFor(() -> "当前是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // When the app is up to date, no update screen may be started.
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());

        // 1.10 is newer than 1.9 by number, though not as text
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionName = "1.9";
        TestBNApplication.server.common.publishVersion("1.10", "修复若干问题", new byte[]{1});
        settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.act_system_setting_rl_version_check).performClick();
        // peek leaves the intent in place, so the following get can still read it.
        TestSupport.waitFor(() -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);
        assertEquals(UpdateDialogActivity.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedActivity().getComponent().getClassName());

        // an answer without data offers no update
        TestBNApplication.server.route("/api/common/check_version", request -> null);
        // Clears earlier toasts so the previous "当前是最新版本" cannot satisfy the wait below.
        ShadowToast.reset();
        settings.findViewById(R.id.act_system_setting_rl_version_check).performClick();
        TestSupport.waitFor(() -> "当前是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
