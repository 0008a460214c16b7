package com.ixvivel.babynurse;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.igexin.sdk.PushManager;
import com.ixvivel.babynurse.config.ApiUrls;
import com.ixvivel.babynurse.model.AppConfig;
import com.ixvivel.babynurse.model.user.UserProfile;
import com.ixvivel.babynurse.service.ExclusiveGeTuiIntentService;
import com.ixvivel.babynurse.service.RefreshYunxinTokenService;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.jkyimage.loader.ImageLoader;
import com.ixvivel.libs.utils.AppUtils;
import com.ixvivel.libs.utils.Preferences;
import com.lzy.okgo.model.HttpParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds the state that screens and services share, and sets up the network
 * client and the image loaders.
 */
public class BNApplication extends Application {
    /** System property that names the API host; ApiUrls keeps its own default when it is unset. */
    public static final String API_HOST_PROPERTY = "babynurse.api_host";
    /**
     * System property that names the host of the IM services that the chat code names outright;
     * each place keeps its own host when it is unset.
     */
    public static final String IM_HOST_PROPERTY = "babynurse.im_host";

    public ApiUrls apiUrls = new ApiUrls();
    public AppConfig appConfig = new AppConfig();
    public UserProfile userProfile;
    public boolean isLoggedIn;
    public boolean isMessageEnabled;
    public String currentSessionId;
    public String uuid;
    public boolean isForeground;
    public boolean isRunning;
    public boolean isMainActivityRunning;
    public ImageLoader imageLoader;
    public DisplayImageOptions avatarOptions;

    private int startedActivities;
    private int createdActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        String host = System.getProperty(API_HOST_PROPERTY);
        if (!TextUtils.isEmpty(host)) {
            apiUrls.setHost(host);
        }
        uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        HttpParams commonParams = new HttpParams();
        commonParams.put("version", AppUtils.getCurrentVersionName(this));
        commonParams.put("uuid", uuid);
        NetworkClient.getInstance().init(this)
                .setAppkeyandAppsecret("YOUR_APP_KEY", "YOUR_APP_SECRET")
                .addCommonParams(commonParams);

        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .init(ImageLoaderConfiguration.createDefault(this));
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_avatar_loading)
                .showImageForEmptyUri(R.drawable.ic_avatar_loading)
                .showImageOnFail(R.drawable.ic_avatar_loading)
                .cacheInMemory(true).cacheOnDisk(true).build();
        imageLoader = ImageLoader.getInstance(this);
        Fresco.initialize(this);
        PushManager.getInstance().initialize(this, ExclusiveGeTuiIntentService.class);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                isRunning = ++createdActivities > 0;
            }

            public void onActivityStarted(Activity activity) {
                isForeground = ++startedActivities > 0;
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
                isForeground = --startedActivities > 0;
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
                isRunning = --createdActivities > 0;
            }
        });
    }

    /**
     * Ends the login: the login flag, the profile, the "uid" common param, the saved login and the
     * IM session. The caller then sends the logged-out broadcast.
     */
    public void logout() {
        isLoggedIn = false;
        userProfile = new UserProfile();
        NetworkClient.getInstance().getCommonParams().remove("uid");
        Preferences.make(this).setBooleanData("isLogin2.0", false);
        isMessageEnabled = false;
        NIMClient.getService(AuthService.class).logout();
    }

    /**
     * Logs in to the IM client with the profile's account and token. A refused token fetches a
     * new one, and RefreshYunxinTokenService then logs in again.
     */
    public void yunxinImLogin() {
        if (userProfile == null) {
            return;
        }
        LoginInfo info = new LoginInfo("app" + userProfile.getZys_uid(), userProfile.getImtoken());
        NIMClient.getService(AuthService.class).login(info).setCallback(new RequestCallback<LoginInfo>() {
            public void onSuccess(LoginInfo result) {
                isMessageEnabled = true;
            }

            public void onFailed(int code) {
                isMessageEnabled = false;
                if (code == 302) { // the IM client's code for a wrong token
                    startService(new Intent(BNApplication.this, RefreshYunxinTokenService.class));
                }
            }

            public void onException(Throwable exception) {
                isMessageEnabled = false;
            }
        });
    }
}
