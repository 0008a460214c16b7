package com.ixvivel.http.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Receives the results of one request, tagged with the request code ("what") given to
 * JsonCallback. All methods run on the main thread.
 */
public interface ResponseCallback {

    /**
     * While this returns true no further method is called, e.g. once the screen is finishing.
     */
    boolean disableListener();

    void onBefore(BaseRequest request, int what);

    /**
     * Called last, after success or failure. result is the body on success and null on failure.
     */
    void onAfter(String result, Exception e, int what);

    void onSuccess(String result, int what);

    void onCacheSuccess(String result, Call call, int what);

    void onCacheError(Call call, Exception e, int what);

    /**
     * response is set when the server answered with a non-2xx code, else it is null and e tells
     * what failed.
     */
    void handleNetErr(Call call, Response response, Exception e, int what);

    void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int what);
}
