/*
 * Covers the services LoadingLauncherActivity starts. launch marks the first run over, checks that
 * the launcher goes to MainActivity, and runs the queued services, which fetch the common setting
 * and check the version against the test API server. A newer published version opens
 * UpdateDialogActivity with a VersionInfo extra, and a setting carrying another api_url moves
 * later URLs to that host. The same version, or an answer without data, opens nothing. Confirming
 * the update runs UpdateService, which saves the APK under external storage and opens the
 * installer through a content URI. A download that cannot reach its host ends its notification
 * once stopped, and a refused file stops the service.
 */
package com.ixvivel.babynurse.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.ixvivel.babynurse.LoadingLauncherActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.libs.utils.Preferences;
import com.ixvivel.babynurse.model.VersionInfo;
import com.ixvivel.babynurse.ui.MainActivity;
import com.ixvivel.babynurse.ui.UpdateDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import apiserver.ApiServer;

import static com.ixvivel.babynurse.TestBNApplication.server;
import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.TestSupport.runStartedServices;
import static com.ixvivel.babynurse.TestSupport.settle;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The services the launcher starts take the common setting and check the version;
 * the update dialog downloads the new APK and opens the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpServicesTest {

    @Test
    public void newerVersionOpensTheUpdateDialogAndTheSettingMovesTheHost() throws Exception {
        // A second API server, whose host the first server's common setting announces.
        ApiServer moved = ApiServer.start();
        try {
            server.common.setApiUrl(moved.host());
            // 1.10 is newer than 1.9 by number, though not as text
            shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.9";
            // the version check may go out before or after the setting has moved the host
            server.common.publishVersion("1.10", "修复若干问题", new byte[]{1, 2, 3});
            moved.common.publishVersion("1.10", "修复若干问题", new byte[]{1, 2, 3});
            // Runs the launcher and its startup services against the first server.
            launch();

            Intent[] dialog = new Intent[1];
            // launch already consumed the start of MainActivity, so the next started activity is
            // whatever the version check opens.
            waitFor(() -> (dialog[0] = shadowOf(app()).getNextStartedActivity()) != null);
            assertEquals(UpdateDialogActivity.class.getName(), dialog[0].getComponent().getClassName());
            assertEquals("1.10", ((VersionInfo) dialog[0].getSerializableExtra("version")).getVersion());
            // The setting is applied asynchronously, hence the wait; after it, apiUrls builds its
            // URLs on the new host, as the next line checks.
            waitFor(() -> moved.host().equals(app().appConfig.getApi_url()));
            assertEquals(moved.host() + "/api/common/check_version", app().apiUrls.url_check_version());
        } finally {
            // TestBNApplication only stops the static server, so this second one is stopped here
            // even when an assertion fails.
            moved.stop();
        }
    }

    @Test
    public void sameVersionOpensNothing() {
        launch();
        // The test takes a positive lastUpdateTime in babynurse_preferences as the sign that the
        // check has run; settle then drains what is left.
        waitFor(() -> app().getSharedPreferences("babynurse_preferences", 0).getLong("lastUpdateTime", 0) > 0);
        settle();
        // Nothing newer was published in this test, so no activity follows MainActivity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void answerWithoutDataOpensNothing() {
        // The route answers null, giving a response with no data.
        server.route("/api/common/check_version", request -> null);
        launch();
        settle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void updateNowDownloadsTheServedApkAndOpensTheInstaller() throws Exception {
        // The APK is saved under external storage, which must report mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] apk = new byte[200_000];
        // The seeded Random gives the same 200,000 bytes on every run, and the array comparison at
        // the end shows the whole file arrived unchanged.
        new Random(1).nextBytes(apk);
        server.common.publishVersion("1.1", "修复若干问题", apk);
        launch();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);

        Activity update = Robolectric.buildActivity(UpdateDialogActivity.class, started[0]).setup().get();
        // The prompt is a dialog shown by the activity, so its button is found through the latest
        // dialog rather than the activity's views.
        TextView updateNow = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok);
        assertEquals("立即更新", updateNow.getText().toString());
        updateNow.performClick();
        // Tapping the button finishes the dialog activity and queues UpdateService, which
        // runStartedServices then runs.
        assertTrue(update.isFinishing());
        runStartedServices();

        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        // The installer gets a content URI rather than a file path; its path ends in the same
        // jky/babynurse-1.1.apk that is read below.
        assertEquals("content://com.ixvivel.babynurse.fileprovider/external/jky/babynurse-1.1.apk",
                started[0].getData().toString());
        File file = new File(Environment.getExternalStorageDirectory(), "jky/babynurse-1.1.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void anUpdateThatCannotGoOnEndsItsProgress() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a download that can't reach its host retries each second while the service runs
        Intent download = new Intent(app(), UpdateService.class).putExtra("requestUrl", "http://127.0.0.1:1/none.apk")
                .putExtra("savePath", Environment.getExternalStorageDirectory() + "/jky/").putExtra("saveName", "none.apk");
        ServiceController<UpdateService> update = Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification is the download's progress while it retries.
        waitFor(() -> shadowOf(notifications).size() == 1);
        // The service is destroyed while it keeps retrying; the pauses give a retry that was
        // already due the time to post, and cancelAll clears what is shown. A count of zero after
        // the second pause shows nothing reposts the notification once the service is gone.
        update.destroy();
        Thread.sleep(1500);
        notifications.cancelAll();
        Thread.sleep(1500);
        assertEquals(0, shadowOf(notifications).size());

        // a file that the server refuses stops the service
        download.putExtra("requestUrl", server.host() + "/files/none.apk");
        // This time the server answers but refuses the file, and the service stops itself instead
        // of retrying.
        UpdateService refused = Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(refused).isStoppedBySelf());
    }

    private static void launch() {
        Preferences.make(app()).setBooleanData("isFirst", false); // the first run is over
        Activity launcher = Robolectric.buildActivity(LoadingLauncherActivity.class).setup().get();
        // Consumes the launcher's start of MainActivity, so later getNextStartedActivity calls see
        // only what the services open.
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // Runs the setting and version requests the launcher queued, in the order they were asked
        // for.
        runStartedServices();
    }
}
