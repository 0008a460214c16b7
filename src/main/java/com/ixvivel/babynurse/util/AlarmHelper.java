/*
 * Schedules and cancels RTC wake-up alarms that deliver a broadcast with the action
 * "intent_alarms_baby_nurse". Cancel removes only an alarm set with the same request code, because
 * extras play no part in matching PendingIntents.
 */
package com.ixvivel.babynurse.util;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmHelper {

	/* 取消定时任务 */
	public static void cancel(Context context, int alarm_request_code){
		Intent intent = new Intent("intent_alarms_baby_nurse");
		PendingIntent sender = PendingIntent.getBroadcast(context, alarm_request_code, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	/* 开启一个定时任务 */
	public static void setAlarmClock(Context context, String msg, long triggerAtMillis, int alarm_request_code){
		Intent intent = new Intent("intent_alarms_baby_nurse");
		intent.putExtra("msg", msg);
		// FLAG_UPDATE_CURRENT keeps any existing PendingIntent for this code but swaps in the new
		// msg extra.
		PendingIntent sender = PendingIntent.getBroadcast(context, alarm_request_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// A zero-length window asks for exact delivery, because set() is inexact from KitKat
			// on.
			am.setWindow(AlarmManager.RTC_WAKEUP, triggerAtMillis, 0, sender);
		}else{
			am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
		}
	}
}
