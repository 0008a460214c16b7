package com.ixvivel.babynurse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.model.user.UserProfile;
import com.ixvivel.babynurse.service.AutoLoginService;
import com.ixvivel.babynurse.service.CheckNewVersionService;
import com.ixvivel.babynurse.service.CommonSettingService;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.ui.MainActivity;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.libs.utils.Preferences;

/**
 * The launcher: starts the start-up services (common settings, version check) and restores a
 * saved login ("isLogin2.0", the profile under "userInfo", IM login, then auto-login to refresh
 * it). A first run opens the first-open screen; later runs open MainActivity and hand on the
 * extras type, msg and link that push notifications give it.
 */
public class LoadingLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, CommonSettingService.class));
        startService(new Intent(this, CheckNewVersionService.class));
        Preferences preferences = Preferences.make(this);
        if (preferences.getBooleanData("isLogin2.0", false)) {
            BNApplication app = (BNApplication) getApplication();
            app.userProfile = JSONObject.parseObject(preferences.getStringData("userInfo", "{}"), UserProfile.class);
            app.isLoggedIn = true;
            NetworkClient.getInstance().getCommonParams().put("uid", app.userProfile.getUid());
            app.yunxinImLogin();
            startService(new Intent(this, AutoLoginService.class));
        }
        if (preferences.getBooleanData("isFirst", true)) {
            ActivityNavigator.toUserType(this);
            finish();
            return;
        }
        Intent launch = getIntent();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("type", launch.getIntExtra("type", 0));
        intent.putExtra("msg", launch.getStringExtra("msg"));
        intent.putExtra("link", launch.getStringExtra("link"));
        startActivity(intent);
        finish();
    }
}
