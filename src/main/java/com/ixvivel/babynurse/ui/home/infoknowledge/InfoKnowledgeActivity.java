/*
 * Shows a screen of articles grouped by class and subclass. It loads a class list and lets the
 * user switch the current class through a dropdown popup under the title. It pages through the
 * subclasses of that class, with one fragment per subclass. The class request is sent with id 0
 * and cache-then-network mode, so handleJson can run for a cached copy and again for the network
 * reply. selectedClassIndex is shared by the title, the popup and the pager adapter. When the
 * popup closes after a real change, the title and pages are rebuilt from that index.
 */
package com.ixvivel.babynurse.ui.home.infoknowledge;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.cache.CacheManager;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseFragmentActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.home.category.CourseCategory;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.views.PagerSlidingTabStrip;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.libs.utils.DensityUtils;
import com.ixvivel.libs.utils.WindowUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯知识文章分页列表页面
 */


public class InfoKnowledgeActivity extends BaseFragmentActivity {
    /**
     * Index into classList of the current class; the popup's three entries map to indices 0, 1 and
     * 2 in order.
     */
    int selectedClassIndex;
    List<CourseCategory> classList;
    PopupWindow classPopup;
    TextView pregnancyText;
    TextView babyMotherText;
    TextView readyPregnancyText;
    View popupView;
    TextView titleStateView;
    PagerSlidingTabStrip indicator;
    ViewPager viewPager;
    InfoKnowledgePagerAdapter pagerAdapter;
    /**
     * Set by the popup entry clicks and read by the popup's dismiss listener to decide whether to
     * rebuild the pages.
     */
    boolean classChanged;

    @Override
    protected boolean isTitleHidden() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.act_info_knowledge;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void initView() {
        titleStateView = find(R.id.act_info_knowledge_title_state);
        click(R.id.act_info_knowledge_title_return_iv);
        click(R.id.act_info_knowledge_title_search_iv);
        click(titleStateView);


        // The loading state stays on screen until handleJson or one of the error handlers replaces
        // it.
        showStateLoading();
        requestClassList();
    }

    /**
     * The popup is built lazily on first use and then reused. Its entry texts are filled only at
     * that first build, and only when at least three classes have loaded.
     */
    private void showClassPopup(View anchor) {
        if (classPopup == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the custom layout/view
            popupView = inflater.inflate(R.layout.layout_info_knowledge_class_popup, null);
            readyPregnancyText = find(popupView, R.id.layout_info_knowledge_class_popup_ready_pregnancy);
            pregnancyText = find(popupView, R.id.layout_info_knowledge_class_popup_pregnancy);
            babyMotherText = find(popupView, R.id.layout_info_knowledge_class_popup_baby_monther);

            // Creating the PopupWindow
            classPopup = new PopupWindow(popupView, ViewGroup.LayoutParams
                    .MATCH_PARENT,  getResources().getDimensionPixelSize(R.dimen.x100));

            if (classList != null && classList.size() >= 3) {
                for (CourseCategory courseCategory : classList) {
                    // Entries are matched by class_id 1, 2 and 3 rather than by list position, so
                    // the order in the list does not matter for their labels.
                    if (1 == Integer.valueOf(courseCategory.getClass_id())) {
                        readyPregnancyText.setText(courseCategory.getClass_name());
                    } else if (2 == Integer.valueOf(courseCategory.getClass_id())) {
                        pregnancyText.setText(courseCategory.getClass_name());
                    } else if (3 == Integer.valueOf(courseCategory.getClass_id())) {
                        babyMotherText.setText(courseCategory.getClass_name());
                    }
                }
            }
            click(readyPregnancyText);
            click(pregnancyText);
            click(babyMotherText);
            classPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowUtils.setBackgroundAlpha(1.0f, InfoKnowledgeActivity.this);
                    // Choosing the class that is already selected leaves classChanged false, so
                    // the pages are kept. Before the class list has arrived there are no pages
                    // to rebuild; handleJson builds them when it comes.
                    if (classChanged && pagerAdapter != null) {
                        // 设置title和更新分页
                        updateTitle();
                        pagerAdapter.notifyDataSetChanged();
                        indicator.notifyDataSetChanged();
                    }
                }
            });
            // Dismiss the popup when touching outside of it
            classPopup.setFocusable(true);
            classPopup.setOutsideTouchable(true);
            classPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        classPopup.showAsDropDown(anchor);
        // classChanged is reset on every show, so a popup dismissed by an outside touch does not
        // rebuild the pages.
        classChanged = false;
        // The window is dimmed to half alpha while the popup is open; the dismiss listener
        // restores full alpha.
        WindowUtils.setBackgroundAlpha(0.5f, this);
        // The three views are passed in index order, so the entry at selectedClassIndex is
        // highlighted.
        setSelectedViews(readyPregnancyText, pregnancyText, babyMotherText);
    }

    private void setSelectedViews(View... views) {
        for (int i = 0; i < views.length; i++) {
            if (i == selectedClassIndex) {
                views[i].setSelected(true);
            } else views[i].setSelected(false);
        }
    }

    private void requestClassList() {
        // Returns early while loadingFlags[0] is set.
        if (loadingFlags[0]) return;
        HttpParams params = new HttpParams();
        params = NetworkClient.customSignRequestParamsEC(params);
        // The cache key passed here is the same one the error handlers remove, so a rejected or
        // unparsable reply is not served again from cache.
        NetworkClient.postCustomFixedParams(app.apiUrls.infoKnowledgeClass(),
                params, 0,
                CacheMode.FIRST_CACHE_THEN_REQUEST, "getInfoKnowLedgeClass", this);
    }


    @Override
    public void doClickAction(int id) {
        switch (id) {
            case R.id.act_info_knowledge_title_return_iv: {
                finish();
                break;
            }
            case R.id.act_info_knowledge_title_search_iv: {
                ActivityNavigator.toHomeSearch(this);
                break;
            }
            case R.id.act_info_knowledge_title_state: {
                showClassPopup(titleStateView);
                break;
            }
            // Each popup entry sets classChanged only when it differs from the current index, then
            // dismisses the popup, and the rebuild happens in the dismiss listener.
            case R.id.layout_info_knowledge_class_popup_ready_pregnancy: {
                if (selectedClassIndex == 0) {
                    classChanged = false;
                } else {
                    classChanged = true;
                    selectedClassIndex = 0;
                }
                if (classPopup != null) classPopup.dismiss();

                break;
            }
            case R.id.layout_info_knowledge_class_popup_pregnancy: {
                if (selectedClassIndex == 1) {
                    classChanged = false;
                } else {
                    classChanged = true;
                    selectedClassIndex = 1;
                }
                if (classPopup != null) classPopup.dismiss();
                break;
            }
            case R.id.layout_info_knowledge_class_popup_baby_monther: {
                if (selectedClassIndex == 2) {
                    classChanged = false;
                } else {
                    classChanged = true;
                    selectedClassIndex = 2;
                }
                if (classPopup != null) classPopup.dismiss();
                break;
            }
            // The error view's retry button restarts the class request with the loading state
            // shown.
            case R.id.view_neterror_tv_btn: {
                showStateLoading();
                requestClassList();
                break;
            }
        }
    }

    /**
     * Does nothing when classList is null or selectedClassIndex is outside it. The left icon
     * follows the index: 1 is pregnancy, 2 is baby mother and anything else is ready pregnancy.
     */
    private void updateTitle() {
        Drawable right = ContextCompat.getDrawable(this, R.drawable.ic_down_arrow);
        if (classList != null && classList.size()>selectedClassIndex) {
            CourseCategory classItem = classList.get(selectedClassIndex);
            String title = classItem.getClass_name();
            Drawable left;
            if (selectedClassIndex == 1) {
                left = ContextCompat.getDrawable(this, R.drawable.ic_info_knowledge_pregnancy);
            } else if (selectedClassIndex == 2) {
                left = ContextCompat.getDrawable(this, R.drawable.ic_info_knowledge_baby_mother);
            } else {
                left = ContextCompat.getDrawable(this, R.drawable.ic_info_knowledge_ready_regnancy);
            }
            titleStateView.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
            titleStateView.setText(title);
        }
    }

    /**
     * A new adapter is created on each call, which attaches a fresh set of pages for the current
     * selectedClassIndex to the pager and tab strip.
     */
    private void initIndicatorAndPager() {
        indicator = find(R.id.act_info_knowledge_indicator);
        viewPager = find(R.id.act_info_knowledge_viewpager);
        pagerAdapter = new InfoKnowledgePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        indicator.setDividerPaddingLeftRight(getResources().getDimensionPixelSize(R.dimen.x20));
        indicator.setTabMarginLeftRight(0);
        indicator.setTextSize(DensityUtils.sp2px(this, 16));
        indicator.setSelectedTextColorResource(R.color.colorTitle);
        indicator.setTextColorResource(R.color.color_gray_text_888888);
    }


    @Override
    public void handleJson(String json, int id, boolean isCache) {
        super.handleJson(json, id, isCache);
        switch (id) {
            case 0: {
                // With three or more classes, the first one becomes the default. Any class flagged
                // as the user's type overrides it, and since the loop does not stop, the last
                // flagged class wins. With fewer than three classes, selectedClassIndex keeps its
                // previous value.
                classList = JSONArray.parseArray(json, CourseCategory.class);
                if (classList != null && classList.size() >= 3) {
                    titleStateView.setText(classList.get(0).getClass_name());
                    selectedClassIndex = 0;
                    for (int i = 0; i < classList.size(); i++) {
                        if (classList.get(i).isIs_user_type()) {
                            selectedClassIndex = i;
                            titleStateView.setText(classList.get(i).getClass_name());
                        }
                    }
                }
                // updateTitle draws the icons for the chosen index; then the pager is built, so
                // its first getCount already sees that index.
                updateTitle();
                initIndicatorAndPager();
                // Once data has loaded, later network errors leave the page in place instead of
                // switching to an error state.
                dataLoaded = true;
                break;
            }
        }
    }

    boolean dataLoaded;

    @Override
    public void handleNetErr(Call call, Response response, Exception exception, int id) {
        super.handleNetErr(call, response, exception, id);
        // An error is shown only if nothing has loaded, so a cached copy already on screen is kept
        // when the network request fails.
        if (!dataLoaded) {
            showStateError();
        }
    }

    @Override
    public void handleResult400(String msg, int id) {
        super.handleResult400(msg, id);
        // 删除缓存
        CacheManager.INSTANCE.remove("getInfoKnowLedgeClass");
        if (!dataLoaded) {
            showStateHint(msg);
        }
    }

    @Override
    public void handleBaseJsonException(int id) {
        super.handleBaseJsonException(id);
        // 删除缓存
        CacheManager.INSTANCE.remove("getInfoKnowLedgeClass");
        if (!dataLoaded) {
            showStateHint("数据解析失败\n请稍后再试");
        }
    }

    /**
     * Pages come from the sub list of the class at selectedClassIndex, and getItemPosition forces
     * a full rebuild when that index changes.
     */
    private class InfoKnowledgePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a combined class and subclass id string to a fragment that was already created, so
         * returning to a class reuses its page fragments.
         */
        Map fragmentCache = new HashMap<>();

        InfoKnowledgePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows the current class's sub list; a null list, or a class
            // beyond the list, gives zero pages.
            if (classList != null && classList.size() > selectedClassIndex) {
                List<CourseCategory.CourseSubCategory> item = classList.get(selectedClassIndex).getSub();
                return item == null ? 0 : item.size();
            }
            return 0;
        }

        @Override
        public Fragment getItem(int position) {
            CourseCategory classItem = classList.get(selectedClassIndex);
            CourseCategory.CourseSubCategory subItem = classItem.getSub().get(position);
            // The key joins the class id and subclass id as text, e.g. class "2" with subclass "7"
            // gives "27".
            String key = classItem.getClass_id() + subItem.getClass_id();
            InfoKnowledgeFragment frag;
            if (fragmentCache.get(key) != null) {
                frag = (InfoKnowledgeFragment) fragmentCache.get(key);
            } else {
                frag = InfoKnowledgeFragment.newInstance(subItem.getClass_id());
                fragmentCache.put(key, frag);
            }
            return frag;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and re-create every page, which the
            // class switch relies on, since positions keep their numbers but change their content.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only called for positions below getCount, so the sub list is non-null and the
            // position is in range.
            return classList.get(selectedClassIndex).getSub().get(position).getClass_name();
        }
    }
}
