/*
 * Hosts the app's bottom-tab screen. A FragmentNavigator swaps fragments in the container and
 * BottomNavigatorView mirrors the selection, both driven through showTab. The first tab comes from
 * the "tabPosition" extra, and a "type" extra can open a message dialog or a web page at launch.
 * Other screens switch tabs with the local broadcast "intent_action_main_tab_changed". A switch
 * that arrives while the activity is not resumed is held in pendingTabPosition and applied in
 * onPostResume, so no fragment transaction runs after state has been saved. Two back presses
 * within one second broadcast "jky_finishall" and finish.
 */
package com.ixvivel.babynurse.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.ixvivel.dialog.DialogHelper;
import com.ixvivel.babynurse.BaseFragmentActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.views.fragmentnavigaor.BottomNavigatorView;
import com.ixvivel.babynurse.views.fragmentnavigaor.FragmentAdapter;
import com.ixvivel.babynurse.views.fragmentnavigaor.FragmentNavigator;
import com.ixvivel.libs.photos.PhotoUtils;
import com.ixvivel.libs.views.supertoast.SuperToast;

public class MainActivity extends BaseFragmentActivity implements BottomNavigatorView.OnBottomNavigatorViewItemClickListener {
    private BottomNavigatorView bottomNavigatorView;
    private FragmentNavigator fragmentNavigator;
    /**
     * Starts at 0, so the first back press is always more than 1000 ms later and only shows the
     * hint.
     */
    private long lastBackPressTime;
    /**
     * True from onPostResume until onPause; decides whether a tab broadcast is applied now or
     * deferred.
     */
    private boolean resumed;
    /**
     * -1 means nothing is pending; only the latest deferred tab is kept.
     */
    private int pendingTabPosition = -1;

    @Override
    protected int getLayoutResId() {
        // The layout is set directly in onCreate, so these base-class hooks are left empty.
        return 0;
    }

    @Override
    protected void initTitleView() {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's ACTION_DOWN is consumed here; key-up events and other keys go to
        // super. For example, presses at 10,000 and 10,600 ms (600 ms apart) exit, while presses
        // at 10,000 and 11,200 ms show the hint again and move the timestamp.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            long backPressTime = System.currentTimeMillis();
            if (backPressTime - lastBackPressTime > 1000) {// 延迟超过1秒，提示再按一次退出应用
                showToast("再按一次退出程序");
                lastBackPressTime = backPressTime;
            } else {// 两次按键在短时间内
                SuperToast.cancelAllSuperToasts();
                exitApp();
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    public void onBottomNavigatorViewItemClick(int position, View itemView) {
        showTab(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_main_layout);
        // A flag on the base class's app object, cleared again in onDestroy.
        app.isMainActivityRunning = true;
        fragmentNavigator = new FragmentNavigator(getSupportFragmentManager(), new FragmentAdapter(),
                R.id.act_main_layout_container);
        // The default is set before the navigator's onCreate receives savedInstanceState.
        fragmentNavigator.setDefaultPosition(getIntent().getIntExtra("tabPosition", 0));
        fragmentNavigator.onCreate(savedInstanceState);

        bottomNavigatorView = findViewById(R.id.act_main_layout_bottomNavigatorView);
        if (bottomNavigatorView != null) {
            bottomNavigatorView.setOnBottomNavigatorViewItemClickListener(this);
        }

        showTab(fragmentNavigator.getCurrentPosition());

        // Type 1 shows a dialog, with a view button that opens the link when a link exists and a
        // plain message otherwise. Type 2 opens the link directly, and other positive values do
        // nothing.
        int type = getIntent().getIntExtra("type", 0);
        if (type > 0){
            final String msg = getIntent().getStringExtra("msg");
            final String link = getIntent().getStringExtra("link");
            if (type == 1){
                if (!TextUtils.isEmpty(link)){
                    DialogHelper.showDialog(this, msg, "查看", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the confirm button id opens the link; other clicks do nothing
                            // here.
                            switch (v.getId()) {
                                case R.id.dialog_prompt_btn_ok:
                                    ActivityNavigator.toAppWeb(MainActivity.this, link, null);
                                    break;
                            }
                        }
                    });
                } else {
                    DialogHelper.showDialog(this, msg);
                }
            } else if (type == 2){
                ActivityNavigator.toAppWeb(this, link, null);
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(tabChangeReceiver, new IntentFilter("intent_action_main_tab_changed"));
    }

    @Override
    protected void onFinishAllReceived(Intent intent) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The mall tab starts its picture requests (PhotoUtils' REQUEST_CAMERA to REQUEST_CUT) with this activity.
        if (requestCode >= PhotoUtils.REQUEST_CAMERA && requestCode <= PhotoUtils.REQUEST_CUT) {
            getSupportFragmentManager().findFragmentByTag("tab_mall").onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.isMainActivityRunning = false;
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(tabChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        resumed = true;
        if (pendingTabPosition != -1) {// 没处理
            showTab(pendingTabPosition);
            pendingTabPosition = -1;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets the navigator write its state into the bundle that onCreate later passes back to
        // it.
        fragmentNavigator.onSaveInstanceState(outState);
    }

    /**
     * 显示指定的Tab
     */
    private void showTab(int tabPos) {
        // The fragment is switched first, then the bottom bar highlight is moved to the same
        // position.
        fragmentNavigator.showFragment(tabPos);

        bottomNavigatorView.select(tabPos);
    }

    private void deferTab(int tabPos) {
        pendingTabPosition = tabPos;
    }

    private void exitApp() {
        // Every receiver of "jky_finishall" reacts before this activity finishes; UpdateService,
        // for example, pauses its download and stops.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("jky_finishall"));
        finish();
    }

    private BroadcastReceiver tabChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "tab_pos" selects tab 0.
            int tabPos = intent.getIntExtra("tab_pos", 0);
            if (resumed) {
                showTab(tabPos);
            } else {
                deferTab(tabPos);
            }
        }
    };
}
