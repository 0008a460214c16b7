/*
 * Builds a forum post from a title and a RichTextEditor body that mixes text with uploaded images,
 * then publishes it together with the "type_id" passed in the intent. Images go through the same
 * steps as in the preview screen: permission, then gallery or camera, then Tiny compression, then
 * upload. The returned URL is then inserted into the editor at the image's aspect ratio. Request
 * code 0 is an image upload and 1 is publishing; activity result 100 brings back an edited item
 * list. A layout listener guesses whether the soft keyboard is open and shows or hides the close
 * and image buttons to match.
 */
package com.ixvivel.babynurse.ui.circle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.base.HttpResultHelper;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.utils.DialogUtils;
import com.ixvivel.babynurse.views.richtexteditor.RichTextEditor;
import com.ixvivel.dialog.DialogHelper;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.http.model.BaseResponse;
import com.ixvivel.libs.utils.DensityUtils;
import com.ixvivel.libs.utils.KeyboardUtils;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.photos.PhotoUtils;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class PublishPostsActivity extends BaseActivity {

	private Context context;
	private RichTextEditor editor;
	private EditText titleInput;
	/**
	 * Defaults to -1 when the intent has no "type_id" and is sent unchanged with the post.
	 */
	private int typeId;
	private ImageView closeButton;
	private TextView selectImageButton;
	private FrameLayout outsideLayout;
	private Dialog imageDialog;
	/**
	 * Written by the layout listener and read when the outside area is tapped.
	 */
	private boolean keyboardVisible;
	private View rootView;
	/**
	 * The file last sent for upload. handleJson reads its size to get the image ratio.
	 */
	private String currentImagePath;
	/** Whether currentImagePath is the app's compressed copy, which alone is deleted after its upload. */
	private boolean currentImageCompressed;

	@Override
	protected int getLayoutRes() {
		return R.layout.act_publish_posts_layout;
	}

	@Override
	protected void initParams() {
		context=this;
		typeId=getIntent().getIntExtra("type_id",-1);
	}

	@Override
	protected void initViews() {
		titleView.setTitle("发帖")
				.addLeftImg()
				.addRightText("发布");
	}

	@Override
	protected void initData() {
		selectImageButton=find(R.id.act_publish_posts_tv_select_img);
		editor=find(R.id.act_publish_posts_rte_content);
		titleInput=find(R.id.act_publish_posts_et_title);
		closeButton=find(R.id.act_publish_posts_iv_close);
		outsideLayout=find(R.id.act_publish_posts_fl_out_side);
		click(outsideLayout);
		click(closeButton);
		click(selectImageButton);
		rootView=find(R.id.act_publish_posts_rl_root);
		// The keyboard height is estimated as the root view's height minus the visible window
		// frame. Example: a root of 1920 px and a visible frame from 0 to 1100 give 820 px, which
		// counts as open if 200 from DensityUtils.dip2px is below that, say 600 px.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				int screenHeight = rootView.getRootView().getHeight();
				int softKeyboardHeight = screenHeight - (r.bottom - r.top);
				if (softKeyboardHeight > DensityUtils.dip2px(context, 200.0F)) {
					// While the title has focus, the close and image buttons stay hidden. When the
					// keyboard is up for the body, the outside area is disabled and both buttons
					// are shown.
					if (titleInput.isFocused()){
						closeButton.setVisibility(View.GONE);
						selectImageButton.setVisibility(View.GONE);
					}else{
						outsideLayout.setEnabled(false);
						closeButton.setVisibility(View.VISIBLE);
						selectImageButton.setVisibility(View.VISIBLE);
					}
					keyboardVisible=true;
				}else{
					if (!titleInput.isFocused()){
						// The outside area is enabled again only when the title is not focused.
						outsideLayout.setEnabled(true);
					}
					closeButton.setVisibility(View.GONE);
					keyboardVisible=false;
					selectImageButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void doClickAction(int id) {
		// Handles the title bar buttons, this screen's own views, the exit-confirm prompt and the
		// picture-source dialog.
		switch (id){
			case R.id.title_iv_left:
				confirmExit();
				break;
			case R.id.title_tv_right:
				submitPost();
				break;
			case R.id.act_publish_posts_iv_close:
				KeyboardUtils.hideKeyBoard(this);
				closeButton.setVisibility(View.GONE);
				break;
			case R.id.act_publish_posts_tv_select_img:
				// The limit counts the images the editor already holds: with 10, no further image
				// can be added.
				if (editor.getAllImage().size()>=10){
					showToast("最多只能选择10张图片");
				}else {
					if (imageDialog == null) {
						imageDialog = DialogUtils.makeDialogForGetPic(this, this);
					}
					imageDialog.show();
				}
				break;
			case R.id.act_publish_posts_fl_out_side:
				// Tapping the outside area only brings the keyboard back; it does nothing while
				// the keyboard is open.
				if (!keyboardVisible){
					editor.showKeyBoard();
				}
				break;

			case R.id.dialog_prompt_btn_cancel:
				DialogHelper.cancelDialog();
				break;
			case R.id.dialog_prompt_btn_ok:
				DialogHelper.cancelDialog();
				// The OK button comes from the confirmExit prompt, so it throws the draft away.
				finish();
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

	/**
	 * 请求获取图片权限
	 */
	private void checkPhotoPermission() {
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
						showToast("授权失败，无法打开相册");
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
						showToast("授权失败，无法打开相机");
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case PhotoUtils.REQUEST_PICK:
				if (resultCode==RESULT_OK){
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
					String camPath= PhotoUtils.getInstance().getCameraPath();
					if (!TextUtils.isEmpty(camPath)){
						compressAndUpload(camPath);
					} else {
						showToast("照片不存在");
					}
				}
				break;
			// Expects a result with an ArrayList under "editData", the extra ImagePreviewActivity
			// puts in its result, and reloads the editor from it.
			case 100:
				if (resultCode==RESULT_OK){
					ArrayList<RichTextEditor.EditData> editList = (ArrayList<RichTextEditor.EditData>) data.getSerializableExtra("editData");
					editor.notifyDataChange(editList);
				}
				break;
			
		}
	}

	private void compressAndUpload(final String path) {
		Tiny.getInstance().source(path)
				.asFile()
				.withOptions(new Tiny.FileCompressOptions())
				.compress(new FileCallback() {
					@Override
					public void callback(boolean isSuccess, String outfile) {
						// If compression fails, the original file is uploaded instead, and kept.
						if (isSuccess) {
							uploadImage(outfile, true);
						} else {
							uploadImage(path, false);
						}
					}

				});
	}

	private void uploadImage(String path, boolean compressed) {
		// loadingFlags[0] goes with request code 0. While it is set, another image is dropped
		// without notice.
		if (!loadingFlags[0]){
			showLoading();
			// Both are kept for handleJson: the path for the ratio and the flag for deciding
			// whether to delete.
			currentImagePath=path;
			currentImageCompressed=compressed;
			HttpParams postParams=new HttpParams();
			postParams.put("type","app_topic_image");
			postParams.put("img",new File(path));
			NetworkClient.postCustomFixedParams(app.apiUrls.url_image_upload(), NetworkClient.customSignRequestParamsEC(postParams),0,this);
		}
	}

	/**
	 * inJustDecodeBounds reads only the dimensions, so no bitmap is loaded into memory. Example:
	 * 1080×1920 gives 0.5625. If decoding fails, BitmapFactory sets both values to -1, which gives
	 * 1.0.
	 */
	private float getImageRatio(String path){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(path,options);
		return (float)options.outWidth/(float)options.outHeight;
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	/**
	 * Used by both the back key and the title bar's left icon. An empty title with no editor data
	 * closes at once; anything else asks first.
	 */
	private void confirmExit(){
		String title=titleInput.getText().toString().trim();
		List<RichTextEditor.EditData> editList = editor.buildEditData();
		if (TextUtils.isEmpty(title)&&editList.isEmpty()){
			finish();
		}else {
			DialogHelper.showDialog(this,"确定要取消发帖吗？","确定","取消",this);
		}
	}

	/**
	 * A user who is not logged in is sent to login without any checks. Otherwise the title is
	 * checked before the body, so only one toast appears at a time.
	 */
	private void submitPost(){
		if (app.isLoggedIn){
			String title=titleInput.getText().toString().trim();
			if (TextUtils.isEmpty(title)){
				showToast("请输入标题");
			}else {
				List<RichTextEditor.EditData> editList = editor.buildEditData();
				if (editList.isEmpty()){
					showToast("请输入帖子内容");
				}else{
					// Everything is put into a single paragraph. An item with empty inputStr
					// counts as an image. Example: text "Hi" followed by an image at u gives
					// "<p>Hi<img alt="" src="u" /></p>".
					StringBuilder stringBuilder=new StringBuilder();
					stringBuilder.append("<p>");
					for (RichTextEditor.EditData editData:editList){
						if (TextUtils.isEmpty(editData.inputStr)){
							stringBuilder.append("<img alt=\"\" src=\"");
							stringBuilder.append(editData.imagePath);
							stringBuilder.append("\" />");
						}else {
							stringBuilder.append(editData.inputStr);
						}
					}
					stringBuilder.append("</p>");
					String content=stringBuilder.toString();
					publishPost(title,content);
				}
			}


		}else{
			ActivityNavigator.toLogin(this,true);
		}
	}

	@Override
	public void onSuccess(String json, int requestCode) {
		// For the publish request, a response code of 200 shows the server's message.
		BaseResponse response = HttpResultHelper.success(json, requestCode, this,false);
		if (response!=null){
			switch (requestCode){
				case 1:
					if (response.getCode()==200){
						showToast(response.getMsg());
					}
					break;
			}
		}
	}

	private void publishPost(String title,String content){
		Logger.e(content);
		// loadingFlags[1] goes with request code 1 and blocks a second publish.
		if (!loadingFlags[1]){
			showLoading();
			HttpParams postParams=new HttpParams();
			postParams.put("type_id",typeId);
			// Only type_id goes into customSignRequestParamsEC. The title and content are added to
			// its result afterwards.
			HttpParams httpParam=NetworkClient.customSignRequestParamsEC(postParams);
			httpParam.put("title",title);
			httpParam.put("content",content);
			NetworkClient.postCustomFixedParams(app.apiUrls.url_publish_posts(),httpParam,1,this);
		}
	}

	@Override
	public void handleJson(String json, int requestCode, boolean fromCache) {
		switch (requestCode){
			case 0:
				// Code 0 is an image upload: the returned URL is inserted at the cursor position
				// the editor keeps.
				JSONObject object= JSONObject.parseObject(json);
				String url= object.getString("img_url");
				if (!TextUtils.isEmpty(url)){
					// The ratio must be read before the compressed copy is deleted just below.
					editor.insertImage(url,getImageRatio(currentImagePath));
					// The user's own photo is kept when compression failed and it was uploaded
					// directly; only the compressed copy is deleted.
					if (currentImageCompressed && !TextUtils.isEmpty(currentImagePath)){
						File file=new File(currentImagePath);
						if (file.exists()){
							file.delete();
						}
					}
				}
				break;
			case 1:
				// The publish reply closes the screen.
				finish();
				break;
		}
	}
}
