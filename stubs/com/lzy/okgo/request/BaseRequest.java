// Stand-in for OkGo 2.x BaseRequest: builds the okhttp3 request, handles the cache modes and
// delivers results to the callback on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheManager;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.utils.OkLogger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Setters return the concrete request type so calls can be chained. A cache mode other than
 * NO_CACHE works only together with a cache key; only 2xx bodies that convert without error are
 * stored.
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {
    protected final String url;
    protected final HttpParams params = new HttpParams();
    private Object tag;
    private String cacheKey;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1;
    private long readTimeOut;

    public BaseRequest(String url) {
        this.url = url;
    }

    /** Adds the given params to this request's; null adds nothing. */
    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    /** Requests with this tag are cancelled by OkGo.cancelTag(tag). */
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    /** How long in ms a stored body stays usable; negative (the default) means forever. */
    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return (R) this;
    }

    /** Read timeout in ms for this request only. */
    public R readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return (R) this;
    }

    /** Method, URL and body of the request. */
    protected abstract Request.Builder generateRequest(AbsCallback<?> callback, Handler delivery);

    public <T> void execute(final AbsCallback<T> callback) {
        OkGo okGo = OkGo.getInstance();
        final Handler delivery = okGo.getDelivery();
        callback.onBefore(this);

        final Call call;
        try {
            Request.Builder builder = generateRequest(callback, delivery);
            HttpHeaders commonHeaders = okGo.getCommonHeaders();
            if (commonHeaders != null) {
                for (Map.Entry<String, String> e : commonHeaders.headersMap.entrySet()) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
            builder.tag(tag);
            OkHttpClient client = okGo.getOkHttpClient();
            if (readTimeOut > 0) {
                client = client.newBuilder().readTimeout(readTimeOut, TimeUnit.MILLISECONDS).build();
            }
            call = client.newCall(builder.build());
        } catch (final Exception e) {
            delivery.post(() -> {
                callback.onError(null, null, e);
                callback.onAfter(null, e);
            });
            return;
        }

        // Unlike OkGo, which falls back to a cache key built from the URL and its query params,
        // this stub reads and writes the cache only when cacheKey was set.
        final boolean useCache = cacheMode != CacheMode.NO_CACHE && cacheKey != null;
        if (useCache) {
            CacheManager.Entry entry = null;
            T cached = null;
            Exception cacheError = null;
            try {
                entry = CacheManager.INSTANCE.get(cacheKey, cacheTime);
                if (entry != null) {
                    cached = callback.convertSuccess(cachedResponse(call.request(), entry));
                }
            } catch (Exception e) {
                cacheError = e;
            }
            final T cachedResult = cached;
            final Exception error = cacheError;
            if (error != null) {
                post(delivery, call, () -> callback.onCacheError(call, error));
            } else if (entry != null) {
                post(delivery, call, () -> callback.onCacheSuccess(cachedResult, call));
                if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) {
                    post(delivery, call, () -> callback.onAfter(cachedResult, null));
                    return;
                }
            }
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // Unlike OkGo, which retries a timed-out call up to its retry count, this stub
                // reports every failure at once through onError.
                OkLogger.e(e);
                postError(delivery, callback, call, null, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    postError(delivery, callback, call, response, new IOException("HTTP " + response.code()));
                    return;
                }
                final T result;
                final Response delivered;
                try {
                    if (useCache) {
                        MediaType type = response.body().contentType();
                        byte[] bytes = response.body().bytes();
                        delivered = response.newBuilder().body(ResponseBody.create(type, bytes)).build();
                        result = callback.convertSuccess(delivered);
                        try {
                            CacheManager.INSTANCE.put(cacheKey, type == null ? null : type.toString(), bytes);
                        } catch (IOException e) {
                            OkLogger.e(e);
                        }
                    } else {
                        delivered = response;
                        result = callback.convertSuccess(response);
                    }
                } catch (Exception e) {
                    OkLogger.e(e);
                    response.close();
                    postError(delivery, callback, call, null, e);
                    return;
                }
                response.close();
                post(delivery, call, () -> {
                    callback.onSuccess(result, call, delivered);
                    callback.onAfter(result, null);
                });
            }
        });
    }

    private static <T> void postError(Handler delivery, final AbsCallback<T> callback, final Call call,
                                      final Response response, final Exception e) {
        post(delivery, call, () -> {
            callback.onError(call, response, e);
            callback.onAfter(null, e);
        });
    }

    /** Runs on the main thread unless the call has been cancelled by then. */
    private static void post(Handler delivery, final Call call, final Runnable action) {
        delivery.post(() -> {
            if (!call.isCanceled()) {
                action.run();
            }
        });
    }

    private static Response cachedResponse(Request request, CacheManager.Entry entry) {
        MediaType type = entry.contentType.isEmpty() ? null : MediaType.parse(entry.contentType);
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("OK")
                .body(ResponseBody.create(type, entry.body))
                .build();
    }
}
