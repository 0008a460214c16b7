/*
 * Reports the device's push client id to the server, along with a saved openid when there is one.
 * onStartCommand sends one signed upload for each start that carries an intent. The callback stops
 * the service on a parse error, a network error, or a 200 or 400 reply.
 */
package com.ixvivel.babynurse.service;

import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.igexin.sdk.PushManager;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.http.callback.ResponseCallback;
import com.ixvivel.http.model.BaseResponse;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.utils.Preferences;

/**
 * 上传客户端clientid信息service
 */
public class UpLoadClientidService extends BaseService {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default onStartCommand result lets the system restart the service with a null
		// intent; such a restart sends no upload.
		if (intent != null) {
			uploadClientId();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 上传客户端ID信息
	 */
	private void uploadClientId() {
		HttpParams params = new HttpParams();
		String clientid = Preferences.make(this).getStringData("clientid","");
		// The id saved by ExclusiveGeTuiIntentService is used first; if it is empty, the push SDK
		// is asked directly.
		if(TextUtils.isEmpty(clientid)){
			clientid = PushManager.getInstance().getClientid(this);
		}
		params.put("client_id", clientid);
		String wxOpenid = Preferences.make(this).getStringData("wxOpenid","");
		// openid is added only when one has been saved; otherwise the request carries the client
		// id alone.
		if(!TextUtils.isEmpty(wxOpenid)){
			params.put("openid", wxOpenid);
		}
		params = NetworkClient.customSignRequestParamsEC(params);
		NetworkClient.postCustomFixedParams(app.apiUrls.url_bind_getui_account(),params,0, new ResponseCallback() {
			@Override
			public boolean disableListener() {
				return false;
			}

			@Override
			public void onBefore( com.lzy.okgo.request.BaseRequest request,int flag) {

			}

			@Override
			public void onAfter( String response,Exception error,int flag) {

			}

			@Override
			public void onSuccess( String response,int flag) {
				BaseResponse baseResponse;
				try {
					// A body that is not valid JSON stops the service without logging a result.
					baseResponse = JSONObject.parseObject(response, BaseResponse.class);
				} catch (JSONException e) {
					UpLoadClientidService.this.stopSelf();
					return;
				}

				// Codes 200 and 400 each log their outcome and stop the service.
				switch (baseResponse.getCode()) {
					case 200:
						Logger.e("设备cid上传成功");
						UpLoadClientidService.this.stopSelf();
						break;
					case 400:
						Logger.e("设备上传失败");
						UpLoadClientidService.this.stopSelf();
						break;
					default:
						break;
				}

			}

			@Override
			public void onCacheSuccess(String response,Call call, int flag) {

			}

			@Override
			public void onCacheError(Call call, Exception error, int flag) {

			}

			@Override
			public void handleNetErr(Call call, Response response, Exception error,int flag) {
				// A network error stops the service with no retry.
				UpLoadClientidService.this.stopSelf();
			}

			@Override
			public void upProgress(long curLength, long total_length, float progress, long networkSpeed, int flag) {
				Logger.d("asdas");
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.e("上传设备信息结束");
	}

}
