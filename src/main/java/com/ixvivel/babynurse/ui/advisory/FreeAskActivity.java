/*
 * Screen for asking a free question: the user enters text, picks sex and birth year-month, and may
 * attach up to three pictures. On submit, any pictures are uploaded one at a time as tag-0
 * requests, and each returned URL is appended to imageUrls. After the last upload, or right away
 * when there are no pictures, commitQuestion sends the question as a tag-1 request. handleJson
 * drives this chain, and a successful commit broadcasts a refresh and closes the screen.
 * loadingFlags entries 0 and 1 match those request tags and keep a second request of the same kind
 * from starting.
 */
package com.ixvivel.babynurse.ui.advisory;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.config.AppConfig;
import com.ixvivel.babynurse.util.DatePickerDialog;
import com.ixvivel.babynurse.util.DialogHelper;
import com.ixvivel.libs.utils.BitmapUtils;
import com.ixvivel.libs.utils.DeviceInfo;
import com.ixvivel.libs.utils.FileUtils;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.utils.PhotoPreview;
import com.ixvivel.libs.photos.PhotoUtils;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class FreeAskActivity extends BaseActivity {
    private TextView titleDetails, sexTitle, dateTitle;
    private EditText contentEdit;
    private Button manButton, womanButton;
    private TextView dateText;
    private Dialog photoDialog;
    private RelativeLayout[] picRelativeLayouts;
    private ImageView[] picImageViews;
    private ImageView[] picDeleteViews;
    private Button photoButton;
    /**
     * Current year and 1-based current month, reset each time the picker opens and passed to it as
     * the starting selection.
     */
    private int year, month;
    /**
     * sex is "1" or "2" from the sex buttons, and age is a whole-year count as a decimal string
     * computed from the picked birth month.
     */
    private String sex, date, content, age;
    /**
     * Built as "{" followed by quoted URLs separated by commas and closed with "}", for example
     * {"u0","u1"} for two pictures.
     */
    private String imageUrls;
    /**
     * Position in selectedPics of the picture whose upload is in flight; handleJson compares it
     * with the last index.
     */
    private int uploadIndex;
    private ArrayList<String> selectedPics = new ArrayList<>();
    /**
     * Deleting a picture clears imageUrls through refreshPics, so the next submit uploads the
     * remaining pictures again.
     */
    private View.OnClickListener deletePicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The bound is the list size, so only delete icons of visible slots can match. The
            // loop breaks right after removal because the list has shifted.
            int length = selectedPics.size();
            for (int i = 0; i < length; i++) {
                if (v.getId() == picDeleteViews[i].getId()) {
                    selectedPics.remove(i);
                    refreshPics();
                    break;
                }
            }
        }
    };
    /**
     * Redraws the slots from selectedPics after the preview reports a deletion.
     */
    private PhotoPreview.OnItemDelListener itemDelListener = new PhotoPreview.OnItemDelListener() {
        @Override
        public void onItemDel(int position) {
            refreshPics();
        }
    };
    private View.OnClickListener picClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The matched slot index is passed to the preview as the picture to show first.
            for (int i = 0; i < picImageViews.length; i++) {
                if (v.getId() == picImageViews[i].getId()) {
                    new PhotoPreview(FreeAskActivity.this, selectedPics, i, null, itemDelListener);
                    break;
                }
            }
        }
    };
    private LinearLayout picRootLayout;
    private LinearLayout photoExplainLayout;

    /**
     * Uploads one picture, unless an upload is already marked in flight. The request is signed
     * before "img" is added, so the file is not part of the signing input.
     */
    private void uploadImage(String path) {
        if (!loadingFlags[0]) {
            showLoading();
            HttpParams params = new HttpParams();
            params.put("type", "app_ask_questions");
            params = NetworkClient.customSignRequestParamsEC(params);
            try {
                // The picture is re-encoded through BitmapUtils with 2000, 2000 bounds and written
                // under AppConfig.rootDir with the name after the last "/". For example,
                // ".../DCIM/a.jpg" becomes rootDir + "a.jpg".
                params.put("img", FileUtils.Stream2File(BitmapUtils.BitmapToStream(2000, 2000, path), AppConfig.rootDir + path.substring(path.lastIndexOf("/") + 1)));
            } catch (Exception e) {
                e.printStackTrace();
                // A failure ends the upload chain here, leaving imageUrls unclosed, so the next
                // submit starts over.
                showToast("图片上传失败");
                dismissLoading();
                return;
            }
            // Tag 0 routes the reply to the upload branch of handleJson.
            NetworkClient.postCustomFixedParams(app.apiUrls.url_image_upload(), params, 0, this);
        }
    }

    private void showDatePicker() {
        final Time time = new Time();
        time.setToNow();
        year = time.year;
        month = time.month + 1;
        // The screen width in pixels is what the dialog receives as its range argument.
        int range = DeviceInfo.getInstance(this).screenWidth;
        new DatePickerDialog(this,
                range, "选择日期", "0",
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(String timeType, String date, int year, int monthOfYear, int dayOfMonth) {
                        // Accepts a year earlier than now, or the current year with a month not
                        // after the current month. For example, month 7 of this year is rejected
                        // when the current month is 5.
                        if (time.year - year >= 0 && !(time.year - year == 0 && (time.month + 1 - monthOfYear) < 0)) {
                            // The shown text is year.month, which the submit check later reads
                            // back.
                            dateText.setText(year + "." + monthOfYear);
                            Logger.e("monthOfYear" + monthOfYear);
                            Logger.e("t.month " + time.month);
                            // Age is the year difference, minus one when the birth month has not
                            // yet come round this year. For example, three years back in month 8,
                            // with the current month 5, gives 3 - 1 = 2.
                            if ((time.month + 1 - monthOfYear) >= 0) {
                                age = time.year - year + "";
                            } else {
                                if (time.year - year == 0) {
                                    age = 0 + "";
                                } else {
                                    age = time.year - year - 1 + "";
                                }

                            }
                        } else {
                            showToast("日期超过了今天，请重新选择!");

                        }
                    }
                }, year, month, 0);
    }

    /**
     * Shows the picture area and up to three thumbnails, or the explanation layout when the list
     * is empty. The add button hides once three pictures are chosen.
     */
    private void refreshPics() {
        // The pictures changed, so the next submit uploads them again.
        imageUrls = "";
        int size = selectedPics.size();
        if (size > 0) {
            picRootLayout.setVisibility(View.VISIBLE);
            photoExplainLayout.setVisibility(View.GONE);
            if (size >= 3) {
                photoButton.setVisibility(View.GONE);
            } else {
                photoButton.setVisibility(View.VISIBLE);
            }
        } else {
            picRootLayout.setVisibility(View.GONE);
            photoExplainLayout.setVisibility(View.VISIBLE);
            photoButton.setVisibility(View.VISIBLE);
        }
        // Relies on selectedPics holding at most three paths, since every slot array has length
        // three.
        for (int i = 0; i < size; i++) {
            picRelativeLayouts[i].setVisibility(View.VISIBLE);
            picImageViews[i].setImageBitmap(
                    BitmapUtils.getSizedBitmap(
                            getResources().getDimensionPixelSize(R.dimen.x130),
                            getResources().getDimensionPixelSize(R.dimen.x130),
                            selectedPics.get(i)));
            picImageViews[i].setVisibility(View.VISIBLE);
            picDeleteViews[i].setVisibility(View.VISIBLE);
        }
        // Hides the slots past the chosen pictures, so a slot freed by a deletion disappears.
        for (int i = size; i < 3; i++) {
            picRelativeLayouts[i].setVisibility(View.GONE);
            picImageViews[i].setVisibility(View.GONE);
            picDeleteViews[i].setVisibility(View.GONE);
        }
    }

    /**
     * Gathers the three slot views into parallel arrays, so that index i means the same picture in
     * every array and in selectedPics.
     */
    private void initPicViews() {
        picRelativeLayouts = new RelativeLayout[3];
        picRelativeLayouts[0] = this.findViewById(R.id.act_free_ask_pic_rl1);
        picRelativeLayouts[1] = this.findViewById(R.id.act_free_ask_pic_rl2);
        picRelativeLayouts[2] = this.findViewById(R.id.act_free_ask_pic_rl3);

        picImageViews = new ImageView[3];
        picImageViews[0] = this.findViewById(R.id.act_free_ask_pic_iv1);
        picImageViews[1] = this.findViewById(R.id.act_free_ask_pic_iv2);
        picImageViews[2] = this.findViewById(R.id.act_free_ask_pic_iv3);

        picDeleteViews = new ImageView[3];
        picDeleteViews[0] = this.findViewById(R.id.act_free_ask_pic_del1);
        picDeleteViews[1] = this.findViewById(R.id.act_free_ask_pic_del2);
        picDeleteViews[2] = this.findViewById(R.id.act_free_ask_pic_del3);

        for (int i = 0; i < picImageViews.length; i++) {
            picImageViews[i].setOnClickListener(picClickListener);
            picDeleteViews[i].setOnClickListener(deletePicListener);
        }
    }

    /**
     * Sends the question unless a commit is already in flight. uid, sex, a non-zero age and any
     * image list go into the signed parameters, and content is added after signing.
     */
    private void commitQuestion() {
        if (!loadingFlags[1]) {
            HttpParams params = new HttpParams();
            params.put("uid", app.userProfile.getUid());
            params.put("sex", sex);
            // age comes from the date picker callback, so this step assumes a birth month was
            // accepted there.
            if (!age.equals("0")) {
                params.put("age", age);
            }
            if (!TextUtils.isEmpty(imageUrls)) {
                params.put("imgs", imageUrls);
            }
            params = NetworkClient.customSignRequestParamsEC(params);
            // an age of "0" is added only after signing
            if (age.equals("0")) {
                params.put("age", age);
            }
            params.put("content", content);

            showLoading();
            // Tag 1 routes the reply to the success branch of handleJson.
            NetworkClient.postCustomFixedParams(app.apiUrls.url_commit_ask(), params, 1, this);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.act_free_ask_layout;
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initViews() {
        titleView.setTitle("免费提问").addLeftImg();
    }

    @Override
    public void doClickAction(int id) {
        // The base class handles its shared views first; this switch then handles this screen's
        // own ids.
        super.doClickAction(id);
        switch (id) {
            case R.id.act_free_ask_btn_man:
                manButton.setTextColor(getResources().getColor(R.color.colorTitle));
                womanButton.setTextColor(getResources().getColor(R.color.color_gray_text_888888));
                manButton.setBackgroundResource(R.drawable.bg_sex_select);
                womanButton.setBackgroundResource(R.drawable.bg_sex_normal);
                sex = "1";
                break;
            case R.id.act_free_ask_btn_woman:
                womanButton.setTextColor(getResources().getColor(R.color.colorTitle));
                manButton.setTextColor(getResources().getColor(R.color.color_gray_text_888888));
                womanButton.setBackgroundResource(R.drawable.bg_sex_select);
                manButton.setBackgroundResource(R.drawable.bg_sex_normal);
                sex = "2";
                break;
            case R.id.act_free_ask_tv_date: {
                showDatePicker();
            }
            break;
            case R.id.act_free_ask_btn_photo:
                // The picture-source dialog is created once and reused. This activity is passed as
                // its click handler, so the dialog's buttons come back here as the
                // dialog_select_image ids.
                if (photoDialog == null)
                    photoDialog = DialogHelper.makeDialogForGetPic(this, this);
                photoDialog.show();
                break;
            // Checks run in a fixed order (in-flight request, content, sex, date), and each
            // failure shows a toast and stops.
            case R.id.act_free_ask_btn_ok:
                if (loadingFlags[0] || loadingFlags[1]) {
                    showToast("正在提交，请稍后");
                    return;
                }
                content = contentEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入您要提交的内容");
                    return;
                }
                if (TextUtils.isEmpty(sex)) {
                    showToast("请选择您的性别");
                    return;
                }

                date = dateText.getText().toString().trim();

                // "请选择" is the placeholder text the date field shows when no month has been
                // chosen.
                if (TextUtils.isEmpty(date) || "请选择".equals(date)) {

                    showToast("请选择年月");
                    return;
                }

                if (selectedPics != null && selectedPics.size() > 0) {
                    // A complete imageUrls (closed by "}") is reused instead of uploading the
                    // pictures again; one left open by a failed upload is started over.
                    if (imageUrls != null && imageUrls.endsWith("}")) {
                        commitQuestion();
                    } else {
                        uploadIndex = 0;
                        imageUrls = "{";
                        uploadImage(selectedPics.get(0));
                    }
                } else {
                    // Clears any earlier URL list so commitQuestion sends no "imgs" parameter.
                    imageUrls = "";
                    commitQuestion();
                }
                break;
            case R.id.dialog_select_image_btn_photos:
                // The current selection is handed to the gallery picker, whose result replaces the
                // list in onActivityResult.
                PhotoUtils.getInstance().selectPictrue(FreeAskActivity.this, false, 3, true, selectedPics);
                photoDialog.cancel();
                break;
            case R.id.dialog_select_image_btn_camera://拍照
                List<PermissionItem> permissions = new ArrayList<>();
                permissions.add(new PermissionItem(Manifest.permission.CAMERA, "照相机", R.drawable.permission_ic_camera));
                // Asks for camera permission first. The camera opens only from onFinish, and the
                // dialog closes whichever way the request ends.
                HiPermission.create(this)
                        .permissions(permissions) .filterColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .msg("使用拍照功能，需要开启拍照权限")
                        .style(R.style.PermissionStyle)
                        .filterColor(ContextCompat.getColor(this, R.color.colorTitle))
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {
                                photoDialog.cancel();
                            }

                            @Override
                            public void onFinish() {
                                // This check lets the camera open even at three pictures;
                                // onActivityResult then refuses a fourth.
                                if (selectedPics.size() <= 3)
                                    PhotoUtils.getInstance().startCamera(FreeAskActivity.this);
                                photoDialog.cancel();
                            }

                            @Override
                            public void onGuarantee(String permission, int position) {

                            }

                            @Override
                            public void onDeny(String permission, int position) {
                                photoDialog.cancel();
                            }
                        });
                break;
            case R.id.dialog_select_image_btn_cancel:
                photoDialog.cancel();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        // Looks up the views, registers click handling for the submit, photo, sex and date
        // controls, and sets up the picture slots.
        picRootLayout = this.find(R.id.act_free_ask_ll_pic_root_layout);
        photoExplainLayout = this.find(R.id.act_free_ask_ll_photo_explain);
        titleDetails = this.find(R.id.act_free_ask_tv_details_title);
        sexTitle = this.find(R.id.act_free_ask_tv_sex_title);
        dateTitle = this.find(R.id.act_free_ask_tv_date_title);
        contentEdit = this.find(R.id.act_free_ask_edt_details);
        manButton = this.find(R.id.act_free_ask_btn_man);
        womanButton = this.find(R.id.act_free_ask_btn_woman);
        dateText = this.find(R.id.act_free_ask_tv_date);
        photoButton = this.find(R.id.act_free_ask_btn_photo);

        this.click(R.id.act_free_ask_btn_ok);
        this.click(photoButton);
        this.click(manButton);
        this.click(womanButton);
        this.click(dateText);
        initPicViews();

        // The red asterisk marks the three fields that the submit check requires.
        titleDetails.setText(Html.fromHtml("详情<font color='#FF0000'>*</font>"));
        sexTitle.setText(Html.fromHtml("性别<font color='#FF0000'>*</font>"));
        dateTitle.setText(Html.fromHtml("出生年月<font color='#FF0000'>*</font>"));
    }

    @Override
    public void handleJson(String json, int tag, boolean isFromCache) {
        super.handleJson(json, tag, isFromCache);
        switch (tag) {
            case 0:
                // Clears the upload in-flight mark before the next upload begins, since
                // uploadImage skips while it is set.
                loadingFlags[0] = false;
                String imageUrl = JSONObject.parseObject(json).getString("img_url");
                // pictures are uploaded one after another; the question is committed after the last one
                if (uploadIndex == selectedPics.size() - 1) {
                    imageUrls += "\"" + imageUrl + "\"}";
                    commitQuestion();
                } else {
                    uploadIndex++;
                    imageUrls += "\"" + imageUrl + "\",";
                    uploadImage(selectedPics.get(uploadIndex));
                }
                break;

            case 1:
                showToast("提交问题成功");
                // Sends a local broadcast so other screens listening for this action can reload
                // their question lists, then closes this screen.
                LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(new Intent("intent_action_refresh_my_ask_babynurse"));
                this.finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoUtils.REQUEST_PICK) {
                selectedPics = data.getStringArrayListExtra("select_result");
                refreshPics();
            } else if (requestCode == PhotoUtils.REQUEST_CAMERA) {
                String path = PhotoUtils.getInstance().getCameraPath();
                if (selectedPics.size() >= 3) {
                    showToast("最多上传3张图片");
                } else {
                    selectedPics.add(path);
                    refreshPics();
                }
            }
        }
    }

}
