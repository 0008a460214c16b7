// Stand-in for OkGo 2.x AbsCallback: what a request reports back, always on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Order: onBefore (on the thread that calls execute), then for cached modes onCacheSuccess or
 * onCacheError, then onSuccess or onError, and last onAfter. A cancelled call reports nothing
 * more.
 */
public abstract class AbsCallback<T> {

    public void onBefore(BaseRequest request) {
    }

    /** Turns the response into the result; runs on a worker thread (main thread for a cached body). */
    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    public void onCacheSuccess(T t, Call call) {
    }

    /** response is set for a non-2xx answer and null when the call or the conversion failed. */
    public void onError(Call call, Response response, Exception e) {
    }

    public void onCacheError(Call call, Exception e) {
    }

    public void onAfter(T t, Exception e) {
    }

    /** Upload progress of a multipart body; progress runs from 0 to 1, speed is bytes per second. */
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
