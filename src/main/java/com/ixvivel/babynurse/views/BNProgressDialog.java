/*
 * Shows a centred loading dialog whose CircleProgress, filled to 1f, spins from onStart until
 * onStop; touching outside cancels it and losing window focus dismisses it.
 */
package com.ixvivel.babynurse.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.views.refreshlayout.CircleProgress;

public class BNProgressDialog extends Dialog {

	private CircleProgress ivProgress;

	public BNProgressDialog(Context context) {
		this(context, R.style.DialogStyleNoFullBGNoChange);
	}

	public BNProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_progress);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		ivProgress = findViewById(R.id.loadingImageView);
		ivProgress.setProgress(1f);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ivProgress.startSpin();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ivProgress.stopSpin();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Any loss of focus, not only a touch outside, dismisses the dialog, and dismissing runs
		// onStop, which stops the spin.
		if (!hasFocus) {
			dismiss();
		}
	}
}
