/*
 * Shows the profile tab: a header that switches between a not-logged-in label and the user's
 * avatar, nickname and life-stage label, plus rows that open account pages. initView looks up the
 * views, makes this fragment the listener for every row, draws the header once and registers for
 * login-status broadcasts. onResume and the receiver redraw the header from app state, and
 * onDestroy unregisters.
 */
package com.ixvivel.babynurse.ui.tabfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.babynurse.BaseFragment;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.jkyimage.JImageView;

/**
 * 个人中心
 */
public class IFragment extends BaseFragment {

    RelativeLayout topLayout;
    RelativeLayout consultationLayout;
    RelativeLayout orderLayout;
    RelativeLayout feedbackLayout;
    RelativeLayout postLayout;
    RelativeLayout commentLayout;
    RelativeLayout collectionLayout;
    RelativeLayout toolLayout;
    RelativeLayout couponLayout;
    RelativeLayout settingLayout;
    //用户信息显示
    TextView noLoginText;
    LinearLayout userInfoLayout;
    JImageView avatarView;
    TextView usernameText;
    TextView userTypeText;

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_tab_i;
    }

    @Override
    protected void initTitleView() {
        titleView.setTitle("我的");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        topLayout = find(R.id.frag_tab_i_rl_top);
        consultationLayout = find(R.id.frag_tab_i_rl_consultation);
        feedbackLayout = find(R.id.frag_tab_i_rl_feedback);
        postLayout = find(R.id.frag_tab_i_rl_post);
        collectionLayout = find(R.id.frag_tab_i_rl_collection);
        orderLayout = find(R.id.frag_tab_i_rl_order);
        commentLayout = find(R.id.frag_tab_i_rl_comment);
        toolLayout = find(R.id.frag_tab_i_rl_tool);
        couponLayout = find(R.id.frag_tab_i_rl_coupon);
        settingLayout = find(R.id.frag_tab_i_rl_setting);
        noLoginText = find(R.id.frag_tab_i_tv_no_login);
        userInfoLayout = find(R.id.frag_tab_i_ll_userinfo);
        usernameText = find(R.id.frag_tab_i_tv_username);
        userTypeText = find(R.id.frag_tab_i_tv_user_type);
        avatarView = find(R.id.frag_tab_i_jv_avatar);
        // The fragment itself is the listener for all ten rows, and the clicked view's id is
        // handled in doClickAction.
        topLayout.setOnClickListener(this);
        consultationLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        postLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        toolLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        //默认刷新用户数据
        refreshUserInfo();
        //注册用户信息广播
        IntentFilter filter = new IntentFilter();
        // Only the login-status action is registered, so a life-stage change made elsewhere
        // appears through the refresh in onResume.
        filter.addAction("intent_login_status_for_babynurse");
        LocalBroadcastManager.getInstance(activity).registerReceiver(userChangeReceiver, filter);
    }

    @Override
    public void doClickAction(int viewId) {
        super.doClickAction(viewId);
        switch (viewId) {
            // Consultation, order, posts, comments and collection open their page only when logged
            // in and go to login otherwise. Tools, feedback and settings open either way.
            case R.id.frag_tab_i_rl_top://登录
                if (app.isLoggedIn)
                    ActivityNavigator.toPersonalDataSetting(activity);
                else
                    ActivityNavigator.toLogin(activity, false);
                break;
            case R.id.frag_tab_i_rl_consultation://我的咨询: the 咨询 tab lists the user's questions
                // Switches the main screen's tab through a broadcast with tab_pos 1 instead of
                // starting an activity.
                if (app.isLoggedIn)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(
                            new Intent("intent_action_main_tab_changed").putExtra("tab_pos", 1));
                else
                    ActivityNavigator.toLogin(activity, false);
                break;
            case R.id.frag_tab_i_rl_order://我的订单
                // Opens the order URL in the in-app web page under that title.
                if (app.isLoggedIn)
                    ActivityNavigator.toAppWeb(activity, app.apiUrls.url_my_order(), "我的订单");
                else
                    ActivityNavigator.toLogin(activity, false);
                break;
            case R.id.frag_tab_i_rl_post: //我的帖子
                if (app.isLoggedIn)
                    ActivityNavigator.toMyPosts(activity);
                else
                    ActivityNavigator.toLogin(activity, false);
                break;
            case R.id.frag_tab_i_rl_comment: //我的评论
                if (app.isLoggedIn)
                    ActivityNavigator.toMyComment(activity);
                else
                    ActivityNavigator.toLogin(activity, false);
                break;
            case R.id.frag_tab_i_rl_collection: //我的收藏
                if (app.isLoggedIn)
                    ActivityNavigator.toMyCollection(activity);
                else
                    ActivityNavigator.toLogin(activity, false);
                break;
            case R.id.frag_tab_i_rl_tool: //孕育工具
                // Opens without a login check, like feedback and settings below.
                ActivityNavigator.toAppWeb(activity, app.apiUrls.url_my_tools(), "孕育工具");
                break;
            case R.id.frag_tab_i_rl_feedback://用户反馈
                ActivityNavigator.toFeedback(activity);
                break;
            case R.id.frag_tab_i_rl_setting://设置
                ActivityNavigator.toSystemSetting(activity);
                break;
        }
    }

    /**
     * Reads app.isLoggedIn and app.userProfile directly. A user_type other than mother, conceive or
     * pregnancy leaves the type label with its previous text.
     */
    private void refreshUserInfo() {
        if (app.isLoggedIn) {
            noLoginText.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.VISIBLE);
            //显示用户信息
            avatarView.display(app.userProfile.getAvatar());
            // Appending an empty string turns a null nickname into the text null instead of
            // throwing.
            usernameText.setText(app.userProfile.getNickname() + "");
            if ("mother".equals(app.userProfile.getUser_type())) {
                userTypeText.setText("我是宝妈");
            } else if ("conceive".equals(app.userProfile.getUser_type())) {
                userTypeText.setText("我在备孕");
            } else if ("pregnancy".equals(app.userProfile.getUser_type())) {
                userTypeText.setText("我怀孕了");
            }
        } else {
            // The logged-out branch hides userInfoLayout and passes null to the avatar view, but
            // leaves the name and type texts unchanged.
            noLoginText.setVisibility(View.VISIBLE);
            userInfoLayout.setVisibility(View.GONE);
            avatarView.display(null);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering is swallowed so destroy still completes.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(userChangeReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every return, so profile edits made on other screens show up without a
        // broadcast.
        refreshUserInfo();
    }

    /**
     * 用户信息更新广播
     */
    private BroadcastReceiver userChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every login-status broadcast, logged in or out, triggers the same full redraw; the
            // key_login_status extra is not read.
            refreshUserInfo();
        }
    };


}
