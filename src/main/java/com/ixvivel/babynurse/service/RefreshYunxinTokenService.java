/*
 * Fetches a fresh IM token for the logged-in user and runs the IM login again with it. Each start
 * checks app.isLoggedIn, then requestImToken sends a GET with the user's uid and nickname. The
 * callback stores the token and starts the IM login on success, or retries on failure. requesting
 * and retryCount are shared by the start path and the callback, and they allow one request at a
 * time and at most two retries.
 */
package com.ixvivel.babynurse.service;

import android.content.Intent;
import android.os.IBinder;

import okhttp3.Response;
import okhttp3.Call;

import com.ixvivel.babynurse.BNApplication;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.http.callback.ResponseCallback;
import com.ixvivel.http.model.BaseResponse;
import com.ixvivel.babynurse.base.HttpResultHelper;
import com.ixvivel.libs.utils.Logger;

/**
 * 刷新云信token并重新登录云信的服务
 */
public class RefreshYunxinTokenService extends BaseService {
    /**
     * Set before a request and cleared in both outcome handlers, so a start that arrives while a
     * request is pending sends nothing new.
     */
    private boolean requesting;
    /**
     * Failures at counts 0 and 1 retry and a failure at count 2 stops the service, so one run
     * sends at most three requests in a row.
     */
    private int retryCount;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Logger.e("RefreshYunxinTokenService 云信重新登录");
        // A logged-out user gets no request, and the service stops at once.
        if(!app.isLoggedIn) {
            stopSelf();
        } else {
            requestImToken();
        }
    }

    private void requestImToken() {
        if(!requesting) {
            requesting = true;
            HttpParams params = new HttpParams();
            params.put("uid",app.userProfile.getZys_uid());
            params.put("name",app.userProfile.getNickname());
            // The host is read from the system property named by BNApplication.IM_HOST_PROPERTY,
            // with the fixed fallback used when that property is unset.
            NetworkClient.get(System.getProperty(BNApplication.IM_HOST_PROPERTY, "https://api.example") + "/v8/im/user_token/", params, 0, callback);
        }
    }

    protected ResponseCallback callback = new ResponseCallback() {
        @Override
        public boolean disableListener() {
            return false;
        }

        @Override
        public void onBefore(BaseRequest request, int flag) {
        }

        @Override
        public void onAfter( String result,Exception error,int flag) {
        }

        @Override
        public void onSuccess( String response, int flag) {
            requesting = false;
            BaseResponse baseResponse = HttpResultHelper.success(response, flag, null, true);
            // On 200 the data string becomes the new IM token and the IM login runs again before
            // the service stops. An empty or unreadable body is retried like any other code.
            if (baseResponse != null && baseResponse.getCode() == 200) {
                app.userProfile.setImtoken(baseResponse.getData());
                app.yunxinImLogin();
                stopSelf();
            } else {
                if (retryCount < 2) {
                    retryCount++;
                    requestImToken();
                } else {
                    stopSelf();
                }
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
            // Clearing requesting first lets the retry below pass the guard in requestImToken.
            requesting = false;
            if (retryCount < 2) {
                retryCount++;
                requestImToken();
            } else {
                stopSelf();
            }
        }

        @Override
        public void upProgress(long curLength, long total_length, float progress, long networkSpeed, int flag) {
        }
    };
}
