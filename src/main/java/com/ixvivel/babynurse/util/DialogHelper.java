/*
 * Builds two bottom-anchored dialogs, an action menu and an image source chooser, and returns them
 * unshown. Every button click goes to the one listener the caller gives, which tells buttons apart
 * by view id. Both dialogs share the same window style.
 */
package com.ixvivel.babynurse.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ixvivel.babynurse.R;

public class DialogHelper {

	/**
	 * Sets full width and wrapped height, pins the window to the bottom and applies the bottom
	 * slide animation style.
	 */
	private static void setBottomStyle(Window window){
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.gravity = Gravity.BOTTOM;
	}

	/* 底部操作菜单的dialog，canStick 控制置顶按钮是否显示 */
	public static Dialog makeDialogForCircleBottom(Activity c, boolean canStick, View.OnClickListener listener){
		View v = c.getLayoutInflater().inflate(R.layout.dialog_circle_bottom_layout, null);


		Button stick = v.findViewById(R.id.dialog_circle_bottom_btn_stick_top);
		View line = v.findViewById(R.id.dialog_circle_bottom_line);
		// canStick shows or hides the stick button together with its divider line.
		if(canStick){
			stick.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		} else {
			stick.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		// The listener is attached even while the stick button is hidden.
		stick.setOnClickListener(listener);
		v.findViewById(R.id.dialog_circle_bottom_btn_exit).setOnClickListener(listener);
		v.findViewById(R.id.dialog_circle_bottom_btn_cancel).setOnClickListener(listener);

		Dialog dialog = new Dialog(c, R.style.DialogStyleNoFullBGChange);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(true);
		setBottomStyle(dialog.getWindow());
		return dialog;
	}

	/* 获取图片或者拍照的dialog */
	public static Dialog makeDialogForGetPic(Activity c, View.OnClickListener listener){
		View v = c.getLayoutInflater().inflate(R.layout.dialog_select_image_layout, null);
		
		v.findViewById(R.id.dialog_select_image_btn_camera).setOnClickListener(listener);
		v.findViewById(R.id.dialog_select_image_btn_photos).setOnClickListener(listener);
		v.findViewById(R.id.dialog_select_image_btn_cancel).setOnClickListener(listener);

		Dialog dialog = new Dialog(c, R.style.DialogStyleNoFullBGChange);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(true);
		setBottomStyle(dialog.getWindow());
		return dialog;
	}
}
