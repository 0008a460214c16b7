/*
 * Settings screen with three persisted switches (notification, sound and vibration), links to the
 * about and terms web pages, and a manual version check. initParams reads the switch values from
 * preferences, initData shows them, and onStateChange writes each change back under its own key. A
 * version check is skipped while the update download service is running. Otherwise checkVersion
 * posts the current version and device details, and handleJson either opens the update dialog or
 * reports that this is the latest version.
 */
package com.ixvivel.babynurse.ui.personal;

import android.app.ActivityManager;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.http.callback.JsonCallback;
import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.model.VersionInfo;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.ui.UpdateDialogActivity;
import com.ixvivel.babynurse.views.customswitch.CustomSwitch;
import com.ixvivel.libs.utils.DeviceInfo;
import com.ixvivel.libs.utils.AppUtils;

import java.util.List;

/**
 * 系统设置
 *
 */
public class SystemSettingActivity extends BaseActivity implements CustomSwitch.OnStateChangeListener {

    /**
     * Reminder options, visible only while notifications are switched on.
     */
    private LinearLayout layoutReminder;        // 提醒
    private CustomSwitch swNotify;              // 通知开关
    private CustomSwitch swSound;               // 声音开关
    private CustomSwitch swShake;               // 震动开关
    private TextView tvVersionName;             // 当前版本
    private boolean isOpenNotify;               // 是否显示通知
    private boolean isOpenSound;                // 是否开启声音
    private boolean isOpenVibrate;              // 是否开启震动
    /**
     * Installed version name; it is sent with the version check and shown as "v" followed by this
     * text.
     */
    private String versionNo;

    private VersionInfo versionInfo = null;

    //设置提醒的显示
    private void setIsRemind(boolean isRemind) {
        if (isRemind) {
            layoutReminder.setVisibility(View.VISIBLE);
        } else {
            layoutReminder.setVisibility(View.GONE);
        }
    }

    private void initSwitch() {
        //设置开关背景颜色
        swNotify.setOpenBackgroundColor(getResources().getColor(R.color.colorTitle));
        swShake.setOpenBackgroundColor(getResources().getColor(R.color.colorTitle));
        swSound.setOpenBackgroundColor(getResources().getColor(R.color.colorTitle));
        swNotify.setCloseBackgroundColor(getResources().getColor(R.color.color_gray_d7d7d7));
        swShake.setCloseBackgroundColor(getResources().getColor(R.color.color_gray_d7d7d7));
        swSound.setCloseBackgroundColor(getResources().getColor(R.color.color_gray_d7d7d7));

        // Initial states are set before the listeners are attached, so restoring them cannot reach
        // onStateChange and rewrite preferences.
        swNotify.setState(isOpenNotify);
        swSound.setState(isOpenSound);
        swShake.setState(isOpenVibrate);
        swNotify.setOnStateChangeListener(this);
        swSound.setOnStateChangeListener(this);
        swShake.setOnStateChangeListener(this);
    }

    /**
     * 检查版本更新
     */
    private void checkVersion() {

        showLoading();
        // The flag is raised before sending, so further taps send nothing while it stays set.
        if (!loadingFlags[0]) {
            loadingFlags[0] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("app", "zys_apk");
            params.put("version", versionNo);
            params.put("uuid",app.uuid);
            params.put("app","zys_apk");

            // Device details are optional: if reading them throws, the stack trace is printed and
            // the request is still sent without the fields not yet added. A null value is sent as
            // the text "null" because of the string concatenation.
            try{
                params.put("model","" + DeviceInfo.getInstance(SystemSettingActivity.this).model);
                params.put("osversion","" + DeviceInfo.getInstance(SystemSettingActivity.this).osVersion);
                params.put("sdkversion",""+ DeviceInfo.getInstance(SystemSettingActivity.this).sdkVersion);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Parameters are signed only after every field is in place; the answer comes back to
            // handleJson as type 0.
            params = NetworkClient.customSignRequestParamsEC(params);
            NetworkClient.post(app.apiUrls.url_check_version())
                    .params(params)
                    .execute(new JsonCallback(0, SystemSettingActivity.this));
        }

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.act_system_setting_layout;
    }

    @Override
    protected void initParams() {
        // String.valueOf turns a null version name into "null" instead of failing.
        versionNo = String.valueOf(AppUtils.getCurrentVersionName(app));
        // All three settings default to on when nothing has been stored yet.
        isOpenNotify = preferences.getBooleanData("settingNotify", true);
        isOpenSound = preferences.getBooleanData("settingSound", true);
        isOpenVibrate = preferences.getBooleanData("settingVibrate", true);
    }

    @Override
    protected void initViews() {
        titleView.setTitle("设置").addLeftImg();
    }

    @Override
    public void doClickAction(int viewId) {
        super.doClickAction(viewId);
        switch (viewId){
            case R.id.act_system_setting_rl_version_check:
                // 更新服务正在下载时不再检查版本
                boolean isRun=false;
                ActivityManager myManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
                for (int i = 0; i < runningService.size(); i++) {
                    if(runningService.get(i).service.getClassName().equals("com.ixvivel.babynurse.service.UpdateService")){
                        isRun=true;
                        break;
                    }
                }
                if(isRun) {
                    showToast("正在下载新版本");
                    break;
                }
                checkVersion();
                break;
            case R.id.act_system_setting_tv_about_us:
                ActivityNavigator.toAppWeb(SystemSettingActivity.this,app.apiUrls.url_about_us(),"关于我们");
                break;
            case R.id.act_system_setting_tv_service_terms:
                ActivityNavigator.toAppWeb(SystemSettingActivity.this,app.apiUrls.web_clause(),"服务条款");
                break;
        }
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initData() {
        click(R.id.act_system_setting_rl_version_check);
        click(R.id.act_system_setting_tv_about_us);
        click(R.id.act_system_setting_tv_service_terms);
        layoutReminder = find(R.id.act_system_setting_ll_reminder);
        swNotify = find(R.id.act_system_setting_csw_notify);
        swSound = find(R.id.act_system_setting_csw_sound);
        swShake = find(R.id.act_system_setting_csw_shake);
        tvVersionName = find(R.id.act_system_setting_tv_version_name);

        // Depends on initParams having filled the flags first, because the reminder visibility and
        // the switch states are taken from them.
        setIsRemind(isOpenNotify);
        initSwitch();
        tvVersionName.setText("v" + versionNo);
    }

    @Override
    public void handleJson(String json, int type, boolean isFromCache) {
        super.handleJson(json, type, isFromCache);
        if(type == 0){
            // The time of the last answered check is stored before parsing, so it is recorded
            // whether or not an update is offered.
            preferences.setLongData("lastUpdateTime",System.currentTimeMillis());
            versionInfo = JSONObject.parseObject(json, VersionInfo.class);
            // An answer without a version offers no update.
            if(versionInfo != null && versionInfo.getVersion() != null && AppUtils.isNewer(versionInfo.getVersion(), versionNo)){
                // FLAG_ACTIVITY_NEW_TASK is added because the activity is started from the
                // application context rather than from this activity; the parsed VersionInfo is
                // passed as an extra.
                Intent intent=new Intent(getApplicationContext(),UpdateDialogActivity.class);
                intent.putExtra("version",versionInfo);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }else {
                // Otherwise the label is reset to the installed version and the user is told it is
                // up to date.
                tvVersionName.setText("v" + versionNo);
                showToast("当前是最新版本");
            }
        }
    }

    @Override
    public void onStateChange(CustomSwitch view, boolean isOpen) {
        // Each switch updates its field and its own preference key at once, so a change is kept
        // without a separate save. Only the notify switch also shows or hides the reminder rows.
        switch (view.getId()) {
            case R.id.act_system_setting_csw_notify:       //开关
                isOpenNotify = isOpen;
                setIsRemind(isOpenNotify);
                preferences.setBooleanData("settingNotify", isOpenNotify);
                break;

            case R.id.act_system_setting_csw_sound:                   //开关
                isOpenSound = isOpen;
                preferences.setBooleanData("settingSound", isOpenSound);
                break;
            case R.id.act_system_setting_csw_shake:                    //开关
                isOpenVibrate = isOpen;
                preferences.setBooleanData("settingVibrate", isOpenVibrate);
                break;
        }
    }
}
