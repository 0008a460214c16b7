/*
 * Wraps the OkGo HTTP library behind a lazily created singleton for setup, plus static helpers for
 * requests. Setup calls configure shared OkGo state or static fields, and they should run before
 * any request, because the signing helpers read commonParams, appKey and appSecret at call time.
 * The get and post helpers that sign call customSignRequestParams with type 1 on the caller's
 * params, then send them with a JsonCallback that carries the request code. The CustomFixedParams
 * variants and download send params unchanged.
 */
package com.ixvivel.http;

import android.app.Application;

import com.lzy.okgo.callback.FileCallback;
import com.ixvivel.http.callback.JsonCallback;
import com.ixvivel.http.callback.ResponseCallback;
import com.ixvivel.http.interceptor.HttpLoggingInterceptor;
import com.ixvivel.http.util.SignUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import okhttp3.Interceptor;

public class NetworkClient {
	/**
	 * Static set that all instances share, null until the first addCommonParams call, and merged
	 * into the params on every signing call.
	 */
	private static HttpParams commonParams;
	/**
	 * Null until setAppkeyandAppsecret is called; passed to SignUtils on each signing call.
	 */
	private static String appKey;
	private static String appSecret;

	private OkGo okGo;

	private NetworkClient() {
		okGo = OkGo.getInstance();
	}

	/**
	 * The holder class is initialised on the first getInstance call, so the client is created once
	 * and only when first needed.
	 */
	private static class InstanceHolder {
		private static NetworkClient instance = new NetworkClient();
	}

	public static NetworkClient getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * OkGo needs the Application before requests are sent, so call this once at startup.
	 */
	public NetworkClient init(Application app) {
		OkGo.init(app);
		return this;
	}

	public void cancelAll() {
		okGo.cancelAll();
	}

	public void cancelTag(Object tag) {
		okGo.cancelTag(tag);
	}

	public NetworkClient addInterceptor(Interceptor interceptor) {
		okGo.addInterceptor(interceptor);
		return this;
	}

	/**
	 * Each call adds another logging interceptor to the client builder.
	 */
	public NetworkClient debug(String tag, HttpLoggingInterceptor.Level level, boolean showResponse) {
		HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(tag);
		interceptor.setPrintLevel(level);
		okGo.getOkHttpClientBuilder()
			.addInterceptor(interceptor);
		OkLogger.debug(showResponse);
		return this;
	}

	/**
	 * With showResponse false nothing is configured; with true, full bodies are logged at the BODY
	 * level.
	 */
	public NetworkClient debug(String tag, boolean showResponse) {
		if (showResponse) {
			debug(tag, HttpLoggingInterceptor.Level.BODY, true);
		}
		return this;
	}

	public NetworkClient addCommonHeader(HttpHeaders commonHeaders) {
		if (commonHeaders != null) {
			okGo.addCommonHeaders(commonHeaders);
		}
		return this;
	}

	/**
	 * Successive calls accumulate into the one static set.
	 */
	public NetworkClient addCommonParams(HttpParams commonParams) {
		if (this.commonParams == null) {
			this.commonParams = new HttpParams();
		}
		this.commonParams.put(commonParams);
		return this;
	}

	public HttpHeaders getCommonHeader() {
		return okGo.getCommonHeaders();
	}

	public HttpParams getCommonParams() {
		return commonParams;
	}

	public NetworkClient setAppkeyandAppsecret(String fkey, String fSecret) {
		appKey = fkey;
		appSecret = fSecret;
		return this;
	}

	public OkGo getOkgo() {
		return okGo;
	}

	/**
	 * Adds rstr (current time in milliseconds) and retype 2, merges the common params, signs
	 * everything present with getSignature2, and adds fkey only after signing, so fkey is not
	 * covered by the signature. A null argument yields a new object, which only the return value
	 * carries.
	 */
	public static HttpParams customSignRequestParams(HttpParams httpParams) {
		if (httpParams == null) {
			httpParams = new HttpParams();
		}
		httpParams.put("rstr", System.currentTimeMillis() + "");
		httpParams.put("retype", "2");
		if (null != commonParams) {
			httpParams.put(commonParams);//加入全局参数
		}
		httpParams.put("sign", SignUtils.getSignature2(appKey, appSecret, httpParams));
		httpParams.put("fkey", appKey);
		return httpParams;
	}

	/**
	 * @param type 1 使用 getSignature 签名;
	 * 2 使用 getSignature2 签名，fkey 为共用的固定值;
	 * 3 使用 getSignature2 签名，fkey 为已设置的 appKey;
	 * 5 使用固定的 key 和 secret 签名
	 */
	public static HttpParams customSignRequestParams(HttpParams httpParams, int type) {
		// No rstr or retype is added here. For any type other than 1, 2, 3 or 5, only the common
		// params are merged and no signature is added.
		if (httpParams == null) {
			httpParams = new HttpParams();
		}
		if (null != commonParams) {
			httpParams.put(commonParams);//加入全局参数
		}
		if (type == 1) {
			// Type 1 adds no fkey.
			httpParams.put("sign", SignUtils.getSignature(appKey, appSecret, httpParams));
		} else if (type == 2) {
			httpParams.put("sign", SignUtils.getSignature2(appKey, appSecret, httpParams));
			httpParams.put("fkey", "YOUR_SHARED_FKEY");
		} else if (type == 3) {
			httpParams.put("sign", SignUtils.getSignature2(appKey, appSecret, httpParams));
			httpParams.put("fkey", appKey);
		} else if (type == 5) {
			// Type 5 ignores the configured key and secret and uses these fixed literals instead.
			String fixedKey = "YOUR_APP_KEY";
			String fixedSecret = "YOUR_APP_SECRET";
			httpParams.put("sign", SignUtils.getSignature2(fixedKey, fixedSecret, httpParams));
			httpParams.put("fkey", fixedKey);
		}
		return httpParams;
	}

	public static HttpParams customSignRequestParamsEC(HttpParams httpParams) {
		// The params must be non-null. rstr and retype are added before signing, so the type-3
		// signature covers them; the params are changed in place, so the ignored return value
		// loses nothing.
		httpParams.put("rstr", System.currentTimeMillis() + "");
		httpParams.put("retype", "2");
		customSignRequestParams(httpParams, 3);
		return httpParams;
	}

	public static GetRequest get(String url) {
		return new GetRequest(url);
	}

	public static void get(String url, HttpParams params, int requestCode, ResponseCallback callback) {
		// Signing changes the caller's object, so it gains the sign entry and the common params.
		customSignRequestParams(params, 1);
		get(url).params(params)
			.execute(new JsonCallback(requestCode, callback));
	}

	/**
	 * The tag lets cancelTag drop this request.
	 */
	public static void get(String url, HttpParams params, int requestCode, ResponseCallback callback, Object tag) {
		customSignRequestParams(params, 1);
		get(url).params(params)
			.tag(tag)
			.execute(new JsonCallback(requestCode, callback));
	}

	public static void get(String url, HttpParams params, int requestCode, CacheMode cacheMode, String cacheKey, ResponseCallback callback) {
		customSignRequestParams(params, 1);
		get(url).params(params)
			.cacheMode(cacheMode)
			.cacheKey(cacheKey)
			.execute(new JsonCallback(requestCode, callback));
	}

	/**
	 * Sends the params exactly as given, with no common params and no signature.
	 */
	public static void getCustomFixedParams(String url, HttpParams params, int requestCode, ResponseCallback callback) {
		get(url).params(params)
			.execute(new JsonCallback(requestCode, callback));
	}

	public static void getCustomFixedParams(String url, HttpParams params, int requestCode, CacheMode cacheMode, String cacheKey, ResponseCallback callback) {
		get(url).params(params)
			.cacheMode(cacheMode)
			.cacheKey(cacheKey)
			.execute(new JsonCallback(requestCode, callback));
	}

	public static PostRequest post(String url) {
		return new PostRequest(url);
	}

	public static void post(String url, HttpParams params, int requestCode, ResponseCallback callback) {
		customSignRequestParams(params, 1);
		post(url).params(params)
			.execute(new JsonCallback(requestCode, callback));
	}

	public static void post(String url, HttpParams params, int requestCode, ResponseCallback callback, Object tag) {
		customSignRequestParams(params, 1);
		post(url).params(params)
			.tag(tag)
			.execute(new JsonCallback(requestCode, callback));
	}

	public static void post(String url, HttpParams params, int requestCode, CacheMode cacheMode, String cacheKey, ResponseCallback callback) {
		customSignRequestParams(params, 1);
		post(url).params(params)
			.cacheMode(cacheMode)
			.cacheKey(cacheKey)
			.execute(new JsonCallback(requestCode, callback));
	}

	public static void postCustomFixedParams(String url, HttpParams params, int requestCode, ResponseCallback callback) {
		post(url).params(params)
			.execute(new JsonCallback(requestCode, callback));
	}

	public static void postCustomFixedParams(String url, HttpParams params, int requestCode, ResponseCallback callback, Object tag) {
		post(url).params(params)
			.tag(tag)
			.execute(new JsonCallback(requestCode, callback));
	}

	public static void postCustomFixedParams(String url, HttpParams params, int requestCode, CacheMode cacheMode,
		String cacheKey, ResponseCallback callback) {
		post(url).params(params)
			.cacheMode(cacheMode)
			.cacheKey(cacheKey)
			.execute(new JsonCallback(requestCode, callback));
	}

	/**
	 * The read timeout is 120000 ms, that is two minutes, and the params are sent unsigned.
	 */
	public static void download(String url, HttpParams params, FileCallback callback) {
		new GetRequest(url).readTimeOut(120000L)
			.params(params)
			.execute(callback);
	}

	public static void download(String url, HttpParams params, FileCallback callback, Object tag) {
		GetRequest request = new GetRequest(url).readTimeOut(120000L);
		// The tag lets cancelTag stop this download.
		request.tag(tag);
		request.params(params)
			.execute(callback);

	}
}
