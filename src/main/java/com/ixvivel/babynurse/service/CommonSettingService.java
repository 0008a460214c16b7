/*
 * Fetches the shared app configuration from the server on each start, keeps it in the application
 * object and preferences, and switches the API host to the one it names. requestCommonSetting
 * posts signed device details, the callback applies a code-200 reply, and onAfter stops the
 * service.
 */
package com.ixvivel.babynurse.service;

import android.content.Intent;
import android.os.IBinder;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.model.AppConfig;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.http.callback.ResponseCallback;
import com.ixvivel.http.model.BaseResponse;
import com.ixvivel.libs.utils.DeviceInfo;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.utils.Preferences;

/**
 * 获取公共配置的服务
 */
public class CommonSettingService extends BaseService {


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.e("开启获取公共配置服务");
        // Each start sends a fresh request, even if an earlier one is still pending.
        requestCommonSetting();
        return super.onStartCommand(intent, flags, startId);
    }

    private void requestCommonSetting(){
        HttpParams params = new HttpParams();
        try {
            params.put("model", DeviceInfo.getInstance(this).model + "");
            params.put("osversion", DeviceInfo.getInstance(this).osVersion + "");
            params.put("sdkversion", DeviceInfo.getInstance(this).sdkVersion + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        params = NetworkClient.customSignRequestParamsEC(params);
        NetworkClient.postCustomFixedParams(app.apiUrls.url_common_setting(),params,0,callback);
    }

    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public boolean disableListener() {
            return false;
        }

        @Override
        public void onBefore(com.lzy.okgo.request.BaseRequest request, int flag) {}

        @Override
        public void onAfter( String result,Exception error,int flag) {
            // The service is stopped here rather than in onSuccess or handleNetErr, so neither
            // outcome handler needs its own stop.
            stopSelf();
        }

        @Override
        public void onSuccess( String response,int flag) {
            try {
                BaseResponse baseResponse = JSONObject.parseObject(response, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    app.appConfig = JSONObject.parseObject(baseResponse.getData(), AppConfig.class);
                    // The raw data string is saved as it arrived, so it can later be parsed again
                    // into the same AppConfig.
                    Preferences.make(getApplicationContext()).setStringData("common_setting_datas", baseResponse.getData());
                    // The host changes last, so a parse failure above leaves the old host in
                    // place.
                    app.apiUrls.setHost(app.appConfig.getApi_url());
                }
            } catch (Exception e) {
                // Any error thrown above is only printed, and the request's result is dropped.
                e.printStackTrace();
            }
        }

        @Override
        public void onCacheSuccess(String result,Call call, int flag) {}

        @Override
        public void onCacheError(Call call, Exception error, int flag) {}

        @Override
        public void handleNetErr(Call call, Response response, Exception error,int flag) {
            // A network error leaves the current config and host untouched.
            Logger.e("http","获取公共配置网络加载错误");
        }

        @Override
        public void upProgress(long curLength, long total_length, float progress, long networkSpeed, int flag) {}
    };
}
