/*
 * Shows the user's avatar, nickname and user type from `app.userProfile`, and offers logout,
 * avatar change, and the nickname and user-type screens. An avatar change passes through several
 * steps: a chooser dialog, then either a camera permission check or a gallery pick, then a crop
 * handled in onActivityResult. The cropped file is uploaded with request code 0, and its reply
 * updates the profile, the preferences and the image view. Logout is confirmed through a prompt
 * dialog whose buttons come back into doClickAction. showUserInfo runs in initData and again on
 * every onResume.
 */
package com.ixvivel.babynurse.ui.personal;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.util.DialogFactory;
import com.ixvivel.dialog.DialogHelper;
import com.ixvivel.jkyimage.JImageView;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.photos.PhotoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

/**
 * 个人资料
 *
 */
public class PersonalInformationActivity extends BaseActivity {


    /**
     * Bound in initData and written by showUserInfo; avatarView is also updated directly after an
     * upload.
     */
    JImageView avatarView;
    TextView nicknameView;
    TextView userTypeView;
    @Override
    protected int getLayoutRes() {
        return R.layout.act_personal_data_layout;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initViews() {

        titleView.setTitle("我的资料").addLeftImg();
    }

    /**
     * Created on the first avatar tap and reused afterwards. The camera, gallery and cancel
     * buttons it carries arrive in doClickAction, and those cases use it without a null check.
     */
    private Dialog photoDialog = null;
    @Override
    public void doClickAction(int resId) {
        super.doClickAction(resId);
        switch (resId) {
            case R.id.dialog_prompt_btn_cancel:
                DialogHelper.cancelDialog();
                break;
            case R.id.dialog_prompt_btn_ok:
                DialogHelper.cancelDialog();

                // Logout resets the login state, the profile, `uid`, the saved login and the IM
                // session. It then broadcasts the new status locally before returning RESULT_OK.
                app.logout();

                // Receivers registered with LocalBroadcastManager for this action get
                // key_login_status false.
                Intent intent = new Intent("intent_login_status_for_babynurse");
                intent.putExtra("key_login_status", false);
                LocalBroadcastManager.getInstance(
                        getApplication()).sendBroadcast(intent);


                // RESULT_OK tells a caller that started this screen for a result that the user
                // logged out.
                setResult(RESULT_OK);

                finish();
                break;
            case R.id.act_personal_data_tv_logout:

                DialogHelper.showDialog(PersonalInformationActivity.this,"确定要退出登录吗？","确定","取消",PersonalInformationActivity.this);
                break;
            case R.id.act_personal_data_rl_avatar:
                if (photoDialog == null) {
                    photoDialog = DialogFactory.makeDialogForGetPic(this,this);
                }
                photoDialog.show();
                break;
            case R.id.dialog_select_image_btn_camera:
                // The camera needs the CAMERA permission first. The camera is started only in
                // onFinish, and the chooser is cancelled on close, denial or finish.
                List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
                permissionItems.add(new PermissionItem(Manifest.permission.CAMERA, "照相机", R.drawable.permission_ic_camera));

                HiPermission.create(PersonalInformationActivity.this)
                        .permissions(permissionItems)
                        .filterColor(ContextCompat.getColor(PersonalInformationActivity.this, R.color.colorPrimary))//图标的颜色
                        .msg("使用拍照功能，需要开启拍照权限")
                        .style(R.style.PermissionStyle)//自定义样式
                        .filterColor(ContextCompat.getColor(PersonalInformationActivity.this, R.color.colorTitle))
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {
                                photoDialog.cancel();
                            }

                            @Override
                            public void onFinish() {
                                PhotoUtils.getInstance().startCamera(PersonalInformationActivity.this);
                                photoDialog.cancel();
                            }

                            @Override
                            public void onDeny(String permission, int position) {
                                photoDialog.cancel();
                            }

                            @Override
                            public void onGuarantee(String permission, int position) {
                            }
                        });


                break;
            case R.id.dialog_select_image_btn_photos:
                // The gallery pick returns as REQUEST_PICK_FOR_CUT in onActivityResult, which then
                // starts the crop.
                PhotoUtils.getInstance().selectPictrueForCut(this);
                photoDialog.dismiss();
                break;
            case R.id.dialog_select_image_btn_cancel:
                photoDialog.dismiss();
                break;


            case R.id.act_personal_data_rl_nickname:
                ActivityNavigator.toUpdateNickname(this);
                break;
            case R.id.act_personal_data_rl_user_type:
                ActivityNavigator.toUserType(this);
                break;

        }
    }

    @Override
    protected void initData() {

        avatarView = find(R.id.act_personal_data_jv_avatar);
        nicknameView = find(R.id.act_personal_data_tv_nickname);
        userTypeView = find(R.id.act_personal_data_tv_user_type);
        click(R.id.act_personal_data_rl_avatar);
        click(R.id.act_personal_data_rl_nickname);
        click(R.id.act_personal_data_rl_user_type);
        click(R.id.act_personal_data_tv_logout);


        showUserInfo();

    }


    /**
     * Reads only `app.userProfile`. An empty avatar URL leaves the current image as it is. Only
     * the three user-type codes set a label; any other value leaves the text unchanged.
     */
    private void showUserInfo(){
        if(!TextUtils.isEmpty(app.userProfile.getAvatar())){

            avatarView.display(app.userProfile.getAvatar());
        }

        nicknameView.setText(app.userProfile.getNickname());
        if ("mother".equals(app.userProfile.getUser_type())) {
            userTypeView.setText("我是宝妈");
        } else if ("conceive".equals(app.userProfile.getUser_type())) {
            userTypeView.setText("我在备孕");
        } else if ("pregnancy".equals(app.userProfile.getUser_type())) {
            userTypeView.setText("我怀孕了");
        }

    }


    @Override
    public void handleJson(String result, int what,final boolean isFromCache) {
        super.handleJson(result, what,isFromCache);

        switch (what) {
            case 0:
                Logger.d("头像" + result);
                // Reply to the upload (what 0): its img_big value becomes the avatar in memory, in
                // preferences under userInfo_avatar, and on screen.
                JSONObject headObject = JSONObject.parseObject(result);
                final String imgpath = headObject.getString("img_big");

                showToast("修改成功");
                app.userProfile.setAvatar(imgpath);
                preferences.setStringData("userInfo_avatar", imgpath);
                avatarView.display(imgpath);
                break;
        }



    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so backing out of the camera or the crop does
        // nothing.
        if (resultCode == RESULT_OK) {// 只处理成功返回的结果
            switch (requestCode) {
                // 调用照相机返回图片文件
                case PhotoUtils.REQUEST_CAMERA:
                    Logger.e(PhotoUtils.getInstance().getCameraPath());
                    // The camera wrote to PhotoUtils' camera path, and that file is handed to the
                    // crop step.
                    PhotoUtils.getInstance().CutPicFormCamera(
                            PersonalInformationActivity.this,
                            PhotoUtils.getInstance().getCameraPath());
                    break;
                // 直接从相册获取
                case PhotoUtils.REQUEST_PICK_FOR_CUT:
                    PhotoUtils.getInstance().CutPicFormPictrue(
                            PersonalInformationActivity.this, data);
                    break;
                // 裁减图片后返回
                case PhotoUtils.REQUEST_CUT:
                    // A null crop file is reported as a failed crop, and nothing is uploaded.
                    File tempFile = PhotoUtils.getInstance().getCutPic();
                    if (tempFile != null) {
                        uploadAvatar(tempFile);
                    } else {
                        showToast("图片裁剪失败");
                    }
                    break;
                // Request code 4 only redraws the profile fields from `app.userProfile`.
                case 4:
                    showUserInfo();
                    break;
            }
        }



    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on every resume picks up nickname or user-type changes made on the screens
        // opened from here.
        showUserInfo();
    }

    private void uploadAvatar(File tempFile) {
        // loadingFlags[0] is set here before sending, so another upload is refused while it stays
        // set. If the file is missing, the flag and the loading view are cleared at once so a
        // later attempt can proceed.
        if (!loadingFlags[0]) {
            loadingFlags[0] = true;
            showLoading();
            if (!tempFile.exists()) {
                showToast("图片获取失败");
                dismissLoading();
                loadingFlags[0] = false;
                return;
            }

            HttpParams headDataMap = new HttpParams();
            headDataMap.put("uid", app.userProfile.getUid());

            // Only uid is put in before signing; the image file is added to the signed params
            // afterwards.
            headDataMap = NetworkClient.customSignRequestParamsEC(headDataMap);
            headDataMap.put("img", tempFile);


            // Code 0 routes the reply to the avatar case in handleJson.
            NetworkClient.postCustomFixedParams(app.apiUrls.url_set_avatar(), headDataMap, 0, this);

        }
    }

}
