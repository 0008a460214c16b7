/*
 * Lets the user pick a status (trying to conceive, pregnant, or having a baby) and stores it as
 * pregnancy_flag. On the first run a pick leads to the interest-tag screen; later, if logged in,
 * the choice is uploaded with tag 1. A successful upload copies the flag into the user profile,
 * broadcasts a change and finishes.
 */
package com.ixvivel.babynurse.ui.account;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.http.NetworkClient;

/**
 * 选择当前用户状态（备孕、怀孕、宝宝）
 */
public class UserTypeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in initData and cleared in onDestroy only when it still points to this instance, so an
     * older instance's destruction can't clear a newer one.
     */
    public static UserTypeActivity instance = null;

    private void uploadUserType() {
        // The upload is skipped while loadingFlags[1] is true.
        if (!loadingFlags[1]) {
            HttpParams params = new HttpParams();
            // "conceive" is the default when no flag has been saved.
            params.put("user_type", preferences.getStringData("pregnancy_flag", "conceive"));
            if(app.isLoggedIn){
                params.put("uid",app.userProfile.getUid());
            }  // 已登录
            // client_id is only added when a non-empty value has been stored.
            String clientId = preferences.getStringData("clientid","");
            if(!TextUtils.isEmpty(clientId)){
                params.put("client_id",clientId);
            }

            HttpParams fixed = NetworkClient.customSignRequestParamsEC(params);

            showLoading();
            NetworkClient.postCustomFixedParams(app.apiUrls.url_user_set_tags(), fixed, 1, this);
        }
    }
    @Override
    protected int getLayoutRes() {
        return R.layout.act_first_open_layout;
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initViews() {
        titleView.setTitle("宝宝护士");
    }

    @Override
    public void doClickAction(int actionId) {
        super.doClickAction(actionId);
        switch (actionId) {
            case R.id.act_first_open_rl_not_pregnancy:
                preferences.setStringData("pregnancy_flag", "conceive");
                break;
            case R.id.act_first_open_rl_pregnancy:
                preferences.setStringData("pregnancy_flag", "pregnancy");
                break;
            case R.id.act_first_open_rl_baby:
                preferences.setStringData("pregnancy_flag", "mother");
                break;
        }
        // When "isFirst" is missing it counts as true, so a first pick goes to the interest-tag
        // screen without uploading.
        if (preferences.getBooleanData("isFirst", true)) {
            ActivityNavigator.toInterestTag(this);
        }else{
            // When it isn't the first run and the user isn't logged in, only the preference is
            // saved and this screen stays open.
            if(app.isLoggedIn){
                uploadUserType();
            }
        }
    }

    @Override
    protected void initData() {
        instance = this;
        click(R.id.act_first_open_rl_not_pregnancy);
        click(R.id.act_first_open_rl_pregnancy);
        click(R.id.act_first_open_rl_baby);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void handleJson(String json, int type, boolean isCache) {
        super.handleJson(json, type, isCache);
        switch (type) {
            case 1:
                showToast("设置成功");
                // The profile takes the flag just saved by the click, or an empty string if none
                // is stored.
                app.userProfile.setUser_type(preferences.getStringData("pregnancy_flag",""));
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("receiver_user_type_change"));
                finish();
                break;
        }
    }
}
