/*
 * Collects feedback text and an optional mobile number, then submits them to the feedback URL as
 * one signed POST. The title bar's right text acts as the submit button. A second clickable text
 * opens an external chat view built from the number shown in that text. A successful reply
 * (request type 0) shows a thank-you toast and closes the screen.
 */
package com.ixvivel.babynurse.ui.personal;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;

public class FeedbackActivity extends BaseActivity {
    private EditText contentEdit, mobileEdit;
    /**
     * Trimmed copies of the inputs, captured on submit and read by submitFeedback.
     */
    private String content, mobile;
    private TextView qqText;

    @Override
    protected int getLayoutRes() {
        return R.layout.act_feedback_layout;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initViews() {
        titleView.setTitle("意见反馈").addLeftImg().addRightText("提交");
    }

    @Override
    public void doClickAction(int id) {
        super.doClickAction(id);

        switch (id) {
            case R.id.title_tv_right:
                content = contentEdit.getText().toString().trim();
                // Content is required; text made only of spaces counts as empty because it is
                // trimmed first.
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入反馈意见");
                    return;
                }

                // The mobile number is optional; submitFeedback leaves it out when it is empty.
                mobile = mobileEdit.getText().toString().trim();
                //提交到后台
                submitFeedback();

                break;
            case R.id.act_feedback_tv_toqq:
                // The URI is built from the number shown in qqText, which initData sets.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqText.getText().toString().trim();
                try {
                    // If no installed app can handle the URI, startActivity throws and the toast
                    // below is shown.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    // 未安装手Q或安装的版本不支持
                    showToast("您还未安装QQ客户端");
                }
                break;
        }
    }

    @Override
    protected void initData() {
        contentEdit = find(R.id.act_feedback_edt_content);
        mobileEdit = find(R.id.act_feedback_edt_mobile);
        qqText = find(R.id.act_feedback_tv_toqq);
        qqText.setText("123456789");
        click(qqText);
    }

    /**
     * 提交 意见反馈
     */
    private void submitFeedback() {
        // While flag 0 is set, another tap only shows the "submitting" toast and sends nothing.
        if (!loadingFlags[0]) {
            loadingFlags[0] = true;
            HttpParams params = new HttpParams();
            if (app.isLoggedIn) {
                params.put("uid", app.userProfile.getUid());
            }
            if (!TextUtils.isEmpty(mobile)) {
                params.put("mobile", mobile);
            }
            // Only uid and mobile are passed in for signing; content is added to the returned
            // params afterwards.
            HttpParams httpParams = NetworkClient.customSignRequestParamsEC(params);
            httpParams.put("content", content);

            showLoading();
            // Request type 0 sends the reply to case 0 of handleJson.
            NetworkClient.postCustomFixedParams(app.apiUrls.url_feedback(), httpParams, 0, this);
        } else {
            showToast("正在提交您的意见，请稍后");
        }
    }

    @Override
    public void handleJson(String json, int type, boolean isFromCache) {
        super.handleJson(json, type, isFromCache);
        switch (type) {
            case 0:
                showToast("你的反馈已收到，感谢使用！");
                finish();
                break;
        }
    }
}
