/*
 * Shows the editor's items as swipeable full-screen pages and lets the user replace or delete the
 * image on the current page, handing the edited list back to the caller. The list arrives under
 * the "editData" extra, is shared with the pager adapter and is changed in place. Replacing runs
 * onClick, then a permission check, then the gallery or camera, then onActivityResult,
 * compressAndUpload and uploadImage, and ends in handleJson, which swaps in the returned URL.
 * currentPosition follows the visible page, and both replace and delete act on it. Every call to
 * finish returns the list with RESULT_OK.
 */
package com.ixvivel.babynurse.ui.circle;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseFragmentActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.circle.ImagePreviewAdapter;
import com.ixvivel.babynurse.utils.DialogUtils;
import com.ixvivel.babynurse.views.richtexteditor.RichTextEditor;
import com.ixvivel.dialog.DialogHelper;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.libs.utils.AnimUtils;
import com.ixvivel.libs.utils.ToastUtils;
import com.ixvivel.libs.photos.PhotoUtils;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class ImagePreviewActivity extends BaseFragmentActivity implements View.OnClickListener{

	private ViewPager viewPager;
	private ImagePreviewAdapter imageAdapter;
	/**
	 * Same instance as the adapter's data, so removals and imagePath changes show up after the
	 * adapter is rebound. initView calls size() on it, so the caller must supply it.
	 */
	private ArrayList<RichTextEditor.EditData> editDataList;
	/**
	 * Starts from the "position" extra and defaults to -1 when that is absent. The counter then
	 * reads "0/n".
	 */
	private int currentPosition;
	private TextView countText;
	/**
	 * Built lazily on the first change-image tap and reused after that. It is dismissed once the
	 * picker or camera has been launched.
	 */
	private Dialog imageDialog;
	private String currentImagePath;

	@Override
	protected void setStatusBarColor() {
		// Intentionally does nothing
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.act_image_preview;
	}

	@Override
	protected void initData() {
		// Unchecked cast: the caller must put an ArrayList of EditData under this key.
		editDataList= (ArrayList<RichTextEditor.EditData>) getIntent().getSerializableExtra("editData");
		currentPosition=getIntent().getIntExtra("position",-1);
	}

	@Override
	protected void initTitleView() {
		titleView.setVisibility(View.GONE);
	}

	@Override
	public void finish() {
		// Every path that calls finish, such as the back icon or deleting the last image, returns
		// the current list. So the caller always gets the deletions and replacements back, even an
		// empty list.
		Intent data=new Intent();
		data.putExtra("editData", editDataList);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	protected void initView() {
		viewPager=findViewById(R.id.act_image_preview_vg);
		findViewById(R.id.act_image_preview_fl_change_image).setOnClickListener(this);
		findViewById(R.id.act_image_preview_fl_delete_image).setOnClickListener(this);
		countText=findViewById(R.id.act_image_preview_tv_count);
		findViewById(R.id.act_image_preview_iv_back).setOnClickListener(this);
		imageAdapter=new ImagePreviewAdapter(this,editDataList);
		viewPager.setAdapter(imageAdapter);
		// Keeps currentPosition and the counter in step with swipes, because replace and delete
		// both use currentPosition as the index.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition=position;
				countText.setText((currentPosition+1)+"/"+editDataList.size());
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		viewPager.setCurrentItem(currentPosition);
		// Example: position 2 of 5 items shows "3/5".
		countText.setText((currentPosition+1)+"/"+editDataList.size());
	}

	@Override
	public void handleJson(String json, int what, boolean fromCache) {
		// Code 0 is the image upload sent by uploadImage; other codes are ignored.
		switch (what){
			case 0:
				JSONObject object= JSONObject.parseObject(json);
				String url= object.getString("img_url");
				if (!TextUtils.isEmpty(url)){
					RichTextEditor.EditData data=editDataList.get(currentPosition);
					// The adapter is detached before the item changes and then reattached, so the
					// pager rebuilds its pages from the changed list. setCurrentItem then returns
					// to the page that was replaced.
					viewPager.setAdapter(null);
					data.imagePath=url;
					imageAdapter.notifyDataSetChanged();
					viewPager.setAdapter(imageAdapter);
					viewPager.setCurrentItem(currentPosition);
					// The compressed copy that was just uploaded is deleted only after the server
					// returned a URL.
					if (!TextUtils.isEmpty(currentImagePath)){
						File file=new File(currentImagePath);
						if (file.exists()){
							file.delete();
						}
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case PhotoUtils.REQUEST_PICK:
				if (resultCode==RESULT_OK){
					// The gallery result is resolved to a file path because Tiny and the upload
					// both work on paths. A path that cannot be resolved gives the "not found"
					// toast instead.
					Uri imageUri= PhotoUtils.getInstance().getUri(this,data);
					String imgPath= PhotoUtils.getPath(this,imageUri);
					if (!TextUtils.isEmpty(imgPath)){
						compressAndUpload(imgPath);
					} else {
						showToast("照片不存在");
					}
				}
				break;

			case PhotoUtils.REQUEST_CAMERA:
				if (resultCode==RESULT_OK){
					// The camera photo's path is read from the PhotoUtils instance rather than
					// from the result intent.
					String camPath= PhotoUtils.getInstance().getCameraPath();
					if (!TextUtils.isEmpty(camPath)){
						compressAndUpload(camPath);
					} else {
						showToast("照片不存在");
					}
				}
				break;
		}
	}

	private void compressAndUpload(final String imagePath) {
		// Compression runs through Tiny's callback, which gets a success flag and the output file
		// path.
		Tiny.getInstance().source(imagePath)
				.asFile()
				.withOptions(new Tiny.FileCompressOptions())
				.compress(new FileCallback() {
					@Override
					public void callback(boolean isSuccess, String outfile) {
						// If compression fails, the uncompressed source is uploaded instead, and kept.
						if (isSuccess) {
							uploadImage(outfile, true);
						} else {
							uploadImage(imagePath, false);
						}
					}

				});
	}

	private void uploadImage(final String path, boolean compressed) {
		// While loadingFlags[0] is set, a new image is dropped without notice. The index matches
		// the request code 0 used for this upload.
		if (!loadingFlags[0]) {
			showLoading();
			// Remembered so handleJson can delete the compressed copy once the upload succeeds; the
			// user's own photo is never deleted.
			currentImagePath = compressed ? path : null;
			HttpParams postParams = new HttpParams();
			postParams.put("type", "app_topic_image");
			postParams.put("img", new File(path));
			// Request code 0 sends the reply to case 0 of handleJson.
			NetworkClient.postCustomFixedParams(app.apiUrls.url_image_upload(), NetworkClient.customSignRequestParamsEC(postParams), 0, this);
		}
	}

	/**
	 * 请求获取图片权限
	 */
	private void checkPhotoPermission() {
		// The gallery needs only storage write access. onFinish opens the picker, and onClose
		// shows a toast without opening it.
		List<PermissionItem> permissions = new ArrayList<PermissionItem>();
		permissions.add(new PermissionItem("android.permission.WRITE_EXTERNAL_STORAGE", "写入存储空间", R.drawable.permission_ic_memory));

		HiPermission.create(this)
				.title("亲爱的宝妈")
				.permissions(permissions)
				.msg("为了给您提供更好的服务，让宝宝更好的成长\n请允许以下权限")
				.style(R.style.PermissionStyle)
				.filterColor(ContextCompat.getColor(this, R.color.colorTitle))
				.checkMutiPermission(new PermissionCallback() {
					@Override
					public void onClose() {
						ToastUtils.showToastShort(ImagePreviewActivity.this, "授权失败，无法打开相册");
					}

					@Override
					public void onFinish() {
						pickPhoto();
					}

					@Override
					public void onDeny(String permission, int position) {

					}

					@Override
					public void onGuarantee(String permission, int position) {

					}
				});
	}

	private void pickPhoto() {
		PhotoUtils.getInstance().selectPicture(this);
		if (imageDialog != null)
			imageDialog.dismiss();
	}

	/**
	 * 请求拍照权限
	 */
	private void checkCameraPermission() {
		List<PermissionItem> permissions = new ArrayList<PermissionItem>();
		// The camera needs both camera and storage permissions before openCamera runs.
		permissions.add(new PermissionItem("android.permission.CAMERA", "照相机", R.drawable.permission_ic_camera));
		permissions.add(new PermissionItem("android.permission.WRITE_EXTERNAL_STORAGE", "写入存储空间", R.drawable.permission_ic_memory));

		HiPermission.create(this)
				.title("亲爱的宝妈")
				.permissions(permissions)
				.msg("为了给您提供更好的服务，让宝宝更好的成长\n请允许以下权限")
				.style(R.style.PermissionStyle)
				.filterColor(ContextCompat.getColor(this, R.color.colorTitle))
				.checkMutiPermission(new PermissionCallback() {
					@Override
					public void onClose() {
						ToastUtils.showToastShort(ImagePreviewActivity.this, "授权失败，无法打开相机");
					}

					@Override
					public void onFinish() {
						openCamera();
					}

					@Override
					public void onDeny(String permission, int position) {

					}

					@Override
					public void onGuarantee(String permission, int position) {

					}
				});
	}

	private void openCamera() {
		PhotoUtils.getInstance().startCamera(this);
		if (imageDialog != null)
			imageDialog.dismiss();
	}

	private void deleteCurrentImage() {
		// The adapter is detached before the removal and rebound afterwards, so the pager does not
		// work with a stale item count.
		viewPager.setAdapter(null);
		editDataList.remove(currentPosition);
		if (editDataList.size()==0){
			// Deleting the last item closes the screen, and the caller gets an empty list back.
			finish();
		}else {
			imageAdapter.notifyDataSetChanged();
			viewPager.setAdapter(imageAdapter);
			// Example: with 3 items at index 2, deleting leaves 2 items; index 2 is now out of
			// range, so it becomes 1 and the counter reads "2/2".
			if (currentPosition>=editDataList.size()){
				currentPosition--;
			}
			viewPager.setCurrentItem(currentPosition);
			countText.setText((currentPosition+1)+"/"+editDataList.size());
		}
	}

	@Override
	public void onClick(View v) {
		// This activity is the click listener for its own buttons, for the confirm prompt from
		// DialogHelper and for the picture-source dialog, so all of their ids are handled here.
		switch (v.getId()){
			case R.id.act_image_preview_iv_back:
				finish();
				AnimUtils.pushRightInAndOut(this);
				break;

			case R.id.act_image_preview_fl_change_image:
				if (imageDialog == null)
					imageDialog = DialogUtils.makeDialogForGetPic(this, this);
				imageDialog.show();
				break;

			case R.id.act_image_preview_fl_delete_image:
				DialogHelper.showDialog(this,"确定要删除该图片吗？","确定","取消",this);
				break;

			case R.id.dialog_prompt_btn_cancel:
				DialogHelper.cancelDialog();
				break;

			case R.id.dialog_prompt_btn_ok:
				// Confirming the prompt opened by the delete button removes the current page.
				DialogHelper.cancelDialog();
				deleteCurrentImage();
				break;

			case R.id.dialog_select_image_btn_photos:
				checkPhotoPermission();
				break;
			case R.id.dialog_select_image_btn_camera:
				checkCameraPermission();
				break;
			case R.id.dialog_select_image_btn_cancel:
				if (imageDialog != null)
					imageDialog.dismiss();
				break;
		}
	}
}
