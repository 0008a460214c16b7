/*
 * Sends a logged-in user into a chat room through the NIM chat room service, then opens
 * ChatRoomActivity with the room's settings. One shared instance first records the calling
 * activity, and for fragments the fragment too. enterRoom then shows a loading indicator and
 * starts the asynchronous entry request. The callbacks later read those stored fields to hide the
 * loading, launch the screen or show a toast, so each call must set them before the request
 * starts.
 */
package com.ixvivel.babynurse.util;

import android.app.Activity;
import android.content.Intent;

import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.BaseFragment;
import com.ixvivel.babynurse.BaseFragmentActivity;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.ui.APPWebActivity;
import com.ixvivel.babynurse.ui.messagecenter.ChatRoomActivity;
import com.ixvivel.libs.utils.AnimUtils;
import com.ixvivel.libs.utils.KeyboardUtils;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.utils.ToastUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatRoomJoiner {

	/**
	 * Created on first use by getInstance; every caller then shares it along with its stored
	 * activity and fragment.
	 */
	public static ChatRoomJoiner instance;
	/**
	 * Replaced by every entry attempt that passes the login check, so the callbacks of a
	 * still-pending request act on the latest caller.
	 */
	private Activity activity;
	/**
	 * Set only by the fragment overload and never cleared; used only when the activity is neither
	 * a BaseActivity nor a BaseFragmentActivity.
	 */
	private BaseFragment fragment;
	
	private ChatRoomJoiner(){
		
	}
	
	public static ChatRoomJoiner getInstance(){
		
		if(instance==null){
			if(instance == null){
				instance = new ChatRoomJoiner();
			}
		}
		
		return instance;
	}
	
	public void enterChatRoom(BaseActivity context, String roomid){
		// When not logged in, opens login and returns without storing the caller or sending any
		// request.
		if(!context.app.isLoggedIn){
			ActivityNavigator.toLogin(context, true);
			return;
		}
		activity = context;
 		enterRoom(roomid);
	}
	
	public void enterChatRoom(BaseFragment context, String roomid){
		if(!context.app.isLoggedIn){
			ActivityNavigator.toLogin(context.getActivity(), true);
			return;
		}

		fragment = context;
		activity = context.getActivity();
		enterRoom(roomid);
	}
	
	public void enterChatRoom(BaseFragmentActivity context, String roomid){
		if(!context.app.isLoggedIn){
			ActivityNavigator.toLogin(context, true);
			return;
		}

		activity = context;
		enterRoom(roomid);
	}
	
	/**
	 * Does nothing for a missing or finishing activity or an APPWebActivity. Otherwise it uses the
	 * activity's own loading UI and falls back to the stored fragment.
	 */
	private void showLoading(){
    	
    	if(activity!=null){
        	if(!activity.isFinishing()){
        		if(activity instanceof APPWebActivity){
        			return;
        		}
        		if (activity instanceof BaseActivity) {
        			((BaseActivity) activity).showLoading();
        		}else if(activity instanceof BaseFragmentActivity){
        			((BaseFragmentActivity) activity).showLoading();
        		}else{
        			if (fragment!=null &&fragment instanceof BaseFragment) {
        				fragment.showLoading();
        			}
        		}
        		
        	}
    	}

    }
    
    /**
     * Repeats the checks in showLoading, so loading is hidden through the same target that showed
     * it.
     */
    private void dismissLoading(){
    	if(activity!=null){
    		if(!activity.isFinishing()){
    			
        		if(activity instanceof APPWebActivity){
        			return;
        		}
        		if (activity instanceof BaseActivity) {
        			((BaseActivity) activity).dismissLoading();
        		}else if(activity instanceof BaseFragmentActivity){
        			((BaseFragmentActivity) activity).dismissLoading();
        		}else{
        			if (fragment!=null && fragment instanceof BaseFragment) {
        				fragment.dismissLoading();
        			}
        		}
        		
        	}
    	}
    }
	
	private void enterRoom(String roomId){
		showLoading();
		EnterChatRoomData data = new EnterChatRoomData(roomId);
		// Each of the three callback methods below calls dismissLoading, undoing the indicator
		// shown just above.
		NIMClient.getService(ChatRoomService.class).enterChatRoom(data)
		.setCallback(new RequestCallback<EnterChatRoomResultData>() {
			
			@Override
			public void onSuccess(EnterChatRoomResultData data) {
				dismissLoading();
				ChatRoomInfo roomInfo = data.getRoomInfo();
				Map<String, Object> extension = roomInfo.getExtension();
				Object adobject = extension.get("admin");
				// A missing key or any non-ArrayList value ends as an empty list, so this extra is
				// never null; the speakers below work the same way.
				ArrayList<String> admin = adobject instanceof ArrayList ? (ArrayList<String>) adobject : null;
				if(admin==null){
					admin = new ArrayList<String>();
				}
				
				Object speaker = extension.get("speaker");
				ArrayList<String> speakers = speaker instanceof ArrayList ? (ArrayList<String>) speaker : null;
				if(speakers==null){
					speakers = new ArrayList<String>();
				}
				
				Object quietobj = extension.get("quiet");
				boolean quiet = false;
				if(quietobj != null && quietobj instanceof String){
					// Only the exact string "1" turns quiet on.
					quiet = ((String) quietobj).equals("1") ? true : false;
				}
				
				// Mute comes from this user's member record, not from the room extension.
				boolean isMute = data.getMember().isMuted();
				
				Object ad_obj = extension.get("ads");
				String adname = null;
				String adlink = null;
				// adname and adlink stay null unless the ads entry is a HashMap.
				if(ad_obj != null && ad_obj instanceof HashMap){
					HashMap map = (HashMap) ad_obj;
					if (map != null) {
						adname = (String) map.get("name");
						adlink = (String) map.get("link");
					}
				}
				
				Object obj = extension.get("stime");	//开始时间
				long startTime = 0;
				// stime and etime default to 0 when they are missing or not strings.
				if(obj != null && obj instanceof String){
					startTime = KeyboardUtils.string2long((String) obj);
				}
				
				obj = extension.get("etime"); 	//结束时间
				long endTime = 0;
				if(obj != null && obj instanceof String){
					endTime = KeyboardUtils.string2long((String) obj);
				}
				Intent intent = new Intent(activity, ChatRoomActivity.class);
				intent.putExtra("account", roomInfo.getRoomId());
				intent.putExtra("admin", admin);
				intent.putExtra("speaker", speakers);
				intent.putExtra("quiet", quiet);
				intent.putExtra("mute", isMute);
				intent.putExtra("title", roomInfo.getName());
				intent.putExtra("adname", adname);
				intent.putExtra("adlink", adlink);
				
				intent.putExtra("startTime", startTime);
				intent.putExtra("endTime", endTime);
				activity.startActivity(intent);
				AnimUtils.pushLeftInAndOut(activity);
			}

			@Override
			public void onFailed(int code) {
				Logger.i("enter chatroom fail " + code);
				dismissLoading();
				// Only codes 415, 13003 and 404 get a toast; any other code is just logged.
				if (code == 415) {
					ToastUtils.showToastShort(activity, "网络异常，请检查网络");
				} else if (code == 13003) {
					ToastUtils.showToastShort(activity, "你已被拉入黑名单，暂时不能进入");
				} else if (code == 404) {
					ToastUtils.showToastShort(activity, "你来晚了，已经结束了");
				}
			}

			@Override
			public void onException(Throwable exception) {
				Logger.i("enter chatroom exception ");
				dismissLoading();
				exception.printStackTrace();
				ToastUtils.showToastShort(activity, "进入失败，请稍后重试");
			}
		});
	}
}
