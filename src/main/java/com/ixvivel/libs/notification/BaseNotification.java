/*
 * Posts system notifications through one reusable compat builder. A subclass fills the builder
 * with setupWithIntent or setupWithPendingIntent, then calls showNotification, which builds the
 * notification and posts it under notificationId. Posting again with the same id replaces the
 * earlier notification. The user's sound and vibration settings are read from Preferences once and
 * ANDed with each call's flags, both for the builder's default alerts and for the direct alerts in
 * alertSoundAndVibrate.
 */
package com.ixvivel.libs.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.app.NotificationCompat;

import com.ixvivel.libs.utils.Preferences;

@SuppressLint("NewApi")
public class BaseNotification {

	private Context context;

	protected int notificationId;

	private Notification notification;

	private NotificationManager notificationManager;

	/**
	 * Shared by both setup methods and by subclasses, and values set on it persist across calls. A
	 * later setup that passes -1 for the large icon or a null intent therefore keeps the earlier
	 * icon or content intent.
	 */
	protected NotificationCompat.Builder builder;

	private boolean soundEnabled = true;
	private boolean vibrateEnabled = true;

	public BaseNotification(Context context, int notificationId) {
		this.notificationId = notificationId;
		this.context = context;
		notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		builder = new NotificationCompat.Builder(this.context);

		// Read only here, so later changes to these settings are not seen by this instance; a
		// missing key counts as enabled.
		soundEnabled = Preferences.make(this.context).getBooleanData("settingSound",
				true);
		vibrateEnabled = Preferences.make(this.context).getBooleanData(
				"settingVibrate", true);
	}

	protected void showNotification() {
		notification = builder.build();
		// Sets the drawable level used to pick the image when the small icon is a level-list.
		notification.iconLevel = 1000;
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * 根据{@link PendingIntent}设置notification
	 * 
	 * @param pendingIntent
	 *            打开通知时，用于处理action
	 * @param smallIcon
	 *            状态栏和通知栏显示的图标
	 * @param largeIcon
	 *            通知栏显示的图标
	 * @param ticker
	 *            状态栏显示的文字
	 * @param contentTitle
	 *            通知栏里面的大标题
	 * @param contentText
	 *            通知栏里面的正文
	 * @param sound
	 *            是否发出声音
	 * @param vibrate
	 *            是否震动
	 * @param lights
	 *            是否闪烁
	 */
	protected void setupWithPendingIntent(PendingIntent pendingIntent,
			int smallIcon, int largeIcon, String ticker, String contentTitle,
			String contentText, boolean sound, boolean vibrate, boolean lights) {

		// Bit mask of Notification.DEFAULT_* flags. For example, sound=true with
		// soundEnabled=false, vibrate=true and lights=true yields DEFAULT_VIBRATE |
		// DEFAULT_LIGHTS.
		int defaults = 0;

		builder.setContentIntent(pendingIntent);
		builder.setSmallIcon(smallIcon);
		builder.setTicker(ticker);

		// -1 means no large icon; any other resource id is decoded to a bitmap scaled for screen
		// density.
		if (largeIcon != -1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = true;
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), largeIcon, options);
			builder.setLargeIcon(bitmap);
		}

		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);

		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);

		builder.setPriority(NotificationCompat.PRIORITY_MAX);// 最高优先级

		if (sound && soundEnabled) {
			defaults |= Notification.DEFAULT_SOUND;
		}

		if (vibrate && vibrateEnabled) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}

		if (lights) {
			defaults |= Notification.DEFAULT_LIGHTS;
		}
		builder.setDefaults(defaults);
	}

	/**
	 * @param intent
	 *            点击通知时启动的intent，可为null
	 * @param smallIcon
	 *            状态栏和通知栏显示的图标
	 * @param largeIcon
	 *            通知栏显示的图标
	 * @param ticker
	 *            状态栏显示的文字
	 * @param contentTitle
	 *            通知栏里面的大标题
	 * @param contentText
	 *            通知栏里面的正文
	 * @param sound
	 *            是否发出声音
	 * @param vibrate
	 *            是否震动
	 * @param lights
	 *            是否闪烁
	 */
	protected void setupWithIntent(Intent intent, int smallIcon, int largeIcon,
			String ticker, String contentTitle, String contentText,
			boolean sound, boolean vibrate, boolean lights) {

		int defaults = 0;

		// With a null intent no content intent is set here, so a tap opens only what an earlier
		// setup left on the builder.
		if (intent != null) {
			// SINGLE_TOP reuses the activity if it is already on top. Uptime cast to int is the
			// request code, so each call makes a distinct PendingIntent instead of updating one
			// made earlier for an equal intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// 点击通知启动对应的activity
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					(int) SystemClock.uptimeMillis(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent);
		}

		if (largeIcon != -1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = true;
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), largeIcon, options);
			builder.setLargeIcon(bitmap);
		}


		builder.setTicker(ticker);
		builder.setSmallIcon(smallIcon);
		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);

		builder.setPriority(NotificationCompat.PRIORITY_MAX);// 最高优先级

		if (sound && soundEnabled) {
			defaults |= Notification.DEFAULT_SOUND;
		}

		if (vibrate && vibrateEnabled) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}

		if (lights) {
			defaults |= Notification.DEFAULT_LIGHTS;
		}
		builder.setDefaults(defaults);
	}

	/**
	 * 发声和震动
	 * 
	 * @param sound
	 *            是否发出声音
	 * @param vibrate
	 *            是否震动
	 */
	protected void alertSoundAndVibrate(boolean sound, boolean vibrate) {
		// 声音
		if (sound && soundEnabled) {
			// Plays the default notification ringtone at once, without posting anything.
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone ringtone = RingtoneManager.getRingtone(
					context.getApplicationContext(), uri);
			ringtone.play();
		}

		// 震动
		if (vibrate && vibrateEnabled) {
			// Vibrator.vibrate needs the VIBRATE permission.
			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(500L);
		}
	}

	/**
	 * Cancels by the id given, which may differ from this instance's notificationId.
	 */
	public void clear(int notificationId) {
		notificationManager.cancel(notificationId);
	}

	public void clearAll() {
		notificationManager.cancelAll();
	}

}
