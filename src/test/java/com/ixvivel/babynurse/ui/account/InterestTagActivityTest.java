/*
 * Walks the first run from the launcher: the first-open screen (UserTypeActivity), then the
 * interest tags, then main. Each screen is built from the intent the previous one started. The
 * test checks the toast shown when no tag is chosen. It also checks what the server stored for the
 * device, that the first-run flag is cleared, and that main opens on the advisory tab and its home
 * feed matches the chosen stage.
 */
package com.ixvivel.babynurse.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.LoadingLauncherActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.model.user.SelectableTag;
import com.ixvivel.babynurse.ui.MainActivity;
import com.ixvivel.babynurse.ui.home.HomeTabTest;
import com.ixvivel.babynurse.views.fragmentnavigaor.BottomNavigatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first run opens the first-open screen; the chosen stage leads to the interest tags, at least one
 * is needed, then the main screen opens on tab 1, and the home feed is the chosen stage's.
 */
@RunWith(RobolectricTestRunner.class)
public class InterestTagActivityTest {

    @Test
    public void firstRunNeedsATagThenSavesThemAndOpensMainOnTab1() {
        // isFirst is not set here, so the launcher's next activity is the first-open screen, not
        // main.
        Activity launcher = Robolectric.buildActivity(LoadingLauncherActivity.class).setup().get();
        UserTypeActivity userType = Robolectric.buildActivity(UserTypeActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // This option ends up stored on the device as user_type "conceive".
        userType.findViewById(R.id.act_first_open_rl_not_pregnancy).performClick();
        InterestTagActivity tags = Robolectric.buildActivity(InterestTagActivity.class,
                shadowOf(userType).getNextStartedActivity()).setup().get();
        GridView grid = tags.findViewById(R.id.act_interest_tag_gridview);
        ListAdapter adapter = grid.getAdapter();
        // The tags load asynchronously from the test server. The wait checks both the count and
        // the first item, so it ends only once the server's list is in place.
        waitFor(() -> adapter.getCount() == 5 && "孕期营养".equals(((SelectableTag) adapter.getItem(0)).getTag()));
        // Confirming with nothing selected is refused with the "choose at least one" toast, and
        // the screen stays open.
        tags.findViewById(R.id.act_interest_tag_tv_ok).performClick();
        assertEquals("至少选择一个兴趣标签", ShadowToast.getTextOfLatestToast());

        // getView builds a row for the given position, and clicking it toggles that tag. Positions
        // 1 and 3 are stored as "2,4", so in this data a tag's id is its position plus one.
        adapter.getView(1, null, grid).performClick();
        adapter.getView(3, null, grid).performClick();
        tags.findViewById(R.id.act_interest_tag_tv_ok).performClick();
        waitFor(tags::isFinishing);
        // Finishing the tag screen also closes the first-open screen beneath it.
        assertTrue(userType.isFinishing());
        // The predicate accepts any row, so this reads the first device row in the store.
        JSONObject device = TestBNApplication.server.store.first("devices", row -> true);
        assertEquals("2,4", device.getString("tags"));
        assertEquals("conceive", device.getString("user_type"));

        Intent next = shadowOf(tags).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Tab 1 is "tab_advisory", the same tag that broadcast position 1 selects in
        // MainActivityTest.
        android.support.v4.app.Fragment advisory = main.getSupportFragmentManager().findFragmentByTag("tab_advisory");
        assertTrue(advisory != null && !advisory.isHidden());
        // The first-run flag is read from the "babynurse_preferences" file with true as the
        // default, so false here means it was written.
        assertFalse(tags.getSharedPreferences("babynurse_preferences", 0).getBoolean("isFirst", true));

        ((BottomNavigatorView) main.findViewById(R.id.act_main_layout_bottomNavigatorView)).getChildAt(0).performClick();
        RecyclerView feed = main.findViewById(R.id.frag_tab_home_recyclerview);
        // The home feed is fetched asynchronously. Its content must match the conceive stage
        // chosen above.
        waitFor(() -> HomeTabTest.feedTexts(feed).contains("备孕前要做哪些检查"));
        assertTrue(HomeTabTest.feedTexts(feed).contains("备孕"));
    }
}
