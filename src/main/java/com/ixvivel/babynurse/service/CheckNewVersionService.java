/*
 * Asks the server for the newest app version when the service is created, and opens an update
 * dialog if that version is newer than the installed one. checkVersion posts signed device
 * details. The callback parses the reply, saves the time of the check, and then either shows the
 * dialog or does nothing. The paths in the success and network-error handlers end in stopSelf, so
 * the service lives for a single check.
 */
package com.ixvivel.babynurse.service;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.IBinder;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.model.VersionInfo;
import com.ixvivel.babynurse.ui.UpdateDialogActivity;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.http.callback.ResponseCallback;
import com.ixvivel.http.model.BaseResponse;
import com.ixvivel.libs.utils.AppUtils;
import com.ixvivel.libs.utils.DeviceInfo;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.utils.Preferences;

import java.util.List;

/**
 * 功能：检查版本的服务
 */
public class CheckNewVersionService extends BaseService {
    private final String tag = "CheckNewVersionService";

    /**
     * Filled only from a code-200 reply; null here means no usable version arrived.
     */
    private VersionInfo versionInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // Checking from onCreate rather than onStartCommand means further starts while the service
        // is alive send no new request.
        checkVersion();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(tag, "stopCheckVersionService");
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * 检查版本
     */
    private void checkVersion() {
        HttpParams params = new HttpParams();
        // If reading device details throws, the request still goes out with whichever parameters
        // were already added.
        try {
            params.put("model", DeviceInfo.getInstance(this).model + "");
            params.put("osversion", DeviceInfo.getInstance(this).osVersion + "");
            params.put("sdkversion", DeviceInfo.getInstance(this).sdkVersion + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        params = NetworkClient.customSignRequestParamsEC(params);
        NetworkClient.postCustomFixedParams(app.apiUrls.url_check_version(), params, 0, callback);
    }

    private ResponseCallback callback = new ResponseCallback() {
        @Override
        public boolean disableListener() {
            return false;
        }

        @Override
        public void onBefore(com.lzy.okgo.request.BaseRequest request, int flag) {
        }

        @Override
        public void onAfter( String result,Exception error,int flag) {
        }

        @Override
        public void onSuccess( String response,int flag) {
            Logger.i(tag, "check version json = " + response);
            BaseResponse baseResponse;
            try {
                // A reply that is not valid JSON stops the service without recording a check time.
                baseResponse = JSONObject.parseObject(response, BaseResponse.class);
            } catch (JSONException e) {
                stopSelf();
                return;
            }

            try {
                // A code other than 200, or data that is missing, has no version or fails to parse,
                // ends the service before the check time is saved.
                if (baseResponse.getCode() == 200) {
                    versionInfo = JSONObject.parseObject(baseResponse.getData(), VersionInfo.class);
                }
                // 没有获取到合法数据则返回
                if (versionInfo == null || versionInfo.getVersion() == null) {
                    stopSelf();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
                return;
            }

            // 记录检查更新的时间
            Preferences.make(getApplicationContext()).setLongData("lastUpdateTime",
                    System.currentTimeMillis());
            // The check time is saved before the comparison, so it is recorded whether or not a
            // newer version exists.
            String currentVersionName = AppUtils.getCurrentVersionName(getApplicationContext());
            Logger.d(tag, "current version name: " + currentVersionName);
            Logger.d(tag, "newest version name: " + versionInfo.getVersion());
            // isNewer gets the server version first and the installed version second; an equal or
            // older server version takes the else branch and only stops.
            if (AppUtils.isNewer(versionInfo.getVersion(), currentVersionName)) {
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // Integer.MAX_VALUE asks for all running services, so UpdateService is found
                // wherever it sits in the list.
                List<ActivityManager.RunningServiceInfo> list = am
                        .getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo info : list) {
                    // When UpdateService is already running, no dialog is shown and the service
                    // stops.
                    if ("com.ixvivel.babynurse.service.UpdateService".equals(info.service
                            .getClassName())) {
                        stopSelf();
                        return;
                    }
                }
                Intent intent = new Intent(getApplicationContext(),
                        UpdateDialogActivity.class);
                intent.putExtra("version", versionInfo);
                // NEW_TASK is needed because the activity is started from a service context, not
                // from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();
            } else {
                stopSelf();
            }

        }


        @Override
        public void onCacheSuccess(String result,Call call, int flag) {
        }

        @Override
        public void onCacheError(Call call, Exception error, int flag) {

        }

        @Override
        public void handleNetErr(Call call, Response response, Exception error,int flag) {
            // A network error ends the service with no check time saved.
            stopSelf();
        }

        @Override
        public void upProgress(long curLength, long total_length, float progress,
                               long networkSpeed, int flag) {
        }
    };
}
