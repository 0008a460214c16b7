/*
 * Shows a two-pane picker: categories on the left and, on the right, the circles of the checked
 * category. One request (type 0) fetches every category together with its child circles. After
 * that, clicking a category refills the circle list from memory without a new request. Joining a
 * circle sends request type 1; its reply marks that row as joined and sets RESULT_OK for the
 * caller. A local login broadcast, registered in initParams and unregistered in onDestroy, reloads
 * the categories after a login.
 */
package com.ixvivel.babynurse.ui.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.circle.CircleAdapter;
import com.ixvivel.babynurse.circle.CircleTypeAdapter;
import com.ixvivel.babynurse.circle.OnCircleActionListener;
import com.ixvivel.babynurse.base.HttpResultHelper;
import com.ixvivel.babynurse.model.PagedResult;
import com.ixvivel.babynurse.forum.ForumCategory;
import com.ixvivel.babynurse.forum.ForumGroup;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.http.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class AllCircleActivity extends BaseActivity {

    private ListView typeListView;
    /**
     * Backs typeAdapter, so it is cleared and refilled in place and never replaced.
     */
    private List<ForumCategory> circleTypes;
    private CircleTypeAdapter typeAdapter;

    private ListView circleListView;
    /**
     * Backs circleAdapter and holds the children of the checked category. It is changed in place
     * only, so the adapter keeps seeing the same list.
     */
    private List<ForumGroup> circles;
    private CircleAdapter circleAdapter;
    /**
     * Row tapped for joining. The join reply reads it back to mark that row as joined.
     */
    private int joinPosition;

    /**
     * Index into circleTypes, starting at 0. A reload keeps it, so the same category stays checked
     * after the list is refreshed, unless the reload has fewer categories.
     */
    private int selectedType;//选中的类型

    /**
     * Set once any category reply has been parsed and never cleared. After that, load failures
     * keep the lists on screen instead of switching to the error state.
     */
    private boolean typesLoaded;

    @Override
    protected int getLayoutRes() {
        return R.layout.act_all_circle_layout;
    }

    @Override
    protected void initParams() {
        circleTypes = new ArrayList<>();
        circles = new ArrayList<>();

        selectedType = 0;

        // Pairs with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter("intent_login_status_for_babynurse"));
    }

    @Override
    protected void initViews() {
        titleView.setTitle("全部圈子").addLeftImg();
    }

    @Override
    public void doClickAction(int actionID) {
        super.doClickAction(actionID);
        switch (actionID) {
            // The retry button of the network-error state repeats the category load.
            case R.id.view_neterror_tv_btn:
                showStateLoading();
                loadAllCircles();
                break;
        }
    }

    @Override
    protected void initData() {
        typeListView = findViewById(R.id.act_all_circle_lv_type);
        circleListView = findViewById(R.id.act_all_circle_lv_list);

        typeAdapter = new CircleTypeAdapter(this, circleTypes);
        circleAdapter = new CircleAdapter(this, circles, 2);

        typeListView.setAdapter(typeAdapter);
        circleListView.setAdapter(circleAdapter);

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tapping the category that is already checked does nothing, so there is no redraw
                // or list reset.
                if (position != selectedType) {
                    //切换类型
                    checkType(position);

                    //显示该类型下的圈子
                    showCirclesOfType(position);

                    //设置当前选中类型
                    selectedType = position;
                }
            }
        });

        circleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //打开圈子详情
                ActivityNavigator.toCircleDetail(AllCircleActivity.this, circles.get(position));
            }
        });

        circleAdapter.setOnActionListener(new OnCircleActionListener() {
            @Override
            public void onJoinCircle(int position) {
                joinPosition = position;
                joinCircle(circles.get(position).getId());
            }
        });

        loadAllCircles();
    }

    /**
     * An empty list results when the category has null children.
     */
    private void showCirclesOfType(int position) {
        circles.clear();
        if (circleTypes.get(position).getChildren() != null) {
            circles.addAll(circleTypes.get(position).getChildren());
        }
        circleAdapter.notifyDataSetChanged();
    }

    private void checkType(int position) {
        // Leaves exactly one category checked. For example, position 2 of 4 gives false, false,
        // true, false.
        for (int i = 0, size = circleTypes.size(); i < size; i++) {
            if (i == position) {
                circleTypes.get(i).setCheck(true);
            } else {
                circleTypes.get(i).setCheck(false);
            }
        }

        typeAdapter.notifyDataSetChanged();
    }

    private void showErrorIfNoTypes(int requestType) {
        // Only the category load can bring up the error state. A failed join leaves the page as it
        // is.
        if (requestType == 0 && !typesLoaded) {
            showStateError();
        }
    }

    @Override
    public void handleBaseJsonException(int requestType) {
        super.handleBaseJsonException(requestType);
        showErrorIfNoTypes(requestType);
    }

    @Override
    public void handleJson(String json, int requestType, boolean fromCache) {
        if (requestType == 0) {
            typesLoaded = true;

            PagedResult<ForumCategory> typeData = JSONObject.parseObject(json, new TypeReference<PagedResult<ForumCategory>>() {
            });

            // An empty or missing list still clears the categories and their circles, so both
            // lists become empty.
            circleTypes.clear();
            // Both lists are cleared together, so no stale circle from an older category stays on
            // screen.
            circles.clear();

            if (typeData.getList() != null) {
                circleTypes.addAll(typeData.getList());
            }

            if (!circleTypes.isEmpty()) {
                // A reload with fewer categories than the checked index checks the first again.
                if (selectedType >= circleTypes.size()) {
                    selectedType = 0;
                }
                // Only the kept index is set to checked; the other parsed categories keep the
                // check values they arrived with.
                circleTypes.get(selectedType).setCheck(true);
                if (circleTypes.get(selectedType).getChildren() != null) {
                    circles.addAll(circleTypes.get(selectedType).getChildren());
                }
            }

            typeAdapter.notifyDataSetChanged();
            circleAdapter.notifyDataSetChanged();
        } else if (requestType == 1) {
            //加入圈子成功
            setResult(RESULT_OK, new Intent());
            circles.get(joinPosition).setJoin("Y");
            circleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e,
                             int requestType) {
        super.handleNetErr(call, response, e, requestType);
        showErrorIfNoTypes(requestType);
    }

    @Override
    public void handleResult400(String msg, int requestType) {
        super.handleResult400(msg, requestType);
        showErrorIfNoTypes(requestType);
    }

    @Override
    public void onSuccess(String successMsg, int requestType) {
        // A null response skips the toast. The toast appears only for a join reply with code 200.
        BaseResponse response = HttpResultHelper.success(successMsg, requestType, this, false);
        if (response != null) {
            if (requestType == 1 && response.getCode() == 200) {
                //加入成功
                showToast(response.getMsg());
            }
        }
    }

    /**
     * 加入圈子
     */
    private void joinCircle(int circleId) {
        // A logged-out user is sent to login and no request is made. A later login broadcast
        // reloads the list.
        if (!app.isLoggedIn) {
            ActivityNavigator.toLogin(this, false);
        } else if (!loadingFlags[1]) {
            showLoading();
            HttpParams params = new HttpParams();
            params.put("type_id", circleId);
            // type_id is added before the params go through the signing call, and the object that
            // call returns is what gets posted.
            params = NetworkClient.customSignRequestParamsEC(params);
            NetworkClient.postCustomFixedParams(app.apiUrls.url_join_circle(), params, 1, this);
        }
    }

    /**
     * 加载全部圈子
     */
    private void loadAllCircles() {
        // Flag 0 matches request type 0, so a retry, a login reload and the first load cannot
        // overlap.
        if (!loadingFlags[0]) {
            showStateLoading();
            HttpParams params = new HttpParams();
            params = NetworkClient.customSignRequestParamsEC(params);
            NetworkClient.getCustomFixedParams(app.apiUrls.url_all_circle(), params, 0, this);
        }
    }

    /**
     * 登录状态广播接收者
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as logged out, so no reload happens.
            boolean isLogin = intent.getBooleanExtra("key_login_status", false);
            if (isLogin) {
                loadAllCircles();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Any exception from unregistering is swallowed, so it cannot interrupt destruction.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        } catch (Exception e) {
        }
    }
}
