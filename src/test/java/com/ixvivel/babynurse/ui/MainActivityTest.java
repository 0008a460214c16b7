/*
 * Drives MainActivity through Robolectric in three scenarios: a launch carrying push extras,
 * switching tabs, and exiting. In the first, the launcher forwards push extras and main shows a
 * prompt dialog that leads to the web screen. In the second, tabs switch through the bottom bar
 * and through a local broadcast, and a broadcast that arrives while main is stopped takes effect
 * only after it resumes. In the third, two quick back presses finish every open activity. setup()
 * runs create, start and resume, and the tests idle the main looper wherever the code under test
 * posts work.
 */
package com.ixvivel.babynurse.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixvivel.babynurse.LoadingLauncherActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.libs.utils.Preferences;
import com.ixvivel.babynurse.ui.personal.FeedbackActivity;
import com.ixvivel.babynurse.views.fragmentnavigaor.BottomNavigatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, tabs and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchHandsPushExtrasToMainWhichShowsTheDialog() {
        // Without this flag the launcher takes the first-run route instead
        // (InterestTagActivityTest starts the launcher without it and reaches UserTypeActivity),
        // so main would never get the push extras.
        Preferences.make(RuntimeEnvironment.getApplication()).setBooleanData("isFirst", false); // the first run is over
        Intent push = new Intent(RuntimeEnvironment.getApplication(), LoadingLauncherActivity.class)
                .putExtra("type", 1).putExtra("msg", "疫苗提醒").putExtra("link", "http://127.0.0.1/notice");
        Activity launcher = Robolectric.buildActivity(LoadingLauncherActivity.class, push).setup().get();
        // getNextStartedActivity removes the intent from the queue. Main is then built from that
        // same intent, so it receives the extras exactly as the launcher forwarded them.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("疫苗提醒", ((TextView) dialog.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
        // Tapping OK on the prompt is what opens APPWebActivity for the push link, so the next
        // started activity is checked only after this click.
        dialog.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(APPWebActivity.class.getName(), web.getComponent().getClassName());
    }

    @Test
    public void tabsFollowTheBarAndTheBroadcastDeferredWhilePaused() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertShown(main, "tab_home");

        BottomNavigatorView bar = main.findViewById(R.id.act_main_layout_bottomNavigatorView);
        // The bar's children map to tabs by index: child 0 is "tab_home", child 2 is "tab_circle"
        // (see AllCircleActivityTest) and child 4 is "tab_i".
        bar.getChildAt(4).performClick();
        assertShown(main, "tab_i");

        // Broadcast position 1 selects "tab_advisory" and position 2 selects "tab_circle".
        sendTabChange(main, 1);
        assertShown(main, "tab_advisory");

        // The steps follow the order Android uses to background an activity, so the broadcast sent
        // next reaches a stopped main. The shown tab must stay unchanged until main resumes.
        controller.pause().saveInstanceState(new android.os.Bundle()).stop();
        sendTabChange(main, 2);
        assertShown(main, "tab_advisory");
        controller.restart().start().resume();
        // The deferred switch is seen only after the resume and after the looper has run what was
        // posted, so the assertion needs both steps.
        ShadowLooper.idleMainLooper();
        assertShown(main, "tab_circle");
    }

    @Test
    public void backTwiceWithinASecondClosesEveryScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity other = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        // The first back press only arms the exit, so main is not finishing yet.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());
        // idleMainLooper with no argument runs only tasks that are already due and does not move
        // the shadow clock. The two presses therefore land at the same clock time, well inside the
        // one-second window.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        // FeedbackActivity finishing as well shows that the exit closes every open activity, not
        // just main.
        assertTrue(other.isFinishing());
    }

    /**
     * LocalBroadcastManager delivers on the main looper rather than inside sendBroadcast, so the
     * idle is needed before a caller can assert the tab has changed.
     */
    private static void sendTabChange(Activity activity, int position) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("intent_action_main_tab_changed").putExtra("tab_pos", position));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Tabs are found by fragment tag, and hidden tab fragments stay attached. "Shown" therefore
     * means the fragment exists and is not hidden, and the null check keeps a missing tab a plain
     * assertion failure.
     */
    private static void assertShown(MainActivity main, String tag) {
        android.support.v4.app.Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " shown", fragment != null && !fragment.isHidden());
    }
}
