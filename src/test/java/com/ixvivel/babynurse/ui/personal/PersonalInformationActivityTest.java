/*
 * Drives the profile screen end to end. The first test reaches it from the main screen's personal
 * tab and picks a gallery picture. It then takes the crop request, writes image bytes where the
 * crop's output Uri points and returns the crop. It waits for the server-side user, the app's
 * cached profile and the avatar ImageView to all show the new avatar. Logging out must then finish
 * the screen, clear login state and profile, end the IM session and switch the still-open tab to
 * its logged-out view. The second test recreates the activity while the log-out prompt is open and
 * checks that a fresh prompt on the new instance still logs out.
 */
package com.ixvivel.babynurse.ui.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestSupport;
import com.ixvivel.babynurse.ui.MainActivity;
import com.netease.nimlib.sdk.NimServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen — a new avatar from the gallery, cropped and uploaded; log out. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInformationActivityTest {
    /**
     * Base64 image bytes written as the crop app's output, so the upload has a real picture file
     * to send.
     */
    private static final String PNG_1X1 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    @Test
    public void pickedPictureIsCroppedUploadedAndShownAndLogOutClearsTheProfile() throws Exception {
        JSONObject user = TestSupport.login("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The profile activity is built from the intent the tab actually started, so whatever
        // extras the app puts on it are kept.
        View tab = IFragmentTest.openTab(main);
        tab.findViewById(R.id.frag_tab_i_rl_top).performClick();
        PersonalInformationActivity profile = Robolectric.buildActivity(PersonalInformationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity shadow = shadowOf(profile);

        // Tapping the avatar row opens a picture-source dialog, and its photos button must start a
        // pick for a result.
        profile.findViewById(R.id.act_personal_data_rl_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_image_btn_photos).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns a gallery Uri as if the user picked an image; the screen must answer by starting
        // a crop for a result.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop app writes the picture where the app's FileProvider Uri ("external" root) points.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The FileProvider path starts with "/external/"; stripping that and resolving the rest
        // under external storage gives the file the app reads back. For example,
        // "/external/a/b.jpg" becomes external storage plus "a/b.jpg".
        Files.write(new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length())).toPath(),
                Base64.getDecoder().decode(PNG_1X1));
        // The result intent is null because the cropped picture is read from the output file, not
        // from returned data.
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        // user is the server-side row, so a non-empty avatar shows the upload stored a URL; the
        // next wait needs the app's cached profile to hold the same URL.
        TestSupport.waitFor(() -> !user.getString("avatar").isEmpty());
        TestSupport.waitFor(() -> user.getString("avatar").equals(TestSupport.app().userProfile.getAvatar()));
        ImageView avatar = profile.findViewById(R.id.act_personal_data_jv_avatar);
        // The image is bound asynchronously, and a non-null drawable shows the new avatar reached
        // the view.
        TestSupport.waitFor(() -> avatar.getDrawable() != null);

        // Messaging is on before log-out, so the false check later proves log-out turns it off.
        assertTrue(TestSupport.app().isMessageEnabled);
        profile.findViewById(R.id.act_personal_data_tv_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        // Checked right after the OK click without waiting, so log-out must finish the screen and
        // clear state synchronously.
        assertTrue(profile.isFinishing());
        assertFalse(TestSupport.app().isLoggedIn);
        assertNull(TestSupport.app().userProfile.getUid());
        // 首页 was never shown, and the IM session still ends
        assertFalse(TestSupport.app().isMessageEnabled);
        assertNull(NimServer.getLoggedInAccount());
        // The main screen's tab is still alive and must switch to its logged-out label once it
        // learns of the log-out.
        TestSupport.waitFor(() -> tab.findViewById(R.id.frag_tab_i_tv_no_login).getVisibility() == View.VISIBLE);
    }

    @Test
    public void logOutStillAsksAfterTheScreenTurnedWhileItAsked() {
        TestSupport.login("13800000012");
        ActivityController<PersonalInformationActivity> controller = Robolectric.buildActivity(PersonalInformationActivity.class).setup();
        controller.get().findViewById(R.id.act_personal_data_tv_logout).performClick();
        // Keeps the prompt shown before the recreate, to tell it apart from the one shown after.
        Dialog first = ShadowDialog.getLatestDialog();
        // recreate destroys and rebuilds the activity as a configuration change does; the new
        // instance must still respond to the log-out button.
        controller.recreate();
        PersonalInformationActivity profile = controller.get();
        profile.findViewById(R.id.act_personal_data_tv_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // A different dialog object shows the second prompt comes from the new instance, not from
        // the destroyed one.
        assertNotSame(first, confirm);
        confirm.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        assertTrue(profile.isFinishing());
        assertFalse(TestSupport.app().isLoggedIn);
    }
}
