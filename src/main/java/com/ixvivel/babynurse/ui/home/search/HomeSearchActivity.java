/*
 * Runs the search screen: hot keywords fetched from the server fill a grid, past searches are read
 * from preferences on resume and written back on pause, and results appear in a two-tab pager.
 * Submitting from the keyboard, tapping a history row and tapping a hot keyword all end in
 * addSearchRecord, which updates the history and calls showResult. The first showResult inflates
 * the pager, whose fragments take the keyword from their arguments. Each later one reaches those
 * fragments through a local broadcast instead, so the pager is built only once.
 */
package com.ixvivel.babynurse.ui.home.search;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseFragmentActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.home.search.adapter.SearchPeopleAdapter;
import com.ixvivel.babynurse.home.search.adapter.SearchRecordAdapter;
import com.ixvivel.babynurse.views.PagerSlidingTabStrip;
import com.ixvivel.dialog.DialogHelper;
import com.ixvivel.libs.utils.DensityUtils;
import com.ixvivel.libs.views.ClearEditText;
import com.ixvivel.http.NetworkClient;

import java.util.ArrayList;
import java.util.List;

public class HomeSearchActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    ClearEditText searchEditText;
    GridView peopleGridView;

    SearchRecordAdapter recordAdapter;
    ListView recordListView;
    View recordView;
    View resultView;
    View scrollView;
    /**
     * Most recent search first, at most 10 entries; loaded from and saved to the
     * home_search_record preference as a JSON array.
     */
    List<String> searchRecords;

    SearchPeopleAdapter searchHintAdapter;
    /**
     * Hot keywords from the last flag-0 reply; grid positions index into it.
     */
    List<String> hintList;

    /**
     * Two titles, so two pages: index 0 is the knowledge tab and index 1 the Q&A tab.
     */
    private final String[] tabTitles = new String[] { "知识 ", "问答" };

    private class SearchPagerAdapter extends FragmentPagerAdapter {

        /**
         * Only pages built by getItem see this value; FragmentPagerAdapter keeps fragments it has
         * already added, so later keywords are delivered by broadcast rather than here.
         */
        String keyword;

        SearchPagerAdapter(FragmentManager fm, String keyword) {
            super(fm);
            this.keyword = keyword;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? KnowledgeFragment.newInstance(keyword) : AskFragment.newInstance(keyword);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.act_home_search;
    }

    @Override
    protected void initTitleView() {
    }

    @Override
    protected boolean isTitleHidden() {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        searchEditText = find(R.id.act_home_search_et);
        peopleGridView = find(R.id.act_home_search_people_search_gv);
        scrollView = find(R.id.act_home_search_scrollview);

        click(R.id.act_home_search_return_tv);

        searchHintAdapter = new SearchPeopleAdapter(this);
        peopleGridView.setAdapter(searchHintAdapter);
        peopleGridView.setOnItemClickListener(this);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action counts; an empty box shows a hint instead of searching.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(v.getText())) {
                        showToast("你还没有输入搜索词喔");
                    } else {
                        addSearchRecord(v.getText().toString());
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        requestHotKeywords();
    }

    /**
     * Skipped while loadingFlags[0] is set. Sends request flag 0 in first-cache-then-request mode
     * under the searchkeywords key, so handleJson can run once with the cached copy and again with
     * the fresh reply.
     */
    private void requestHotKeywords() {
        if (!loadingFlags[0]) {
            HttpParams params = NetworkClient.customSignRequestParamsEC(new HttpParams());
            NetworkClient.postCustomFixedParams(app.apiUrls.keywords(), params, 0, CacheMode.FIRST_CACHE_THEN_REQUEST, "searchkeywords", this);
            showLoading();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSearchRecords();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stays null until a record is loaded or added, and then nothing is written; a cleared
        // list is saved as an empty array, which loadSearchRecords later treats as no history.
        if (searchRecords != null) {
            preferences.setStringData("home_search_record", JSON.toJSONString(searchRecords));
        }
    }

    private void loadSearchRecords() {
        String json = preferences.getStringData("home_search_record", null);
        if (!TextUtils.isEmpty(json)) {
            searchRecords = JSONArray.parseArray(json, String.class);
            // An empty stored array skips all of this, so no history view is shown for it.
            if (searchRecords.size() > 0) {
                // A ViewStub can be inflated only once, so the history view and its adapter are
                // built on the first non-empty load and reused afterwards.
                if (recordView == null) {
                    recordView = ((ViewStub) find(R.id.act_home_search_record_vs)).inflate();
                    recordListView = find(recordView, R.id.act_home_search_record_lv);
                    click(recordView, R.id.act_home_search_record_clear_tv);
                    recordAdapter = new SearchRecordAdapter(this);
                    recordListView.setAdapter(recordAdapter);
                    recordListView.setOnItemClickListener(this);
                }
                if (recordView.getVisibility() == View.GONE) {
                    recordView.setVisibility(View.VISIBLE);
                }
                recordAdapter.setData(searchRecords);
            }
        }
    }

    private void addSearchRecord(String text) {
        if (searchRecords == null) {
            searchRecords = new ArrayList<String>();
        }
        // A repeated search is taken out so it moves to the front instead of appearing twice; the
        // break matters because removing during a for-each and then continuing would throw
        // ConcurrentModificationException.
        for (String item : searchRecords) {
            if (text.equals(item)) {
                searchRecords.remove(item);
                break;
            }
        }
        // Drops the oldest entry before inserting to keep the cap: with 10 entries and a new term,
        // index 9 goes and the list stays at 10; a repeated term has already shrunk it to 9, so
        // nothing is dropped.
        if (searchRecords.size() == 10) {
            searchRecords.remove(9);
        }
        searchRecords.add(0, text);
        searchEditText.setText(text);
        // Puts the cursor at the end of the text, but never past position 20; a 25-character term
        // leaves it at 20.
        searchEditText.setSelection(text.length() > 20 ? 20 : text.length());
        showResult(text);
    }

    private void showResult(String keyword) {
        // Hides the scroll view so the results take its place.
        if (scrollView.getVisibility() == View.VISIBLE) {
            scrollView.setVisibility(View.GONE);
        }
        // First search: inflates the results stub and builds the pager with this keyword. Later
        // searches: the pager already exists, so the keyword is broadcast on
        // reciver_home_search_keyword, which each SearchResultBaseFragment listens for and reloads
        // on.
        if (resultView == null) {
            resultView = ((ViewStub) find(R.id.act_home_search_result_vs)).inflate();
            PagerSlidingTabStrip indicator = find(resultView, R.id.act_home_search_indicator);
            ViewPager viewPager = find(resultView, R.id.act_home_search_viewpager);
            SearchPagerAdapter adapter = new SearchPagerAdapter(getSupportFragmentManager(), keyword);
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager);
            indicator.setShouldExpand(true);
            indicator.setDividerColor(Color.TRANSPARENT);
            indicator.setUnderlineHeight(0);
            indicator.setIndicatorHeight((int)DensityUtils.dip2px(this, 2.0F));
            indicator.setIndicatorColorResource(R.color.colorTitle);
            indicator.setTextSize((int) DensityUtils.dip2px(this, 18.0F));
            indicator.setSelectedTextColorResource(R.color.colorTitle);
            indicator.setTextColorResource(R.color.color_gray_text_888888);
            indicator.setTabBackground(0);
        } else {
            Intent intent = new Intent("reciver_home_search_keyword");
            intent.putExtra("home_search_keyword", keyword);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        if (resultView.getVisibility() == View.GONE) {
            resultView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleJson(String json, int flag, boolean isFromCache) {
        super.handleJson(json, flag, isFromCache);
        if (flag == 0) {
            hintList = JSONArray.parseArray(json, String.class);
            searchHintAdapter.setData(hintList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this listener, so the clicked parent picks the source list; a history
        // tap moves that entry to the front through addSearchRecord.
        if (parent == recordListView) {
            addSearchRecord(searchRecords.get(position));
        } else if (parent == peopleGridView) {
            addSearchRecord(hintList.get(position));
        }
    }

    @Override
    public void doClickAction(int id) {
        switch (id) {
            case R.id.act_home_search_return_tv:
                finish();
                break;
            case R.id.act_home_search_record_clear_tv:
                // Clearing only happens when the dialog reports its OK button; the emptied list is
                // saved in onPause, so the history stays hidden after the next resume.
                DialogHelper.showDialog(this, null, "确定要清空搜索记录吗？", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.dialog_prompt_btn_ok) {
                            if (searchRecords != null) {
                                searchRecords.clear();
                            }
                            if (recordAdapter != null) {
                                recordAdapter.notifyDataSetChanged();
                            }
                            if (recordView != null) {
                                recordView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
