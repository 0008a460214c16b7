/*
 * Downloads an APK in the background and opens the system installer once the file is complete.
 * onStartCommand reads the URL, target folder, file name, expected size and notification id from
 * the start extras. If a file of exactly that size already exists, it opens the installer at once;
 * otherwise it builds a DownloadTask, posts a progress notification, and starts a one-second Timer
 * plus a worker thread that runs the task. The timer resumes, pauses or watches the task and
 * redraws the notification, while onDownFinished, registered as the task's listener, opens the
 * installer and clears the saved state. A local "jky_finishall" broadcast instead pauses the task,
 * records its parameters in Preferences and stops the service.
 */
package com.ixvivel.babynurse.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.ixvivel.babynurse.R;
import com.ixvivel.libs.utils.NetworkUtils;
import com.ixvivel.libs.utils.StorageUtils;
import com.ixvivel.libs.utils.Preferences;
import com.ixvivel.libs.utils.ToastUtils;
import com.ixvivel.libs.update.OnDownFinishedListener;
import com.ixvivel.libs.update.DownloadTask;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 升级<br/>
 */

public class UpdateService extends Service implements OnDownFinishedListener{
	
	/**
	 * Notification id, also the suffix of the "updating" preference key; comes from the
	 * "downloadid" extra and is 0 when that extra is absent, since Bundle.getInt defaults to 0.
	 */
	int downloadId;
	NotificationManager notificationManager;
	// Notification的实例
	Notification notification;
	// Notification对应的布局
	RemoteViews remoteViews;
	PendingIntent pendingIntent;
	/**
	 * Animation resource used as the status-bar icon of the progress notification.
	 */
	int notificationIcon = R.anim.anim_app_download;

	String downloadUrl;
	String savePath;
	String saveName;
	/**
	 * Expected byte length of the APK, compared with an existing file's length to decide whether
	 * the download can be skipped.
	 */
	int apkSize;
	/**
	 * Polls the task once per second while a download runs; cancelled on completion, on the
	 * finish-all broadcast and in onDestroy.
	 */
	private Timer timer;

	private DownloadTask downloadTask = null;// 下载类

	/**
	 * Stops the timer before pausing the task, because a still-running tick would see STATE_PAUSED
	 * and call toBeContinue again. It then records the URL, path, name, size and the updating
	 * flag, pauses, removes the notification and stops the service.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (downloadTask != null) {
				// Keyed by downloadId, so a later start with the same id picks the "continue"
				// ticker text in onStartCommand.
				Preferences.make(getApplicationContext()).setBooleanData("updating" + downloadId, true);
				Preferences.make(getApplicationContext()).setStringData("update_url", downloadUrl);
				Preferences.make(getApplicationContext()).setStringData("update_path", savePath);
				Preferences.make(getApplicationContext()).setStringData("update_name", saveName);
				Preferences.make(getApplicationContext()).setIntData("apk_size", apkSize);
				downloadTask.pauseTask();
			}
			if (notificationManager != null) {
				notificationManager.cancel(downloadId);
				notificationManager = null;
			}
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and unregistered in onDestroy, so the receiver lives only as long as
		// this service instance.
		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("jky_finishall"));
	}
	
	/** Stops the progress timer and the download under way, if any. */
	private void cancelDownload() {
		// The cancelled Timer stays referenced; a cancelled Timer cannot be scheduled again, and
		// onStartCommand creates a new one each time.
		if (timer != null) {
			timer.cancel();
		}
		if (downloadTask != null) {
			downloadTask.pauseTask();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelDownload();
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an ACTION_VIEW intent with the APK MIME type. FLAG_ACTIVITY_NEW_TASK is needed
	 * because the activity is started from a Service context. Afterwards it removes the
	 * notification, stops polling, resets the updating flag and the url, path and name entries,
	 * and stops the service.
	 */
	@Override
	public void onDownFinished() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.ixvivel.babynurse.fileprovider", new File(savePath, saveName));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(new File(savePath, saveName)), "application/vnd.android.package-archive");
		}
		
		startActivity(intent);
		if (notificationManager != null) {
			notificationManager.cancel(downloadId);
		}
		if (timer != null) {
			timer.cancel();
		}
		Preferences.make(getApplicationContext()).setBooleanData("updating" + downloadId, false);
        Preferences.make(getApplicationContext()).setStringData("update_url", "");
        Preferences.make(getApplicationContext()).setStringData("update_path", "");
		Preferences.make(getApplicationContext()).setStringData("update_name", "");
		stopSelf();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The checks run in order: storage, a null intent (possible when the system recreates the
		// service), missing extras, then the three required strings. Each failure shows a toast,
		// calls stopSelf and returns the default start mode.
		if (!StorageUtils.isSDCardAvailable()) {
			ToastUtils.showToastShort(getApplicationContext(), "内存卡不可用");
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		if (intent == null) {
            ToastUtils.showToastShort(getApplicationContext(), "下载错误");
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        if(intent.getExtras() == null) {
            ToastUtils.showToastShort(getApplicationContext(), "下载错误");
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
		
		Bundle bundle = intent.getExtras();

		downloadUrl = bundle.getString("requestUrl");
		// getInt yields 0 for a missing key, so downloadId and apkSize fall back to 0.
		downloadId = bundle.getInt("downloadid");
		savePath = bundle.getString("savePath");
		saveName = bundle.getString("saveName");
		apkSize = bundle.getInt("apkSize");

		if (downloadUrl == null || savePath == null || saveName == null) {
			ToastUtils.showToastShort(getApplicationContext(), "下载错误");
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		File tmpFile = new File(savePath, saveName);
		// Only an exact byte match counts as a finished earlier download. For example, a
		// 5,242,880-byte file with apkSize 5242880 goes straight to the installer, while a partial
		// 3,000,000-byte file falls through to a new DownloadTask.
		if (tmpFile.exists() && apkSize == tmpFile.length()) {// 文件存在
			Intent intent2 = new Intent();
	        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent2.setAction(Intent.ACTION_VIEW);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.ixvivel.babynurse.fileprovider", new File(savePath, saveName));
	            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            intent2.setDataAndType(contentUri, "application/vnd.android.package-archive");
	        } else {
	            intent2.setDataAndType(Uri.fromFile(new File(savePath, saveName)), "application/vnd.android.package-archive");
	        }
	        startActivity(intent2);
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		} else {
			// a second start replaces the download under way
			cancelDownload();
			downloadTask = new DownloadTask(downloadId, downloadUrl, savePath, savePath, saveName);
			// Registering this service makes DownloadTask call onDownFinished when the file is
			// complete.
			downloadTask.registerDownFinishedListener(this);

			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			// 定义Notification的各种属性
	        notification = new Notification();
			notification.icon = notificationIcon;//图标
			notification.when = System.currentTimeMillis();
            // Picks the "continue" ticker when finishReceiver left the flag true for this id,
            // otherwise the "start" ticker.
            if (Preferences.make(getApplicationContext()).getBooleanData("updating" + downloadId, false)) {
                notification.tickerText = "继续下载新版本";
            } else {
                notification.tickerText = "开始下载新版本";
            }
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后自动消失
			pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);
			// The same RemoteViews object is later changed by the timer and reposted with notify
			// under the same id, which replaces the shown notification instead of adding another.
			remoteViews = new RemoteViews(getPackageName(), R.layout.notification_app_download);
			remoteViews.setTextViewText(R.id.notificationTitle, "下载:" + saveName);
            remoteViews.setTextViewText(R.id.notificationPercent, "0%");
            remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
			notification.contentView = remoteViews;
			notification.contentIntent = pendingIntent;

			notificationManager.notify(downloadId, notification);
			
            if (Preferences.make(getApplicationContext()).getBooleanData("updating" + downloadId, false)) {
                notification.tickerText = "继续下载新版本";
            } else {
                notification.tickerText = "开始下载新版本";
            }
			// Runs on the Timer's own thread with no delay and a 1000 ms period. Each tick either
			// resumes a paused task, stops on failure, or pauses while offline, and then redraws
			// the progress.
			timer = new Timer();
			timer.schedule(new TimerTask() {
		        public void run() {
                    if(NetworkUtils.isConnected(getApplicationContext())){
                        // A task paused by the offline branch below, or by anything else, is
                        // resumed here once the network is back. STATE_FAILED removes the
                        // notification and stops the service, and the return skips the progress
                        // update.
                        if(downloadTask.getState() == DownloadTask.STATE_PAUSED) {
                            downloadTask.toBeContinue();
                        } else if (downloadTask.getState() == DownloadTask.STATE_FAILED) {// 服务器拒绝了文件,不再重试
                            notificationManager.cancel(downloadId);
                            stopSelf();
                            return;
                        }
                        // The value is shown as a percentage on a 0–100 bar; the int cast
                        // truncates, so 42.9 shows as 42%.
                        int progress = (int)downloadTask.getSchedule();
                        remoteViews.setTextViewText(R.id.notificationPercent, progress + "%");
                        remoteViews.setProgressBar(R.id.notificationProgress, 100, progress, false);
                        notificationManager.notify(downloadId, notification);
                    }else{//无网,暂停下载
                        downloadTask.pauseTask();
                    }
		        }
		    }, 0, 1000);
			// started once the timer exists, so that a quick download finds it to cancel
			new Thread() {
			    public void run() {
			        downloadTask.startTask();
			    };
			}.start();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
