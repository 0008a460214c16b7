/*
 * Two-tab screen for the user's saved items: a ViewPager whose adapter supplies a knowledge
 * fragment and a posts fragment, with a tab strip bound to it and then styled. The titles array
 * gives both the tab labels and the page count.
 */
package com.ixvivel.babynurse.ui.personal;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixvivel.babynurse.BaseFragmentActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.views.PagerSlidingTabStrip;
import com.ixvivel.libs.utils.DensityUtils;

/**
 * 我的收藏主界面
 */
public class MyCollectionActivity extends BaseFragmentActivity {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Its length is the page count, and its order must match getItem: index 0 is knowledge and
     * index 1 is posts.
     */
    private final String[] titles = {"知识", "帖子"};

    @Override
    protected int getLayoutResId() {
        return R.layout.act_my_collection_layout;
    }

    @Override
    protected void initTitleView() {
        titleView.setTitle("我的收藏").addLeftImg();
    }

    @Override
    protected void initData() {
    }

    private void setupTabStrip() {
        tabStrip.setShouldExpand(true);

        tabStrip.setDividerColorResource(R.color.color_white_ffffff);
        tabStrip.setUnderlineHeight(0);
        // Sizes are given in dp and converted to pixels for this screen's density, then cast to
        // int.
        tabStrip.setIndicatorHeight((int) (DensityUtils.dip2px(this, 2)));
        tabStrip.setTextSize((int) (DensityUtils.dip2px(this, 18)));
        tabStrip.setTabMarginLeftRight((int) (DensityUtils.dip2px(this, 40)));
        tabStrip.setIndicatorColorResource(R.color.colorTitle);
        tabStrip.setSelectedTextColorResource(R.color.colorTitle);
        tabStrip.setTabBackground(0);

    }

    @Override
    protected void initView() {
        tabStrip = find(R.id.act_my_collection_indicator);
        viewPager = find(R.id.act_my_collection_viewpager);

        viewPager.setAdapter(new CollectionPagerAdapter(getSupportFragmentManager()));
        // The tab strip takes its tabs from the adapter's count and page titles, so the adapter is
        // set on the pager first.
        tabStrip.setViewPager(viewPager);
        setupTabStrip();
    }

    class CollectionPagerAdapter extends FragmentPagerAdapter {

        public CollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives KnowHowFragment and any other position gives PostsFragment;
            // FragmentPagerAdapter calls getItem only for a position it has no stored fragment
            // for.
            return position == 0 ? new KnowHowFragment() : new PostsFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
