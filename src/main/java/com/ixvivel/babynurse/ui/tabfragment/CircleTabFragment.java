/*
 * Hosts a two-tab pager, with hot posts on the first tab and circles on the second, under a styled
 * sliding tab strip. The layout is inflated into rootView in onCreateView before the base setup
 * runs. The pager opens on the second tab, and a local broadcast for a main-tab change to position
 * 2 moves it back to the first.
 */
package com.ixvivel.babynurse.ui.tabfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvivel.babynurse.BaseFragment;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.ui.circle.CircleFragment;
import com.ixvivel.babynurse.ui.circle.CircleHotFragment;
import com.ixvivel.babynurse.views.PagerSlidingTabStrip;
import com.ixvivel.libs.utils.DensityUtils;

public class CircleTabFragment extends BaseFragment {

    private final String[] titles = {"热门", "圈子"};
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private BroadcastReceiver tabChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A missing "tab_pos" extra reads as 0 and is ignored; only position 2 resets the
            // pager.
            int tabPos = intent.getIntExtra("tab_pos", 0);
            if (tabPos == 2) {
                viewPager.setCurrentItem(0);
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        // Returns 0 because the layout is inflated directly in onCreateView instead.
        return 0;
    }

    @Override
    protected void initTitleView() {
    }

    @Override
    protected void initView() {
        tabStrip = find(rootView, R.id.frag_tab_circle_indicator);
        viewPager = find(rootView, R.id.frag_tab_circle_viewpager);

        viewPager.setAdapter(new CircleTabAdapter(getChildFragmentManager()));
        tabStrip.setViewPager(viewPager);

        setupTabStrip();

        LocalBroadcastManager.getInstance(activity).registerReceiver(tabChangeReceiver, new IntentFilter("intent_action_main_tab_changed"));

        // The circle tab is selected after the strip is bound.
        viewPager.setCurrentItem(1);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected boolean isTitleHidden() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before super.onCreateView runs, because initView finds the
        // strip and pager through it.
        rootView = inflater.inflate(R.layout.frag_tab_circle, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void setupTabStrip() {
        tabStrip.setShouldExpand(false);
        tabStrip.setDividerColorResource(R.color.colorTitle);
        tabStrip.setUnderlineHeight(0);
        // Indicator height and text size are given in dp and converted to pixels for this device,
        // 2 dp and 18 dp respectively.
        tabStrip.setIndicatorHeight((int) DensityUtils.dip2px(activity, 2));
        tabStrip.setTextSize((int) DensityUtils.dip2px(activity, 18));
        tabStrip.setIndicatorColorResource(R.color.color_white_ffffff);
        tabStrip.setSelectedTextColorResource(R.color.color_white_ffffff);
        tabStrip.setTextColorResource(R.color.circle_tab_text_99ffffff);
        tabStrip.setTabBackground(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering is swallowed.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(tabChangeReceiver);
        } catch (Exception e) {

        }
    }

    class CircleTabAdapter extends FragmentPagerAdapter {

        public CircleTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The tab count comes from titles, so adding a title also needs a matching case in
            // getItem.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 creates the hot fragment and every other position creates the circle
            // fragment; FragmentPagerAdapter calls this only when no fragment exists yet for that
            // position.
            return position == 0 ? new CircleHotFragment() : new CircleFragment();
        }
    }
}
