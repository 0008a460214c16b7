package com.ixvivel.babynurse.receiver;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.ui.DialogMsgShowActivity;
import com.ixvivel.libs.notification.NotificationBuilder;
import com.ixvivel.libs.utils.Logger;

import java.util.List;

/**
 * 作用: 闹钟到时之后的广播,要做的事情, 判断是否需要发送通知
 */
public class AlarmClockReceiver extends BroadcastReceiver  {

    /**
     * Shared by every alarm broadcast in the process, so each background notification gets its own
     * request code and a later PendingIntent does not replace an earlier one. It starts from the
     * uptime, so a process started later does not take up the code of a notification that an
     * earlier one left showing (whose PendingIntent, with its message, would come back).
     */
    private static int requestCode = (int) SystemClock.uptimeMillis();//PendingIntent的requestCode,多条闹钟消息的时候,防止后面的覆盖前面的

    /**
     * Only the first process found at foreground importance decides: the result is true only if
     * that process has this app's package name. A null or empty list gives false.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
        if (tasks != null && tasks.size() != 0) {
            for (ActivityManager.RunningAppProcessInfo info : tasks) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return info.processName.equals(context.getPackageName());
                }
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null){
            return;
        }

        Intent target = new Intent(context,DialogMsgShowActivity.class);
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        target.putExtra("msg", intent.getStringExtra("msg"));
        target.putExtra("type", 1);

        // In the foreground the dialog opens at once with sound and vibration only; otherwise a
        // notification opens the same dialog when tapped.
        if (isAppInForeground(context)){
            Logger.d("接收到闹钟了");
            NotificationBuilder notificationBuilder = new NotificationBuilder(context);
            notificationBuilder.sendOnlySoundAndVibrate();
            context.startActivity(target);
        }else {
            Logger.d("发送通知 requestcode = "+ requestCode + "  msg = " +  intent.getStringExtra("msg"));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode++, target, 0);
            // Codes count up by one; 0 is skipped, also after the counter wraps past
            // Integer.MAX_VALUE.
            if (requestCode==0){
                requestCode++;
            }
            NotificationBuilder notificationBuilder = new NotificationBuilder(context);
            notificationBuilder.setTitle(context.getString(R.string.app_name))
                    .setContent(intent.getStringExtra("msg"))
                    .setPendingIntent(pendingIntent).setIntentType(1).send();
        }
    }
}
