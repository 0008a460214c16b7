/*
 * Fluent front end to BaseNotification: the setters only store values, and send() turns them into
 * one posted notification. send() returns early when the settingNotify preference is off and falls
 * back to the title when the ticker is empty. It then picks the small icon by SDK level and fills
 * the base builder through the setup method chosen by intentType. Finally it adds the expanded
 * layout chosen by style and posts. sendOnlySoundAndVibrate alerts without posting.
 */
package com.ixvivel.libs.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ixvivel.libs.utils.Preferences;

import java.util.List;

public class NotificationBuilder extends BaseNotification {

	/* PRIVATE FIELDS BEGIN */

	private Context context;

	/**
	 * Read once in the constructor; when false, both send methods return without doing anything.
	 */
	private boolean notifyEnabled = true;

	private Intent intent;
	private PendingIntent pendingIntent;
	private List<String> contents;
	private Bitmap bitmap;
	/**
	 * Drawable decoded in picture style when no usable bitmap is set; 0 means none.
	 */
	private int picResId;
	private RemoteViews remoteViews;
	private int progressMax;
	private int progress;
	// True if the progress bar is indeterminate
	private boolean indeterminate = false;

    /**
     * Start with the values from NotificationIcons, and the setters replace them for this builder.
     */
    private int smallIcon;
    private int smallIconBar;  //兼容5.x
    private int largeIcon;

	// 2: Intent（启动activity），1: PendingIntent
	private int intentType = 2;

	private String ticker;

	private String title;
	private String content;

	/**
	 * Chooses the expanded layout in send(); values outside 2 to 6 keep the base layout.
	 */
	private int style = 1;
	
	private boolean sound = true;
	private boolean vibrate = true;
	private boolean lights = true;



    /* PRIVATE FIELDS END */





	public NotificationBuilder(Context context) {
		// Uptime cast to int is the id, so separate builders normally post separate notifications
		// instead of replacing each other.
		this(context, (int)SystemClock.uptimeMillis());
	}

	public NotificationBuilder(Context context, int notificationId) {
		super(context, notificationId);

        smallIcon = NotificationIcons.INSTANCE.getSmallIcon();
        smallIconBar = NotificationIcons.INSTANCE.getSmallIconBar();
        largeIcon = NotificationIcons.INSTANCE.getLargeIcon();
		this.context = context;

		notifyEnabled = Preferences.make(this.context).getBooleanData("settingNotify", true);
	}


    /* PRIVATE METHODS BEGIN */

    //获得根据sdk版本获得smallicon
    private int getSmallIconForVersion() {
        // Lollipop (API 21) and later use smallIconBar; older versions use smallIcon.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
            smallIconBar : smallIcon;
    }

	/* PRIVATE METHODS END */


    /* PUBLIC METHODS BEGIN */

	/**
	 * 是否LED灯显示
	 */
	public NotificationBuilder isLights(boolean lights) {
		this.lights = lights;
		return this;
	}

	/**
	 * 是否有声音提示
	 */
	public NotificationBuilder isSound(boolean sound) {
		this.sound = sound;
		return this;
	}

	/**
	 * 是否震动
	 */
	public NotificationBuilder isVibrate(boolean vibrate) {
		this.vibrate = vibrate;
		return this;
	}

	/**
	 * 发送通知
	 */
	public void send() {
		if(!notifyEnabled) {
			return;
		}
		
		if(TextUtils.isEmpty(ticker)) {
			ticker = title;
		}

        int smallIconForVersion = getSmallIconForVersion();
						
		// 判断是何类型的intent
		if (intentType == 2) {
			// Only types 2 and 1 fill the builder; any other value leaves whatever the builder
			// already holds.
			setupWithIntent(intent, smallIconForVersion, largeIcon, ticker, title, content, sound, vibrate, lights);
		} else if (intentType == 1) {
			setupWithPendingIntent(pendingIntent, smallIconForVersion, largeIcon, ticker, title, content, sound, vibrate, lights);
		}
		
		// 判断什么样的notification
		if (style == 1) { // 普通通知
			
		} else if (style == 3) { // 文本扩展模式
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.setBigContentTitle(title).bigText(content);
			builder.setStyle(bigTextStyle);
			
		} else if (style == 2) { // 列表扩展模式
			// An empty or missing list keeps the base layout. Otherwise each entry becomes one
			// line and the summary counts them, so three entries give "[3条]" followed by the
			// title.
			if (contents != null && contents.size() > 0) {
				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

				for (String content : contents) {
					inboxStyle.addLine(content);
				}
				inboxStyle.setSummaryText("[" + contents.size() + "条]" + title);
				builder.setStyle(inboxStyle);
			}
		} else if (style == 4) { // 图片扩展模式
			NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
			// A missing or recycled bitmap is replaced by decoding picResId at half width and
			// height (inSampleSize 2, so 800×600 becomes 400×300). The result stays in bitmap for
			// later sends.
			if (bitmap == null || bitmap.isRecycled()) {
				if (picResId > 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inScaled = true;
					options.inSampleSize = 2;
					bitmap = BitmapFactory.decodeResource(context.getResources(), picResId, options);
				}
			}
			bigPictureStyle.bigPicture(bitmap);
			bigPictureStyle.setBigContentTitle(title);
			builder.setStyle(bigPictureStyle);
			
		} else if(style == 5) { // 自定义视图模式
			// Without RemoteViews the base title and text layout is kept.
			if (remoteViews != null) {
				builder.setContent(remoteViews);
			}
			
		} else if(style == 6) { // 进度条模式
			builder.setProgress(progressMax, progress, indeterminate);

            // Clears the sound, vibration and light defaults set by the setup method and lowers
            // the priority. Repeated sends under the same id then update the bar quietly.
            builder.setDefaults(0);
            builder.setPriority(NotificationCompat.PRIORITY_LOW);
		}
		
		showNotification();
	}

	/**
	 * 只发声和震动
	 */
	public void sendOnlySoundAndVibrate() {
		if(!notifyEnabled) {
			return;
		}
		// Sound and vibration also still depend on the user settings read by BaseNotification.
		alertSoundAndVibrate(sound, vibrate);	
	}
	
	/**
	 * 大图模式下显示的图片。如果不设置，则会直接从资源图片中读取
	 */
	public NotificationBuilder setBitmap(Bitmap bitmap) {
		// Used instead of setPicRes unless it is null or recycled when send() runs.
		this.bitmap = bitmap;
		return this;
	}

	/**
	 * 通知正文
	 */
	public NotificationBuilder setContent(String content) {
		this.content = content;
		return this;
	}

	/**
	 * 列表模式下需要的文字列表
	 */
	public NotificationBuilder setContents(List<String> contents) {
		this.contents = contents;
		return this;
	}

	public NotificationBuilder setIntent(Intent intent) {
		this.intent = intent;
		return this;
	}
	
	/**
	 * 设置intent类型
	 */
	public NotificationBuilder setIntentType(int intentType) {
		// 2 wraps the intent from setIntent; 1 uses the PendingIntent from setPendingIntent
		// unchanged.
		this.intentType = intentType;
		return this;
	}
	
	/**
	 * 通知大图标（一般不设置）
	 */
	public NotificationBuilder setLargeIcon(int largeIcon) {
		// -1 leaves out the large icon.
		this.largeIcon = largeIcon;
		return this;
	}

    /**
     * 通知风格
     */
    public NotificationBuilder setNotifityStyle(int style) {
		this.style = style;
		return this;
	}
	
	/**
	 * 通知点击后打开的pendingIntent
	 */
	public NotificationBuilder setPendingIntent(PendingIntent pendingIntent) {
		this.pendingIntent = pendingIntent;
		return this;
	}
	
	/**
	 * 大图时显示的圖片資源
	 */
	public NotificationBuilder setPicRes(int picResId) {
		this.picResId = picResId;
		return this;
	}
	
	/**
	 * 进度条参数设置
	 * @param max 进度最大值
	 * @param progress 当前值
	 * @param indeterminate 进度条是否模糊
	 */
	public NotificationBuilder setProgress(int max, int progress, boolean indeterminate) {
		// Used only by style 6; when indeterminate is true, the bar ignores max and progress.
		this.progressMax = max;
		this.progress = progress;
		this.indeterminate = indeterminate;
		return this;
	}
	
	/**
	 * 自定义远程view，可以设置自定义界面
	 */
	public NotificationBuilder setRemoteViews(RemoteViews remoteViews) {
		this.remoteViews = remoteViews;
		return this;
	}
	
	/**
	 * 设置在通知背景显示的小图标
	 */
	public NotificationBuilder setSmallIcon(int smallIcon) {
		this.smallIcon = smallIcon;
		return this;
	}

    /**
     * 设置在系统状态栏显示的小图标（5.0及以上使用）
     */
    public NotificationBuilder setSmallIconBar(int smallIconBar) {
        this.smallIconBar = smallIconBar;
        return this;
    }

	/**
	 * 设置在系统状态栏显示的内容
	 */
	public NotificationBuilder setTicker(String ticker) {
		this.ticker = ticker;
		return this;
	}

	/**
	 * 信息标题
	 */
	public NotificationBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

    /* PUBLIC METHODS END */

	
}
