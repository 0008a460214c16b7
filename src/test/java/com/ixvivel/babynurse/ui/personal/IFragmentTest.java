/*
 * Checks the 我的 tab in both login states. Logged out, it shows the login prompt and sends the
 * posts and consultation entries to LoginActivity. After TestSupport.login the same open tab
 * switches to the user's profile; posts then opens MyPostsActivity and consultation switches
 * MainActivity to its tab_advisory fragment. openTab() reaches the tab through the bottom bar, as
 * a user does.
 */
package com.ixvivel.babynurse.ui.personal;

import android.view.View;
import android.widget.TextView;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestSupport;
import com.ixvivel.babynurse.ui.MainActivity;
import com.ixvivel.babynurse.ui.account.LoginActivity;
import com.ixvivel.babynurse.views.fragmentnavigaor.BottomNavigatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class IFragmentTest {

    @Test
    public void loggedOutShowsTheLoginEntryAndGatesEntriesLoggedInShowsTheProfile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = openTab(main);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.frag_tab_i_tv_no_login).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.frag_tab_i_ll_userinfo).getVisibility());
        tab.findViewById(R.id.frag_tab_i_rl_post).performClick();
        // Each gated tap starts LoginActivity instead of the entry's own screen;
        // getNextStartedActivity() consumes the intent, so the second check sees only the second
        // tap.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.frag_tab_i_rl_consultation).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TestSupport.login("13800000001");
        // The tab is not reopened; it must refresh itself when login completes, so the test waits
        // for the profile block.
        TestSupport.waitFor(() -> tab.findViewById(R.id.frag_tab_i_ll_userinfo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.frag_tab_i_tv_no_login).getVisibility());
        assertEquals("妈妈0001", ((TextView) tab.findViewById(R.id.frag_tab_i_tv_username)).getText().toString());
        // The name and user type come from the account created by login.
        assertEquals("我是宝妈", ((TextView) tab.findViewById(R.id.frag_tab_i_tv_user_type)).getText().toString());
        tab.findViewById(R.id.frag_tab_i_rl_post).performClick();
        assertEquals(MyPostsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.frag_tab_i_rl_consultation).performClick();
        // The consultation entry switches tabs instead of starting an activity; idling the main
        // looper lets the switch run before visibility is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab_advisory").isVisible());
    }

    /** Opens tab 4 through the bottom bar and returns the tab's view. */
    static View openTab(MainActivity main) {
        ((BottomNavigatorView) main.findViewById(R.id.act_main_layout_bottomNavigatorView)).getChildAt(4).performClick();
        // Child 4 of the bottom bar opens the fragment tagged tab_i; findFragmentByTag returns
        // null if the tap did not add it, and its view is null until the fragment is created.
        return main.getSupportFragmentManager().findFragmentByTag("tab_i").getView();
    }
}
