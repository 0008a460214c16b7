/*
 * Shows the new-version dialog for the VersionInfo passed as the "version" extra. On confirm it
 * starts UpdateService with the download URL, a "jky" folder on external storage, the APK name and
 * the expected size, then closes. Cancel dismisses the dialog and closes. A missing VersionInfo
 * shows a toast and finishes at once.
 */
package com.ixvivel.babynurse.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.ixvivel.dialog.DialogHelper;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.model.VersionInfo;
import com.ixvivel.babynurse.service.UpdateService;
import com.ixvivel.libs.utils.StorageUtils;
import com.ixvivel.libs.utils.Preferences;
import com.ixvivel.libs.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 升级<br/>
 */
public class UpdateDialogActivity extends Activity implements View.OnClickListener {
	private VersionInfo updateInfo;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_prompt_btn_ok: {
			if (StorageUtils.isSDCardAvailable()) {
				// The keys must match those UpdateService.onStartCommand reads. "downloadid" is
				// not set, so the service uses notification id 0.
				Bundle bundle = new Bundle();
				bundle.putString("requestUrl", updateInfo.getDownload_url());
				// The trailing slash is harmless because the service joins the parts with new
				// File(savePath, saveName).
				bundle.putString("savePath", Environment.getExternalStorageDirectory().toString() + "/jky/");
				bundle.putString("saveName", updateInfo.getApk_name());
				bundle.putInt("apkSize", updateInfo.getSize());

				Intent serviceIntent = new Intent(getApplicationContext(), UpdateService.class);
				serviceIntent.putExtras(bundle);
				startService(serviceIntent);

				// Finishes only once the service has started; without storage, the dialog stays
				// open so the user can retry or cancel.
				finish();
			} else {
				ToastUtils.showToastShort(this, "升级失败，内存卡不可用");
			}
		}
			break;
		case R.id.dialog_prompt_btn_cancel:
			DialogHelper.cancelDialog();
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		updateInfo = (VersionInfo) getIntent().getSerializableExtra("version");
		if (updateInfo == null) {
			ToastUtils.showToastShort(this, "升级信息获取失败，请稍后重试");
			finish();
		} else {
			// Removing "\r" turns "\r\n" line ends into plain "\n" for the dialog text.
			String content = updateInfo.getMsg().replaceAll("\r", "");// 去掉回车字符
			// Constraint 1 shows the same dialog and additionally resets "lastUpdateTime" to 0.
			if (updateInfo.getConstraint() == 1) {
				DialogHelper.showDialog(this, "新版本更新", content, "立即更新", "取消", this, false);

				Preferences.make(this).setLongData("lastUpdateTime", 0);
			} else {
				DialogHelper.showDialog(this, "新版本更新", content, "立即更新", "取消", this, false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog opened through DialogHelper along with this activity.
		DialogHelper.cancelDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
}
