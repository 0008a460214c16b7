/*
 * Shows the signed-in user's list of asked consultation topics, or an empty-state layout with an
 * ask button, on the advisory tab. Request type 0 loads page one (cache first, then network) and
 * rebuilds the list, and request type 1 appends the next page. The shared page counter is rolled
 * back when a load-more fails or comes back empty. The result handlers also switch the
 * MobclickAgent page tag between the default and list states. A local broadcast receiver reloads
 * the list after an ask refresh or a login, and clears it on logout.
 */
package com.ixvivel.babynurse.ui.tabfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import okhttp3.Response;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseFragment;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.advisory.MyAskAdapter;
import com.ixvivel.babynurse.consult.ConsultTopic;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.views.recyclerview.RItemClickListener;
import com.ixvivel.http.NetworkClient;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AdvisoryFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private RelativeLayout defaultLayout;
    private Button askButton2;
    private MyAskAdapter listAdapter;

    /**
     * An empty tag means no tracked page has been started yet; otherwise it holds whichever of the
     * two tags below was last started.
     */
    private String pageTag = "";
    private final String defaultPageTag = "TestAdvisoryFragment_default";
    private final String listPageTag = "TestAdvisoryFragment_list";

    private List<ConsultTopic> askList = new ArrayList<>();
    private VirtualLayoutManager layoutManager;
    private DelegateAdapter delegateAdapter;
    private List<DelegateAdapter.Adapter> adapterList;
    /**
     * The page is 1-based and is incremented before each load-more request, so it always names the
     * last page requested.
     */
    private int page = 1, pageSize = 10;
    /**
     * Taken from the response's "count" field on page one and compared with pageSize to decide
     * whether load-more is offered.
     */
    private int totalCount;
    /**
     * True while the last first page returned items; an empty first page and the logged-out
     * broadcast branch set it back to false.
     */
    boolean hasData;

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_tab_advisory;
    }

    @Override
    protected void initTitleView() {
        titleView.setTitle("咨询");
    }

    @Override
    protected void initView() {
        recyclerView = find(R.id.frag_tab_advisory_recycler);
        refreshLayout = find(R.id.frag_tab_advisory_refreshLayout);
        defaultLayout = find(R.id.frag_tab_advisory_default_layout);

        askButton2 = find(R.id.frag_tab_advisory_btn_ask2);

        click(R.id.frag_tab_advisory_btn_ask);
        click(askButton2);

        // Pull-to-refresh resets paging to page 1 with 10 per page, and load-more asks for the
        // following page.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                page = 1;
                pageSize = 10;
                loadFirstPage();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadNextPage();
            }
        });

        listAdapter = new MyAskAdapter(app, askList);
        listAdapter.setOnItemClickListener(new RItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Topics without a link URL ignore the tap.
                if (!TextUtils.isEmpty(askList.get(position).getLink_url())) {
                    ActivityNavigator.toAppWeb(activity, askList.get(position).getLink_url(), askList.get(position).getTitle());

                    // Remove the opened topic from the stored "#id#" list for this user
                    String askIds = preferences.getStringData("asked_ids_uid_" + app.userProfile.getUid(), "");
                    // The stored value wraps each id in '#' marks, so for tid 12, "#12##34#"
                    // becomes "#34#" and the id 34 is left intact.
                    askIds = askIds.replace("#" + askList.get(position).getTid() + "#", "");
                    preferences.setStringData("asked_ids_uid_" + app.userProfile.getUid(), askIds);

                    listAdapter.notifyDataSetChanged();
                }
            }
        });

        layoutManager = new VirtualLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // Both actions share one receiver, which tells them apart by the action and the
        // "key_login_status" extra.
        IntentFilter myAskFilter = new IntentFilter("intent_action_refresh_my_ask_babynurse");
        myAskFilter.addAction("intent_login_status_for_babynurse");
        LocalBroadcastManager.getInstance(app).registerReceiver(refreshReceiver, myAskFilter);
    }

    @Override
    protected void initData() {

    }

    /**
     * Ends the current tag and starts the other only when the tracked state disagrees with
     * hasData; for example, list shown and hasData false ends the list tag and starts the default
     * tag. An empty tag is left alone.
     */
    private void updatePageTrack() {
        if (hasData) {
            if (pageTag.equals(defaultPageTag)) {
                MobclickAgent.onPageEnd(defaultPageTag);
                MobclickAgent.onPageStart(listPageTag);
                pageTag = listPageTag;
            }
        } else {
            if (pageTag.equals(listPageTag)) {
                MobclickAgent.onPageEnd(listPageTag);
                MobclickAgent.onPageStart(defaultPageTag);
                pageTag = defaultPageTag;
            }
        }
    }


    /**
     * The request is skipped while loadingFlags[0] is set. The signed params go out as request
     * type 0, and with FIRST_CACHE_THEN_REQUEST a cached copy keyed per uid can reach handleJson
     * before the network result.
     */
    private void loadFirstPage() {
        if (!loadingFlags[0]) {

            HttpParams params = new HttpParams();
            params.put("uid", app.userProfile.getUid());
            params.put("page", page + "");
            params.put("pagesize", pageSize + "");

            params = NetworkClient.customSignRequestParamsEC(params);
            NetworkClient.postCustomFixedParams(app.apiUrls.url_my_ask_list(), params, 0, CacheMode.FIRST_CACHE_THEN_REQUEST, "myaskList" + app.userProfile.getUid(), AdvisoryFragment.this);
        }
    }

    /**
     * The page is incremented before the request is sent, so every failure path for type 1 must
     * decrement it again to keep the counter in step.
     */
    private void loadNextPage() {
        if (!loadingFlags[1]) {

            page++;
            HttpParams params = new HttpParams();
            params.put("uid", app.userProfile.getUid());
            params.put("page", page + "");
            params.put("pagesize", pageSize + "");

            params = NetworkClient.customSignRequestParamsEC(params);
            NetworkClient.postCustomFixedParams(app.apiUrls.url_my_ask_list(), params, 1, AdvisoryFragment.this);
        }
    }

    @Override
    protected void trackPageStart() {

        // On the first visit, a logged-in user's page start is deferred until handleJson knows
        // whether the list is empty; a logged-out user starts the default tag right away.
        if (TextUtils.isEmpty(pageTag)) {
            if (app.isLoggedIn) {
                loadFirstPage();
            } else {
                MobclickAgent.onPageStart(defaultPageTag);
                pageTag = defaultPageTag;
            }
        } else {
            if (hasData) {
                MobclickAgent.onPageStart(listPageTag);
                pageTag = listPageTag;
            } else {
                MobclickAgent.onPageStart(defaultPageTag);
                pageTag = defaultPageTag;
            }
        }

    }

    @Override
    protected void trackPageEnd() {
        // Ends whichever tag is active; nothing is ended if no page was ever started.
        if (!TextUtils.isEmpty(pageTag)) {
            MobclickAgent.onPageEnd(pageTag);
        }
    }

    @Override
    public void doClickAction(int clickView) {
        super.doClickAction(clickView);
        switch (clickView) {
            // The first ask button has no break, so it falls through and behaves exactly like the
            // second: go to login when signed out, otherwise open the free-ask screen.
            case R.id.frag_tab_advisory_btn_ask:
                //自由专家提问
            case R.id.frag_tab_advisory_btn_ask2:
                if (!app.isLoggedIn) {
                    ActivityNavigator.toLogin(activity, true);
                } else {
                    ActivityNavigator.toFreeAsk(activity);
                }
                break;
            // The network-error retry restarts from page 1, the same way as pull-to-refresh.
            case R.id.view_neterror_tv_btn:
                page = 1;
                pageSize = 10;
                loadFirstPage();
                break;
        }
    }

    @Override
    public void handleBaseJsonException(int requestType) {
        super.handleBaseJsonException(requestType);
        // A failed first page shows the error state only when nothing is on screen. A failed
        // load-more undoes the page increment, so after a failed request for page 3 the next
        // load-more asks for page 3 again.
        if (requestType == 0) {
            // 显示没网络/服务器错误
            handleError();
        } else if (requestType == 1) {
            page--;
        }
    }

    /**
     * Keeps an already visible list on screen instead of replacing it with the error state.
     */
    public void handleError() {
        if (!hasData) {
            showStateError();
        }
    }

    @Override
    public void handleNetErr(okhttp3.Call call, Response response, Exception e, int requestType) {
        super.handleNetErr(call, response, e, requestType);
        if (requestType == 0) {
            // 显示没网络/服务器错误
            handleError();
        } else if (requestType == 1) {
            page--;
        }
    }

    @Override
    public void handleResult400(String resultStr, int requestType) {
        super.handleResult400(resultStr, requestType);
        if (requestType == 0) {
            // 显示没网络/服务器错误
            handleError();
        } else if (requestType == 1) {
            page--;
        }
    }

    @Override
    public void handleJson(String json, int requestType, boolean isCache) {
        super.handleJson(json, requestType, isCache);

        // Type 0 replaces the whole list with page one; type 1 appends a following page.
        if (requestType == 0) {

            JSONObject jsonObject = JSONObject.parseObject(json);
            String listStr = jsonObject.getString("list");
            totalCount = jsonObject.getInteger("count");
            askList = JSON.parseArray(listStr, ConsultTopic.class);

            // Load-more is offered only when the total reaches a full page; with pageSize 10, a
            // count of 7 disables it and a count of 25 enables it.
            if (totalCount < pageSize) {
                refreshLayout.setEnableLoadmore(false);
            } else {
                refreshLayout.setEnableLoadmore(true);
            }

            // Both null and empty lists switch to the empty-state layout, and this sets hasData,
            // which the error handling and page tracking read.
            if (askList != null && askList.size() > 0) {
                refreshLayout.setVisibility(View.VISIBLE);
                askButton2.setVisibility(View.VISIBLE);
                defaultLayout.setVisibility(View.GONE);
                hasData = true;
            } else {
                refreshLayout.setVisibility(View.GONE);
                askButton2.setVisibility(View.GONE);
                defaultLayout.setVisibility(View.VISIBLE);
                hasData = false;
            }

            // The delegate adapter is built on the first result only; later first-page results
            // refill the same list adapter.
            if (adapterList == null) {
                listAdapter.setData(askList);
                adapterList = new LinkedList<>();
                adapterList.add(listAdapter);

                delegateAdapter = new DelegateAdapter(layoutManager);
                delegateAdapter.setAdapters(adapterList);
                recyclerView.setAdapter(delegateAdapter);
            } else {
                listAdapter.clear();
                listAdapter.addAll(0, askList);
                delegateAdapter.notifyDataSetChanged();
            }

            // This starts the tag deferred by trackPageStart, or switches tags if a refresh
            // changed the empty or list state.
            if (TextUtils.isEmpty(pageTag)) {
                if (hasData) {
                    MobclickAgent.onPageStart(listPageTag);
                    pageTag = listPageTag;
                } else {
                    MobclickAgent.onPageStart(defaultPageTag);
                    pageTag = defaultPageTag;
                }
            } else {
                updatePageTrack();
            }

        } else if (requestType == 1) {
            JSONObject jsonObject = JSONObject.parseObject(json);
            String listStr = jsonObject.getString("list");
            List<ConsultTopic> list = JSONArray.parseArray(listStr, ConsultTopic.class);
            // An empty following page means the end was reached, so load-more is turned off and
            // the page increment is undone.
            if (list != null && list.size() > 0) {
                int index = askList.size();
                askList.addAll(index, list);
                listAdapter.setData(askList);
            } else {
                refreshLayout.setEnableLoadmore(false);
                showToast("已全部加载完毕");
                page--;
            }
        }
    }

    @Override
    public void onAfter(String resultStr, Exception e, int requestType) {
        super.onAfter(resultStr, e, requestType);
        // Each request type stops its own indicator, refresh for type 0 and load-more for type 1.
        if (requestType == 0) {
            refreshLayout.finishRefreshing();
        } else if (requestType == 1) {
            refreshLayout.finishLoadmore();
        }
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // An ask refresh, or a login broadcast with the status true, restarts paging and
            // reloads page one after 2000 ms on the thread that received it. A login broadcast
            // with the status false counts as logout.
            if ("intent_action_refresh_my_ask_babynurse".equals(intent.getAction()) || intent.getBooleanExtra("key_login_status", false)) {
                page = 1;
                pageSize = 10;

                new Handler().postDelayed(new Runnable() {
                    //运行在主线程
                    @Override
                    public void run() {
                        loadFirstPage();
                    }
                }, 2000);

            } else if (!intent.getBooleanExtra("key_login_status", false)) {
                // Logout drops the data and shows the empty layout without making a request.
                hasData = false;
                page = 1;
                pageSize = 10;
                if (askList != null) {
                    askList.clear();
                }

                refreshLayout.setVisibility(View.GONE);
                askButton2.setVisibility(View.GONE);
                defaultLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed so that destruction always completes.
        try {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
        }
    }
}
