/*
 * Tests the all-circles screen. The first test enters it from the circle tab by tapping the last
 * row of "my circles". It switches categories, joins a circle and checks the RESULT_OK result,
 * then feeds that result back to main and waits for the joined circle in "my circles". The second
 * test selects a category, removes that category's circles on the server and triggers a reload
 * through login. It expects the list to fall back to the first category's circles.
 */
package com.ixvivel.babynurse.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.ui.MainActivity;
import com.ixvivel.babynurse.views.fragmentnavigaor.BottomNavigatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.ixvivel.babynurse.TestSupport.login;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** All circles by category, and joining one. */
@RunWith(RobolectricTestRunner.class)
public class AllCircleActivityTest {

    @Test
    public void categoriesShowTheirCirclesAndJoiningAddsToMyCircles() {
        login("13800000011");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigatorView) main.findViewById(R.id.act_main_layout_bottomNavigatorView)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        View circlePage = null;
        // The circle tab hosts its pages as child fragments, so the CircleFragment is found by
        // type. If none is found, circlePage stays null and the next line fails.
        for (Fragment page : main.getSupportFragmentManager().findFragmentByTag("tab_circle").getChildFragmentManager().getFragments()) {
            if (page instanceof CircleFragment) {
                circlePage = page.getView();
            }
        }
        ViewGroup mine = circlePage.findViewById(R.id.frag_circle_lv_my_circle);
        waitFor(() -> mine.getChildCount() > 0);
        // The last row of "my circles" opens the all-circles screen rather than a circle.
        mine.getChildAt(mine.getChildCount() - 1).performClick();
        Intent toAll = shadowOf(main).getNextStartedActivity();

        AllCircleActivity all = Robolectric.buildActivity(AllCircleActivity.class, toAll).setup().get();
        ListView types = all.findViewById(R.id.act_all_circle_lv_type);
        ViewGroup list = all.findViewById(R.id.act_all_circle_lv_list);
        // When the screen opens, the first category is selected, which shows its circle and not
        // the other category's.
        waitFor(() -> Views.shows(list, "备孕交流"));
        assertFalse(Views.shows(list, "辅食添加"));

        Views.tapRow(types, "育儿");
        ShadowLooper.idleMainLooper();
        assertFalse(Views.shows(list, "备孕交流"));
        // The "join" text inside the circle's row is the control that is tapped.
        Views.text(Views.row(list, "辅食添加"), "加入").performClick();
        waitFor(() -> Views.shows(Views.row(list, "辅食添加"), "已加入"));
        // Joining sets RESULT_OK while the screen is still open, so main can refresh "my circles"
        // when the result comes back.
        assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());

        // The result is fed to main by hand, under the same intent that opened the screen.
        shadowOf(main).receiveResult(toAll, Activity.RESULT_OK, shadowOf(all).getResultIntent());
        waitFor(() -> Views.shows(mine, "辅食添加"));
    }

    @Test
    public void aReloadWithFewerCategoriesShowsTheFirstOnesCircles() {
        // No user is logged in here; the login further down triggers the reload.
        AllCircleActivity all = Robolectric.buildActivity(AllCircleActivity.class).setup().get();
        ListView types = all.findViewById(R.id.act_all_circle_lv_type);
        ViewGroup list = all.findViewById(R.id.act_all_circle_lv_list);
        waitFor(() -> Views.shows(list, "备孕交流"));
        Views.tapRow(types, "育儿");

        // Deleting every circle in the selected category makes the reloaded category list shorter,
        // with the old selection gone.
        TestBNApplication.server.store.delete("circles", row -> "育儿".equals(row.getString("category_name")));
        login("13800000012"); // which reloads the lists
        waitFor(() -> Views.shows(list, "备孕交流"));
    }
}
