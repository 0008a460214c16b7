/*
 * Logs the user back in with login details saved in preferences and stores the profile the server
 * returns. onStartCommand reads the saved login JSON and sends either a phone and password request
 * (flag 0) or a third-party account request (flag 1), with this service as the callback for both.
 * onSuccess saves the profile on code 200, and onAfter stops the service, so each start makes at
 * most one login attempt.
 */
package com.ixvivel.babynurse.service;

import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.base.HttpResultHelper;
import com.ixvivel.babynurse.model.user.LoginParams;
import com.ixvivel.babynurse.model.user.UserProfile;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.http.callback.ResponseCallback;
import com.ixvivel.http.model.BaseResponse;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.utils.Preferences;

public class AutoLoginService extends BaseService implements ResponseCallback {

	/**
	 * Assigned in onStartCommand and read by autoLogin and saveUserInfo, so those only work after
	 * a start has set it.
	 */
	Preferences prefs;

	@Override
	public boolean disableListener() {
		return false;
	}

	@Override
	public void handleNetErr(Call call, Response response, Exception error, int flag) {

	}

	@Override
	public void onAfter(String response, Exception e, int flag) {
		// Stopping here rather than in onSuccess means replies other than code 200 also end the
		// service.
		stopSelf();
	}

	@Override
	public void onBefore(com.lzy.okgo.request.BaseRequest request, int flag) {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onCacheError(Call call, Exception cache_error, int flag) {
	}

	@Override
	public void onCacheSuccess(String cache_result, Call call, int flag) {
	}

	@Override
	public void onDestroy() {
		Logger.d("自动登录服务关闭");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d("自动登录服务启动");
		prefs = Preferences.make(app);
		String loginInfo = prefs.getStringData("autologinInfo", null);
		// A missing or empty value sends no request and stops at once; otherwise the stored JSON
		// decides which login to send.
		if (!TextUtils.isEmpty(loginInfo)){
			LoginParams loginParams = JSONObject.parseObject(loginInfo, LoginParams.class);
			if (loginParams.isPhone()){
				autoLogin();
			}else {
				sendRequest4AuthLogin(loginParams);
			}
		}else {
			Logger.d("自动登录服务获取信息失败");
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onSuccess(String response, int flag) {
		BaseResponse baseResponse = HttpResultHelper.success(response, flag, null, false);
		if (baseResponse != null) {
			// Only code 200 writes a profile; other codes log the message and leave the stored
			// user data as it was.
			if(baseResponse.getCode() == 200) {
				Logger.d("自动登录成功");
				saveUserInfo(baseResponse.getData());
			}
			else {
				Logger.d("自动登录失败:" + baseResponse.getMsg());
			}
		}
	}

	@Override
	public void upProgress(long curLength, long total_length, float progress, long networkSpeed, int flag) {
	}

	/**
	 * 第三方账号登录
	 * @param loginParams 登陆参数的实体
	 */
	public void sendRequest4AuthLogin(LoginParams loginParams) {
		HttpParams params = new HttpParams();
		params.put("openid",loginParams.getOpenid());
		params.put("third_name",loginParams.getThird_name());
		// unionid is sent only for the two third_name values checked here; any other provider
		// sends openid and third_name alone.
		if ("qq".equals(loginParams.getThird_name()) || "wechat".equals(loginParams.getThird_name())){
			params.put("unionid",loginParams.getUnionid());
		}

		params = NetworkClient.customSignRequestParamsEC(params);
		NetworkClient.postCustomFixedParams(app.apiUrls.url_user_auth_login(),params,1,this);
	}

	/**
	 * 手机号码登录
	 */
	private void autoLogin() {
		HttpParams params = new HttpParams();
			// A phone number or password that was never saved goes out as an empty string, and the
			// server decides the result.
			params.put("phone", prefs.getStringData("phoneNum", ""));
			params.put("passwd",prefs.getStringData("password",""));
		params = NetworkClient.customSignRequestParamsEC(params);
		NetworkClient.postCustomFixedParams(app.apiUrls.url_user_login(), params, 0, this);
	}

	/**
	 * 保存用户信息操作
	 */
	private void saveUserInfo(String data) {
		// The same data string is parsed into the in-memory profile, saved raw under userInfo, and
		// its user type is copied to pregnancy_flag.
		app.userProfile = JSONObject.parseObject(data, UserProfile.class);
		prefs.setStringData("userInfo", data);
		prefs.setStringData("pregnancy_flag",app.userProfile.getUser_type());
	}
}
