/*
 * Handles callbacks from the push SDK. It saves the device's push client id and starts
 * UpLoadClientidService to report it, and it turns pushed payloads into notifications or on-screen
 * dialogs. onReceiveMessageData acknowledges the message, decodes the payload into JSON, and
 * routes on its type field: type 1 opens a message dialog and type 2 a web page, each falling back
 * to the launcher activity when the app is neither foreground nor running. The application's
 * isForeground and isRunning flags pick both the target activity and whether a notification is
 * posted.
 */
package com.ixvivel.babynurse.service;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.ixvivel.babynurse.BNApplication;
import com.ixvivel.babynurse.LoadingLauncherActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.ui.APPWebActivity;
import com.ixvivel.babynurse.ui.DialogMsgShowActivity;
import com.ixvivel.libs.codec.MessageDecoder;
import com.ixvivel.libs.notification.NotificationBuilder;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.utils.Preferences;

import org.json.JSONObject;

/**
 * 自定义个推的service
 */
public class ExclusiveGeTuiIntentService extends GTIntentService {
    /**
     * Held per service instance, so the client id is saved and uploaded once per instance even if
     * the SDK reports it again.
     */
    private boolean clientIdReported;
    private BNApplication app;
    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is cast to BNApplication so message handling can read its
        // foreground and running flags.
        app = (BNApplication) getApplicationContext();
    }

    public ExclusiveGeTuiIntentService() {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Logger.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
        if (!clientIdReported) {
            clientIdReported = true;
            Preferences.make(context).setStringData("clientid", clientid);
            // 开启上传客户端ID信息服务
            Intent i = new Intent(context, UpLoadClientidService.class);
            context.startService(i);
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        try {
            // A null payload is only logged; the feedback above has already been sent.
            if (payload == null) {
                Logger.e("GTIntentService", "receiver payload = null");
            } else {
                // The bytes become text with the platform default charset before MessageDecoder
                // runs.
                String data = new String(payload);
                Logger.d("GTIntentService", "receiver payload = " + data);

                data = MessageDecoder.decodeValue(data);
                // 格式: {"type":1,"msg":"消息内容","link":""}
                Logger.d("GTIntentService", "receiver payload2 = " + data);

                // A body that is not JSON throws here and is caught below, so the message is
                // dropped.
                JSONObject jsonObject = new JSONObject(data);
                // optInt gives 0 when type is missing, which falls to the last branch and is only
                // logged.
                int type = jsonObject.optInt("type");
                Intent intent = null;
                if (type == 1) {
                    String msg2 = jsonObject.optString("msg");
                    String link = jsonObject.optString("link");
                    // A running app that is not in the foreground still goes straight to the
                    // dialog activity; only with both flags false does the launcher activity get
                    // the same extras instead.
                    if (app.isForeground || app.isRunning){
                        intent = new Intent(context, DialogMsgShowActivity.class);
                    }else {
                        intent = new Intent(context, LoadingLauncherActivity.class);
                    }
                    intent.putExtra("type", type);
                    intent.putExtra("msg", msg2);
                    intent.putExtra("link", link);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // In the foreground the dialog opens at once with only sound and vibration;
                    // otherwise the message waits in a notification that opens the chosen
                    // activity.
                    if (app.isForeground){
                        NotificationBuilder notificationBuilder = new NotificationBuilder(context);
                        notificationBuilder.sendOnlySoundAndVibrate();
                        startActivity(intent);
                    }else {
                        NotificationBuilder notificationBuilder = new NotificationBuilder(context);
                        notificationBuilder.setTitle(getString(R.string.app_name)).setContent(msg2).setIntent(intent).send();
                    }
                }else if (type == 2){
                    String msg2 = jsonObject.optString("msg");
                    String link = jsonObject.optString("link");
                    if (app.isForeground || app.isRunning){
                        intent = new Intent(context, APPWebActivity.class);
                    }else {
                        intent = new Intent(context, LoadingLauncherActivity.class);
                    }
                    intent.putExtra("type", type);
                    intent.putExtra("msg", msg2);
                    intent.putExtra("link", link);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                    // Type 2 always posts a notification, even when the app is in the foreground.
                    NotificationBuilder notificationBuilder = new NotificationBuilder(context);
                    notificationBuilder.setTitle(getString(R.string.app_name)).setContent(msg2).setIntent(intent).send();
                }  else  {
                    Logger.i("type = "+type);
                }
            }
        } catch (Exception e) {
            // Errors from decoding or parsing are printed and the message is dropped.
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }
}
