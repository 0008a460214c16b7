/*
 * Adapts OkGo's AbsCallback to a ResponseCallback. The body is read as text in convertSuccess, and
 * each later event is forwarded with the request code given at construction. Every forward first
 * asks disableListener, so a listener that starts returning true partway through a request hears
 * nothing more, not even onAfter.
 */
package com.ixvivel.http.callback;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Hands the response body, as text, to a ResponseCallback together with the request code, so one
 * screen can tell its requests apart. Nothing is passed on while the listener is disabled.
 */
public class JsonCallback extends AbsCallback<String> {
    /**
     * The request code echoed back on every forward, so one ResponseCallback can serve several
     * requests and tell them apart.
     */
    private final int what;
    private final ResponseCallback callback;

    public JsonCallback(int what, ResponseCallback callback) {
        this.what = what;
        this.callback = callback;
    }

    @Override
    public String convertSuccess(Response response) throws Exception {
        // string() reads the whole body and closes it, so the body cannot be read a second time
        // after this.
        return response.body().string();
    }

    @Override
    public void onBefore(BaseRequest request) {
        if (!callback.disableListener()) {
            callback.onBefore(request, what);
        }
    }

    @Override
    public void onSuccess(String result, Call call, Response response) {
        if (!callback.disableListener()) {
            callback.onSuccess(result, what);
        }
    }

    @Override
    public void onCacheSuccess(String result, Call call) {
        if (!callback.disableListener()) {
            callback.onCacheSuccess(result, call, what);
        }
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        // Failures reach the listener as handleNetErr, not as a method named onError.
        if (!callback.disableListener()) {
            callback.handleNetErr(call, response, e, what);
        }
    }

    @Override
    public void onCacheError(Call call, Exception e) {
        if (!callback.disableListener()) {
            callback.onCacheError(call, e, what);
        }
    }

    @Override
    public void onAfter(String result, Exception e) {
        if (!callback.disableListener()) {
            callback.onAfter(result, e, what);
        }
    }

    @Override
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
        if (!callback.disableListener()) {
            callback.upProgress(currentSize, totalSize, progress, networkSpeed, what);
        }
    }
}
