/*
 * Builds the home tab as one RecyclerView in which a VirtualLayoutManager and a DelegateAdapter
 * stack ten section adapters, all fed from a single home response. loadHome posts request code 0
 * and loadMoreCommunity posts request code 1, both with this fragment as the callback. handleJson
 * binds code 0 responses through bindHomeData into homeData and the adapters, and appends code 1
 * pages to the community adapter. Reloads come from onResume after a day, from the error view's
 * retry button and from local login or user-type broadcasts. IM observers added in initData and
 * removed in onDestroy badge the message icon, post notifications, record ask ids and handle a
 * kick-out.
 */
package com.ixvivel.babynurse.ui.tabfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.fastjson.JSONArray;
import com.ixvivel.babynurse.BaseFragment;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.home.adapter.ArticleAdapter;
import com.ixvivel.babynurse.home.adapter.ArticleTabAdapter;
import com.ixvivel.babynurse.home.adapter.BabyCommunityAdapter;
import com.ixvivel.babynurse.home.adapter.BannerAdapter;
import com.ixvivel.babynurse.home.adapter.EntranceAdapter;
import com.ixvivel.babynurse.home.adapter.HealthLectureAdapter;
import com.ixvivel.babynurse.home.adapter.MotherToolsAdapter;
import com.ixvivel.babynurse.home.adapter.OldLectureAdapter;
import com.ixvivel.babynurse.home.CommunityPost;
import com.ixvivel.babynurse.home.HomeData;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.ui.messagecenter.MessageCenterActivity;
import com.ixvivel.dialog.DialogHelper;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.http.callback.JsonCallback;
import com.ixvivel.libs.notification.NotificationBuilder;
import com.ixvivel.libs.utils.Logger;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.okgo.cache.CacheManager;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Home
 */

public class HomeFragment extends BaseFragment {
    /**
     * Last parsed home response. It stays null until the first code 0 response is bound, and both
     * loadMoreCommunity and the code 1 branch of handleJson read its community list.
     */
    HomeData homeData;

    ImageView messageIcon;
    RecyclerView recyclerView;
    VirtualLayoutManager layoutManager;
    ArticleAdapter articleAdapter;
    BannerAdapter bannerAdapter;
    ArticleTabAdapter articleTabAdapter;
    EntranceAdapter firstEntranceAdapter, secondEntranceAdapter, thirdEntranceAdapter;
    MotherToolsAdapter toolsAdapter;
    HealthLectureAdapter lectureAdapter;
    OldLectureAdapter oldLectureAdapter;
    BabyCommunityAdapter communityAdapter;

    List<DelegateAdapter.Adapter> adapters;
    DelegateAdapter delegateAdapter;
    TwinklingRefreshLayout refreshLayout;

    /**
     * Epoch millis of the last forced reload from onResume. It starts at 0, so the first resume
     * always reloads.
     */
    long lastRefreshTime;
    /**
     * Set after the first home bind. Once it is true, loadHome no longer shows the loading state
     * and failed loads no longer swap the content for the error state.
     */
    boolean loaded;

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_tab_home;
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
        // Both registrations are undone with false in onDestroy, so messages and online status
        // keep arriving while the fragment is only hidden.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, true);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, true);
    }

    @Override
    protected void initView() {
        recyclerView = find(R.id.frag_tab_home_recyclerview);
        refreshLayout = find(R.id.frag_tab_home_refreshLayout);
        messageIcon = find(R.id.frag_tab_home_message_iv);
        click(R.id.frag_tab_home_search_tv);
        click(R.id.frag_tab_home_message_iv);
        // Only load-more is overridden here. The home list itself is reloaded by onResume, by
        // broadcasts or by the retry button.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadMoreCommunity();
            }
        });

        layoutManager = new VirtualLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(viewPool);
        // Keeps up to 10 recycled views of view type 0 in the pool that all section adapters
        // share.
        viewPool.setMaxRecycledViews(0, 10);

        // The same receiver is registered under two filters.
        // LocalBroadcastManager.unregisterReceiver in onDestroy removes both registrations in one
        // call.
        LocalBroadcastManager.getInstance(activity).registerReceiver(loginStatusReceiver, new IntentFilter("intent_login_status_for_babynurse"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(loginStatusReceiver, new IntentFilter("receiver_user_type_change"));
    }

    /**
     * Skips while loadingFlags[1] is set. Index 1 is the same request code passed to the post
     * below. With no community posts yet, no "id" is sent and only limit=20 goes out. Before the
     * first home response is bound there is nothing to page on, and the footer just closes.
     */
    private void loadMoreCommunity() {
        if (homeData == null) {
            refreshLayout.finishLoadmore();
        } else if (!loadingFlags[1]) {
            HttpParams params = new HttpParams();
            if (homeData.getCommunity() != null && homeData.getCommunity().size() > 0) {
                params.put("id", homeData.getCommunity().get(homeData.getCommunity().size() - 1).getId());
            }
            params.put("limit", "20");
            params = NetworkClient.customSignRequestParamsEC(params);
            NetworkClient.postCustomFixedParams(app.apiUrls.homeMoreCommunity(), params, 1, this);
        }
    }

    private void loadHome(boolean cache) {
        // loadingFlags[0] matches the request code 0 passed to JsonCallback below, so a reload
        // asked for while one is in flight is dropped.
        if (!loadingFlags[0]) {
            if (!loaded) showStateLoading();
            HttpParams params = new HttpParams();
            params = NetworkClient.customSignRequestParamsEC(params);
            // Both cache modes share the key gethome and a lifetime of 60,000 ms (one minute). The
            // error handlers remove this key so that a failed load is not answered from the cache
            // next time.
            PostRequest request = NetworkClient.post(app.apiUrls.home()).params(params).cacheKey("gethome").cacheTime(60 * 1000);
            if (cache) {
                // Delivers any cached copy first and then the network result, so handleJson can
                // bind twice for one call. Broadcast reloads use this mode.
                request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
            } else {
                // Answers from a stored entry when there is one and goes to the network only
                // otherwise. The daily reload and the retry button use this mode.
                request.cacheMode(CacheMode.IF_NONE_CACHE_REQUEST);
            }
            request.execute(new JsonCallback(0, this));
        }
    }

    /**
     * Appends the ask_tid of an ask message's attachment to a per-user preference string, each id
     * wrapped in #. For example, stored #12# plus id 34 gives #12##34#. An id that repeats is
     * appended again, and a missing data object throws and is only logged.
     */
    private void saveAskedId(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            String askId = obj.optJSONObject("data").optString("ask_tid");
            String askedIds = preferences.getStringData("asked_ids_uid_" + app.userProfile.getUid(), "");
            askedIds += "#" + askId + "#";
            preferences.setStringData("asked_ids_uid_" + app.userProfile.getUid(), askedIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first call it builds every section adapter and fixes their order in the
     * DelegateAdapter. Later calls reuse those adapters and push the new lists through setData.
     */
    private void bindHomeData(String data) {
        homeData = com.alibaba.fastjson.JSONObject.parseObject(data, HomeData.class);
        if (adapters == null) {
            adapters = new LinkedList<>();

            bannerAdapter = new BannerAdapter(activity, homeData.getFocus());
            // With no article groups the article adapter starts with a null list; otherwise it
            // shows the first group's list. The tab adapter also receives the article adapter
            // itself.
            if (homeData.getArticle() != null && homeData.getArticle().size() > 0) {
                articleAdapter = new ArticleAdapter(activity, homeData.getArticle().get(0).getList());
            } else {
                articleAdapter = new ArticleAdapter(activity, null);
            }
            articleTabAdapter = new ArticleTabAdapter(this, articleAdapter, homeData.getArticle(), preferences.getStringData("pregnancy_flag", "mother"));
            firstEntranceAdapter = new EntranceAdapter(activity, 1);
            toolsAdapter = new MotherToolsAdapter(activity, homeData.getTools());
            secondEntranceAdapter = new EntranceAdapter(activity, 2);
            lectureAdapter = new HealthLectureAdapter(activity, homeData.getLecture());
            oldLectureAdapter = new OldLectureAdapter(activity, homeData.getLecture());
            thirdEntranceAdapter = new EntranceAdapter(activity, 3);
            communityAdapter = new BabyCommunityAdapter(activity, homeData.getCommunity());

            // Insertion order is the on-screen order from top to bottom: banner, article tabs,
            // articles, entrance 1, tools, entrance 2, lectures, old lectures, entrance 3,
            // community.
            adapters.add(bannerAdapter);
            adapters.add(articleTabAdapter);
            adapters.add(articleAdapter);
            adapters.add(firstEntranceAdapter);
            adapters.add(toolsAdapter);
            adapters.add(secondEntranceAdapter);
            adapters.add(lectureAdapter);
            adapters.add(oldLectureAdapter);
            adapters.add(thirdEntranceAdapter);
            adapters.add(communityAdapter);
            delegateAdapter = new DelegateAdapter(layoutManager);
            delegateAdapter.setAdapters(adapters);

            recyclerView.setAdapter(delegateAdapter);
        } else {
            // The three entrance adapters are built once and never rebound. When a new response
            // has no article groups, the article list keeps its previous contents.
            bannerAdapter.setBanners(homeData.getFocus());
            if (homeData.getArticle() != null && homeData.getArticle().size() > 0) {
                articleAdapter.setData(homeData.getArticle().get(0).getList());
            }
            articleTabAdapter.setData(homeData.getArticle(), preferences.getStringData("pregnancy_flag", "mother"));
            toolsAdapter.setData(homeData.getTools());
            lectureAdapter.setData(homeData.getLecture());
            oldLectureAdapter.setData(homeData.getLecture());
            communityAdapter.setData(homeData.getCommunity());
        }
        // Runs after every bind. onPause and onHiddenChanged stop the banner, and onResume starts
        // it again.
        bannerAdapter.start();
    }


    @Override
    public void doClickAction(int id) {
        super.doClickAction(id);
        switch (id) {
            case R.id.frag_tab_home_search_tv://搜索
                ActivityNavigator.toHomeSearch(activity);
                break;
            case R.id.frag_tab_home_message_iv://消息中心
                // When messaging is off, both login states lead to the login screen. When it is
                // on, opening the message center also resets the icon from the new-message image.
                if (app.isMessageEnabled) {
                    ActivityNavigator.toMessageCenter(activity);
                    messageIcon.setImageResource(R.drawable.ic_home_msg);
                } else {
                    if (app.isLoggedIn) {
                        ActivityNavigator.toLogin(getActivity(), true);
                    } else {//去登录
                        ActivityNavigator.toLogin(getActivity(), true);
                    }
                }
                break;


            // Retry button of the error state. It forces a cache-if-present-else-network load
            // without the cache-first pass.
            case R.id.view_neterror_tv_btn:
                loadHome(false);
                break;

            default:
                break;
        }
    }

    @Override
    public void handleBaseJsonException(int requestCode) {
        super.handleBaseJsonException(requestCode);
        // Only the home request changes the screen here. A failed load-more just closes its footer
        // through onAfter.
        if (requestCode == 0) {
            handleError();
            CacheManager.INSTANCE.remove("gethome");
        }
    }

    public void handleError() {
        if (!loaded)
            showStateError();
    }

    @Override
    public void handleJson(String data, int requestCode, boolean isCache) {
        super.handleJson(data, requestCode, isCache);
        // Cache and network deliveries both pass through here, and loaded becomes true after the
        // first of them.
        if (requestCode == 0) {
            bindHomeData(data);
            loaded = true;
        } else if (requestCode == 1) {
            // A page is inserted at an adapter position equal to the current homeData community
            // count. A null or empty page shows the all-loaded toast, and a null community list in
            // homeData drops the page.
            List<CommunityPost> communities = JSONArray.parseArray(data, CommunityPost.class);
            if (homeData.getCommunity() != null) {
                if (communities != null && communities.size() > 0) {
                    communityAdapter.addAll(homeData.getCommunity().size(), communities);
                } else {
                    showToast("已全部加载完毕");
                }
            }
        }
    }


    @Override
    public void handleNetErr(Call call, Response response, Exception e, int requestCode) {
        super.handleNetErr(call, response, e, requestCode);
        if (requestCode == 0) {
            handleError();
        }

    }

    @Override
    public void handleResult400(String result, int requestCode) {
        super.handleResult400(result, requestCode);
        if (requestCode == 0) {
            handleError();
            CacheManager.INSTANCE.remove("gethome");
        }
    }

    @Override
    public void onAfter(String data, Exception e, int requestCode) {
        super.onAfter(data, e, requestCode);
        // Runs after both success and failure, so the load-more footer is closed for every code 1
        // request.
        if (requestCode == 1)
            refreshLayout.finishLoadmore();
    }

    /**
     * Every broadcast, a login, a logout (whose sender has already ended the IM session through
     * BNApplication.logout) or a new life stage, reloads the home with cache first.
     */
    private BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadHome(true);
        }
    };

    /**
     * Only the four ext_pushdata sessions are handled and other messages are ignored. Any
     * exception, such as a null session id or attachment, stops the rest of the batch and is only
     * logged.
     */
    private Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            try {
                for (IMMessage message : messages) {
                    String sessionId = message.getSessionId();

                    if (sessionId.equals("ext_pushdata_comment") || sessionId.equals("ext_pushdata_praise")
                            || sessionId.equals("ext_pushdata_notice") || sessionId.equals("ext_pushdata_ask")) {
                        // With no open session, a full notification opens the message center and
                        // the icon shows new messages. With the same session or msglist open, only
                        // sound and vibration play. With any other session open, the full
                        // notification is sent again.
                        if (TextUtils.isEmpty(app.currentSessionId)) {
                            Intent in = new Intent();
                            in.setClass(activity, MessageCenterActivity.class);
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            new NotificationBuilder(getActivity())
                                    .setTitle(getString(R.string.app_name))
                                    .setContent("你有一条新消息")
                                    .setIntent(in)
                                    .send();
                            messageIcon.setImageResource(R.drawable.ic_home_msg_new);
                        } else if (app.currentSessionId.equals(sessionId) || app.currentSessionId.equals("msglist")) {
                            Logger.e("notify cur page.....");
                            new NotificationBuilder(getActivity()).sendOnlySoundAndVibrate();
                        } else if (!app.currentSessionId.equals(sessionId)) {
                            Intent in = new Intent();
                            in.setClass(activity, MessageCenterActivity.class);
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            new NotificationBuilder(getActivity())
                                    .setTitle(getString(R.string.app_name))
                                    .setContent("你有一条新消息")
                                    .setIntent(in)
                                    .send();
                            messageIcon.setImageResource(R.drawable.ic_home_msg_new);
                        }
                        // Ask messages record their ask id whichever notification branch ran.
                        if (sessionId.equals("ext_pushdata_ask")) {
                            saveAskedId(message.getAttachment().toJson(false));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * On a kick-out, other screens are closed and the tab is switched, then the dialog is shown.
     * The login ends (BNApplication.logout) before the logged-out broadcast, so its receivers
     * already see the logged-out state.
     */
    private Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode status) {
            Logger.i("User status changed to: " + status);
            if (status == StatusCode.KICKOUT) {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("jky_finishall"));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("intent_action_main_tab_changed"));
                new NotificationBuilder(activity.getApplicationContext()).sendOnlySoundAndVibrate();
                DialogHelper.showDialog(activity, "下线通知", "你已在其他客户端登录", "确定", null, null);
                app.logout();
                // This fragment's own loginStatusReceiver also receives this broadcast and reloads
                // the home cache-first.
                Intent intent = new Intent("intent_login_status_for_babynurse");
                intent.putExtra("key_login_status", false);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any unregistration error is swallowed, and the IM observers below are still removed.
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(loginStatusReceiver);
        } catch (Exception e) {
        }
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, false);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment does not pause it, so the banner is also stopped and started here.
        // The null checks cover calls made before the first bind.
        if (hidden) {
            if (bannerAdapter != null) bannerAdapter.stop();
        } else {
            if (bannerAdapter != null) bannerAdapter.start();
            if (lectureAdapter != null) lectureAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAdapter != null) bannerAdapter.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 24*60*60*1000 = 86,400,000 ms. With lastRefreshTime at 0 the first resume reloads, and
        // after that it reloads at most once a day, each time with IF_NONE_CACHE_REQUEST.
        if (System.currentTimeMillis() - lastRefreshTime > 24 * 60 * 60 * 1000L) {//如果超过一天
            loadHome(false);//刷新
            lastRefreshTime = System.currentTimeMillis();
        }
        if (bannerAdapter != null) bannerAdapter.start();
        if (lectureAdapter != null) lectureAdapter.notifyDataSetChanged();
    }
}
