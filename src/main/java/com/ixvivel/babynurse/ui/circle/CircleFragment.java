/*
 * Shows two lists of circles: the user's own circles and recommended circles. Each list is loaded
 * over the network as a request type (0 mine, 1 recommended), and the user can act on a row as a
 * request type (2 join, 3 stick to top, 4 exit). handleJson refills the shared backing lists and
 * notifies the adapters. After a successful action it reloads whichever lists the action changes.
 * A local login-status broadcast and the all-circles screen's result also trigger reloads, and the
 * error state appears only while neither list has loaded.
 */
package com.ixvivel.babynurse.ui.circle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseFragment;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.circle.CircleAdapter;
import com.ixvivel.babynurse.circle.OnCircleActionListener;
import com.ixvivel.babynurse.base.HttpResultHelper;
import com.ixvivel.babynurse.model.PagedResult;
import com.ixvivel.babynurse.forum.ForumGroup;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.http.model.BaseResponse;
import com.ixvivel.libs.views.NOScrollListView;

import java.util.ArrayList;
import java.util.List;

public class CircleFragment extends BaseFragment {
    private NOScrollListView myCircleListView, recommendCircleListView;
    private LinearLayout recommendCircleLayout;
    private View footerView;

    private CircleAdapter myCircleAdapter, recommendCircleAdapter;

    /**
     * The adapters are built on these lists, and handlers mutate them in place before calling
     * notifyDataSetChanged on the matching adapter.
     */
    private List<ForumGroup> myCircles, recommendCircles;

    /**
     * 界面是否已加载过数据
     */
    private boolean hasLoaded;

    /**
     * 当前点击的圈子位置
     */
    private int clickedPosition;

    /**
     * On logout, my circles are emptied locally because loadMyCircle sends nothing while logged
     * out, so the old rows would otherwise stay. Recommended circles are reloaded in both cases.
     */
    private BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("key_login_status", false)) {
                loadMyCircle();
                loadRecommendCircle();
            } else {
                myCircles.clear();
                myCircleAdapter.notifyDataSetChanged();
                loadRecommendCircle();
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_circle_layout;
    }

    @Override
    protected boolean isTitleHidden() {
        return true;
    }

    @Override
    protected boolean isManualPageTracking() {
        return true;
    }

    @Override
    protected void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_login_status_for_babynurse");
        // Registered for the fragment's lifetime and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(activity).registerReceiver(loginStatusReceiver, filter);

        // These lists must exist before initView hands them to the two adapters.
        myCircles = new ArrayList<>();
        recommendCircles = new ArrayList<>();
    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void initView() {
        myCircleListView = find(R.id.frag_circle_lv_my_circle);
        recommendCircleListView = find(R.id.frag_circle_lv_recommend_circle);
        recommendCircleLayout = find(R.id.frag_circle_ll_recommend_circle);
        // The footer sits below my circles and opens the all-circles screen instead of acting as a
        // circle row.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_my_circle_footer, null);
        myCircleListView.addFooterView(footerView);

        myCircleAdapter = new CircleAdapter(getActivity(), myCircles, 1);
        recommendCircleAdapter = new CircleAdapter(getActivity(), recommendCircles, 2);
        myCircleListView.setAdapter(myCircleAdapter);
        recommendCircleListView.setAdapter(recommendCircleAdapter);

        // My-circle rows raise exit and stick-top actions, and each looks up the circle id by
        // position in myCircles.
        myCircleAdapter.setOnActionListener(new OnCircleActionListener() {
            @Override
            public void onExitCircle(int position) {
                clickedPosition = position;
                exitCircle(myCircles.get(position).getId());
            }

            @Override
            public void onStickTopCircle(int position) {
                clickedPosition = position;
                stickTopCircle(myCircles.get(position).getId());
            }
        });

        // Recommended rows raise only the join action, with the id taken from recommendCircles.
        recommendCircleAdapter.setOnActionListener(new OnCircleActionListener() {
            @Override
            public void onJoinCircle(int position) {
                clickedPosition = position;
                joinCircle(recommendCircles.get(position).getId());
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 100 is matched in onActivityResult to reload my circles when that
                // screen returns RESULT_OK.
                ActivityNavigator.toAllCircle(CircleFragment.this, 100);
            }
        });

        myCircleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ActivityNavigator.toCircleDetail(activity, myCircles.get(position));
            }
        });

        recommendCircleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ActivityNavigator.toCircleDetail(activity, recommendCircles.get(position));
            }
        });

        // Both loads start at once, and the loading state stays until handleJson or an error
        // handler changes it.
        loadMyCircle();
        loadRecommendCircle();

        showStateLoading();
    }

    /**
     * Request type 0 is skipped while logged out or while loadingFlags[0] is set. With
     * FIRST_CACHE_THEN_REQUEST, handleJson can run for the cached copy and again for the network
     * reply.
     */
    private void loadMyCircle() {
        if (app.isLoggedIn && !loadingFlags[0])
        {
            HttpParams httpParams = new HttpParams();
            httpParams = NetworkClient.customSignRequestParamsEC(httpParams);
            NetworkClient.getCustomFixedParams(app.apiUrls.url_my_circle(), httpParams, 0, CacheMode.FIRST_CACHE_THEN_REQUEST, "get_my_circle", this);
        }
    }

    /**
     * Request type 1 needs no login, so guests still see recommendations.
     */
    private void loadRecommendCircle() {
        if (!loadingFlags[1])
        {
            HttpParams httpParams = new HttpParams();
            httpParams = NetworkClient.customSignRequestParamsEC(httpParams);
            NetworkClient.getCustomFixedParams(app.apiUrls.url_recommend_circle(), httpParams, 1, CacheMode.FIRST_CACHE_THEN_REQUEST, "get_recommend_circle", this);
        }
    }

    /**
     * Request type 4 posts the circle id as type_id. A success reloads both lists because the
     * circle leaves mine and may reappear as a recommendation.
     */
    private void exitCircle(int id) {
        if (!loadingFlags[4]) {
            showLoading();

            HttpParams httpParams = new HttpParams();
            httpParams.put("type_id", id);
            httpParams = NetworkClient.customSignRequestParamsEC(httpParams);
            NetworkClient.postCustomFixedParams(app.apiUrls.url_circle_exit(), httpParams, 4, this);
        }
    }

    /**
     * Request type 3 posts the circle id as type_id. A success reloads only my circles, since only
     * their order changes.
     */
    private void stickTopCircle(int id) {
        if (!loadingFlags[3]) {
            showLoading();

            HttpParams httpParams = new HttpParams();
            httpParams.put("type_id", id);
            httpParams = NetworkClient.customSignRequestParamsEC(httpParams);
            NetworkClient.postCustomFixedParams(app.apiUrls.url_top_circle(), httpParams, 3, this);
        }
    }

    /**
     * A guest is sent to the login screen and no request is sent. Request type 2 then posts the id
     * as type_id.
     */
    private void joinCircle(int id) {
        if (!app.isLoggedIn) {
            ActivityNavigator.toLogin(activity, false);
            return;
        }
        if (!loadingFlags[2]) {
            showLoading();

            HttpParams httpParams = new HttpParams();
            httpParams.put("type_id", id);
            httpParams = NetworkClient.customSignRequestParamsEC(httpParams);
            NetworkClient.postCustomFixedParams(app.apiUrls.url_join_circle(), httpParams, 2, this);
        }
    }

    @Override
    public void doClickAction(int resourceId) {
        super.doClickAction(resourceId);
        switch (resourceId) {
            // The retry button of the error view restarts both loads and shows the loading state
            // again.
            case R.id.view_neterror_tv_btn:
                showStateLoading();
                loadMyCircle();
                loadRecommendCircle();
                break;
            default:
                break;
        }
    }

    /**
     * Types 0 and 1 carry list data, while types 2 to 4 are action replies that only trigger
     * reloads.
     */
    @Override
    public void handleJson(String result, int requestType, boolean fromCache) {
        if (requestType == 0) {
            // Shared by both list types, so one successful list is enough to suppress the error
            // state later.
            hasLoaded = true;

            PagedResult<ForumGroup> myCircleResult = JSONObject.parseObject(result, new TypeReference<PagedResult<ForumGroup>>() {
            });
            myCircleListView.setFocusable(false);
            // Clearing before adding makes the cached reply and the network reply each replace the
            // list rather than append to it.
            myCircles.clear();
            if (myCircleResult.getList() != null) {
                myCircles.addAll(myCircleResult.getList());
            }
            myCircleAdapter.notifyDataSetChanged();
        } else if (requestType == 1) {
            hasLoaded = true;

            PagedResult<ForumGroup> recommendCircleResult = JSONObject.parseObject(result, new TypeReference<PagedResult<ForumGroup>>() {
            });
            recommendCircleListView.setFocusable(false);
            recommendCircles.clear();
            // The whole recommended section is hidden when the reply has no circles, whether the
            // list is null or empty.
            if (recommendCircleResult.getList() != null && !recommendCircleResult.getList().isEmpty()) {
                recommendCircleLayout.setVisibility(View.VISIBLE);
                recommendCircles.addAll(recommendCircleResult.getList());
            } else {
                recommendCircleLayout.setVisibility(View.GONE);
            }
            recommendCircleAdapter.notifyDataSetChanged();
        } else if (requestType == 2) {
            loadMyCircle();
            loadRecommendCircle();
        } else if (requestType == 3) {
            loadMyCircle();
        } else if (requestType == 4) {
            loadMyCircle();
            loadRecommendCircle();
        }
    }

    /**
     * 当请求数据出错且还未有界面数据时，显示请求错误状态
     */
    private void showErrorIfNoData(int requestType) {
        // Only list loads can show the error state. For example, if the recommended list already
        // arrived and then my-circle load fails, hasLoaded is true and the loaded content stays.
        if ((requestType == 0 || requestType == 1)
                && !hasLoaded) {
            showStateError();
        }
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception error, int requestType) {
        super.handleNetErr(call, response, error, requestType);
        showErrorIfNoData(requestType);
    }

    @Override
    public void handleBaseJsonException(int requestType) {
        super.handleBaseJsonException(requestType);
        showErrorIfNoData(requestType);
    }

    @Override
    public void handleResult400(String result, int requestType) {
        super.handleResult400(result, requestType);
        showErrorIfNoData(requestType);
    }

    @Override
    public void onSuccess(String result, int requestType) {
        // For action types 2 to 4, a reply with code 200 shows the server's message as a toast.
        // List loads show no toast here.
        BaseResponse rp = HttpResultHelper.success(result, requestType, this, false);
        if (rp != null && (requestType == 2 || requestType == 3 || requestType == 4)) {
            if (rp.getCode() == 200) {
                showToast(rp.getMsg());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            loadMyCircle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Any exception thrown while unregistering is ignored so destruction continues.
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(loginStatusReceiver);
        } catch (Exception e) {

        }
    }
}
