/*
 * Shows at most one prompt dialog at a time through static state shared by every overload. Each
 * showDialog overload fills in defaults and ends in the eleven-argument version, which inflates
 * the layout, wires the buttons, installs a cancel listener and sizes the window. A button or
 * close click clears finishOnCancel, cancels through cancelDialog, then forwards the click to the
 * caller's listener. Any other cancel, such as the back key, may also finish the activity when
 * isFinish was true. The optional cancel listener hears each cancel of its dialog.
 */
package com.ixvivel.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class DialogHelper {

	/**
	 * Most recent dialog built, replaced at the start of each build; the showing check reads its
	 * owner activity, and cancel callbacks compare against it to tell the current dialog from an
	 * older one.
	 */
	private static Dialog dialog = null;
	/**
	 * Set before the dialog is built and cleared by cancelDialog, by the current dialog's cancel
	 * listener, when building fails, or when the activity is already finishing. While it is true
	 * and the dialog's activity is not destroyed, every showDialog call returns without doing
	 * anything.
	 */
	private static boolean dialogShowing;

	/**
	 * Copied from isFinish for each request. Button and close clicks set it false before
	 * cancelling, but a cancelDialog call from elsewhere leaves it unchanged, so that cancel also
	 * finishes the activity when isFinish was true.
	 */
	private static boolean finishOnCancel;

	/**
	 * Pixel width of the default display, cached process-wide; 0 means it has not been read yet.
	 */
	private static int screenWidth;

	/**
	 * Queries the display only on the first call and returns the cached width on every later call.
	 */
	private static int getScreenWidth(Context context) {
		if (screenWidth == 0) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			return screenWidth = dm.widthPixels;
		}
		return screenWidth;
	}

	/**
	 * The flag is cleared even when there is no dialog or it is already hidden, so the next
	 * showDialog is never blocked by a stale value; exceptions are only logged.
	 */
	public static void cancelDialog() {
		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
			}
			dialogShowing = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showDialog(Activity activity, int msgrid) {
		String msg = activity.getString(msgrid);
		showDialog(activity, msg);
	}

	/**
	 * If any of the three strings cannot be resolved, the failure is logged and no dialog is
	 * shown.
	 */
	public static void showDialog(Activity activity, int msgrid, int YesId, int NoId, View.OnClickListener clickListener) {
		try {
			String msg = activity.getString(msgrid);
			String yes = activity.getString(YesId);
			String no = activity.getString(NoId);
			showDialog(activity, msg, yes, no, clickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showDialog(final Activity activity, String msg) {
		// A single button with a fixed confirm label and no listener, so a click only closes the
		// dialog.
		showDialog(activity, msg, "确定", null, null);
	}

	public static void showDialog(Activity activity, String msg, String strYes, View.OnClickListener clickListener) {
		// A null strNo hides the second button, and an empty title keeps the title view hidden.
		showDialog(activity, "", msg, strYes, null, clickListener, true, false);
	}

	public static void showDialog(final Activity activity, String msg, String strYes, String strNo, View.OnClickListener clickListener) {
		showDialog(activity, "", msg, strYes, strNo, clickListener, true, false);
	}

	public static void showDialog(final Activity activity, String msg, String strYes, String strNo,
		View.OnClickListener clickListener, boolean cancelable) {
		// A null title is treated like an empty one, and the close icon stays hidden.
		showDialog(activity, null, msg, strYes, strNo, clickListener, cancelable, false, false, false, null);
	}

	public static void showDialog(final Activity activity, String title, String msg, String strYes, String strNo,
		View.OnClickListener clickListener) {
		showDialog(activity, title, msg, strYes, strNo, clickListener, true, false);
	}

	public static void showDialog(final Activity activity, String title, String msg, String strYes, String strNo,
		View.OnClickListener clickListener, boolean cancelable) {
		showDialog(activity, title, msg, strYes, strNo, clickListener, cancelable, false);
	}

	public static void showDialog(final Activity activity, String title, String msg, String strYes, String strNo,
		View.OnClickListener clickListener, boolean cancelable, boolean msgleftJustify) {
		showDialog(activity, title, msg, strYes, strNo, clickListener, cancelable, msgleftJustify, false, false, null);
	}

	/**
	 * 可带close按钮的
	 * cancelable 点击返回键是否消失
	 * isFinish 通过返回键取消时，是否关闭页面；点击按钮或关闭时一律不关闭页面
	 * listener 对话框取消时回调
	 */
	@SuppressLint("InflateParams")
	public static void showDialog(final Activity activity, String title, String msg, String strYes, String strNo,
		final View.OnClickListener clickListener, boolean cancelable, boolean msgleftJustify, boolean isClose,
		boolean isFinish, final DialogInterface.OnCancelListener listener) {
		// A second request while one is showing is dropped, not queued. A dialog whose page was
		// destroyed without cancelling it no longer counts as showing (Android tells a destroyed
		// page from API 17 on).
		if (dialogShowing && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
				&& dialog.getOwnerActivity().isDestroyed())) {
			return;
		}
		// Recorded before building, so a later cancel of this dialog reads this request's choice.
		finishOnCancel = isFinish;
		dialogShowing = true;
		if (msg == null)
			msg = "";

		try {
			// Once the field points at the new dialog, a late cancel of the previous one no longer
			// matches it, so it neither clears the flag nor finishes the activity.
			dialog = new Dialog(activity, ResourceIds.Style.DialogStyleNoFullBGChange);
			// The showing check above reads this owner to see whether the page was destroyed.
			dialog.setOwnerActivity(activity);
			// Inflated without a parent; the window width is set further down through the layout
			// params.
			View v = LayoutInflater.from(activity).inflate(ResourceIds.Layout.dialog_prompt_layout, null);
			//控件
			TextView tvMsg = v.findViewById(ResourceIds.Id.dialog_prompt_tv_msg);
			TextView tvYes = v.findViewById(ResourceIds.Id.dialog_prompt_btn_ok);
			TextView tvNo = v.findViewById(ResourceIds.Id.dialog_prompt_btn_cancel);
			//标题
			if (!TextUtils.isEmpty(title)) {
				TextView tvTitle = v.findViewById(ResourceIds.Id.dialog_prompt_tv_title);
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(title);
			}
			//msg位置
			if (msgleftJustify) {
				tvMsg.setGravity(Gravity.LEFT);
			}
			//关闭
			if (isClose) {
				v.findViewById(ResourceIds.Id.dialog_prompt_iv_close).setVisibility(View.VISIBLE);
				// The close icon acts like a button: same cancel, and the same caller listener
				// receives the click.
				v.findViewById(ResourceIds.Id.dialog_prompt_iv_close).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cleared before cancelling, so this deliberate close never finishes the
						// activity.
						finishOnCancel = false;
						cancelDialog();
						if (clickListener != null) {
							clickListener.onClick(v);
						}
					}
				});
			}
			tvYes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finishOnCancel = false;
					// Cancelling first clears the flag, so a dialog opened by the caller's
					// listener below is not dropped.
					cancelDialog();
					if (clickListener != null) {
						clickListener.onClick(v);
					}
				}
			});

			// Four fifths of the screen width, truncated: 1080 px gives 864, and 1081 px gives
			// 4324 / 5 = 864.8, which also becomes 864.
			final int width = (int) ((getScreenWidth(activity) * 4) / 5f);
			tvMsg.setText(msg);
			tvYes.setText(strYes);
			// With no second button, the button and its spacer are removed, and the confirm button
			// gets the single-button background with opaque dark grey text.
			if (TextUtils.isEmpty(strNo)) {
				tvNo.setVisibility(View.GONE);
				v.findViewById(ResourceIds.Id.dialog_prompt_btn_space).setVisibility(View.GONE);
				tvYes.setBackgroundResource(ResourceIds.Drawable.bg_dialog_white_click_single);
				tvYes.setTextColor(0xff333333);
			} else {
				tvNo.setText(strNo);
				tvNo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finishOnCancel = false;
						cancelDialog();
						if (clickListener != null) {
							clickListener.onClick(v);
						}
					}
				});
			}


			dialog.setContentView(v);
			// With cancelable false the back key cannot cancel, so isFinish only matters for a
			// cancelDialog call.
			dialog.setCancelable(cancelable);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// A button's cancel arrives after its click, so a dialog that the click opened
					// may be the current one by then: its flag and isFinish are left alone.
					if (dialogInterface == dialog) {
						dialogShowing = false;
					}
					if (listener != null) {
						listener.onCancel(dialogInterface);
					}
					// Identity is checked again after the caller's listener, because that listener
					// may already have shown a new dialog that replaced the field.
					if (finishOnCancel && dialogInterface == dialog) {
						activity.finish();
					}
				}
			});
			//改变dialog宽度
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// Height follows the content, and width is the four-fifths value computed above.
			params.width = width;
			//显示
			if (!activity.isFinishing()) {
				dialog.show();
			} else {
				dialogShowing = false;
			}

		} catch (Exception e) {
			dialogShowing = false;
			e.printStackTrace();
		}
	}
}
