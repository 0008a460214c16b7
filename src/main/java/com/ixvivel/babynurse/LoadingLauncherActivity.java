package com.ixvivel.babynurse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvivel.babynurse.service.AutoLoginService;
import com.ixvivel.babynurse.service.CheckNewVersionService;
import com.ixvivel.babynurse.service.CommonSettingService;
import com.ixvivel.babynurse.ui.MainActivity;

/**
 * The launcher: starts the start-up services (common settings, version check, auto-login), then
 * opens MainActivity and hands on the extras type, msg and link that push notifications give it.
 */
public class LoadingLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, CommonSettingService.class));
        startService(new Intent(this, CheckNewVersionService.class));
        startService(new Intent(this, AutoLoginService.class));
        Intent launch = getIntent();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("type", launch.getIntExtra("type", 0));
        intent.putExtra("msg", launch.getStringExtra("msg"));
        intent.putExtra("link", launch.getStringExtra("link"));
        startActivity(intent);
        finish();
    }
}
