/*
 * Lets the user edit their nickname and submit it with the save text in the title bar.
 * submitNickName checks the input and posts it as request type 0. handleJson then updates the
 * in-memory profile and the userInfo JSON kept in preferences, sets RESULT_OK and closes the
 * screen.
 */
package com.ixvivel.babynurse.ui.personal;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.http.callback.JsonCallback;
import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.libs.views.ClearEditText;

public class UpdateNickNameActivity extends BaseActivity {

    ClearEditText nickNameEdit;
    String newNickName;

    /**
     * Drops an input chunk only when it is exactly one space, newline or carriage return;
     * returning null keeps the chunk as typed. Typing "a b" key by key gives "ab", but pasting "a
     * b" arrives as one chunk and keeps its space.
     */
    private InputFilter nickNameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if(source.toString().contentEquals(" ") || source.toString().contentEquals("\n") || source.toString().contentEquals("\r"))
                return "";
            else
                return null;
        }
    };

    /**
     * 修改昵称
     */
    private void submitNickName() {
        if (!loadingFlags[0]) {
            // The flag is raised before validation and lowered again on each rejected input, so
            // the user can correct the text and retry; it stays raised once a request has been
            // sent.
            loadingFlags[0] = true;
            newNickName = nickNameEdit.getText().toString();
            if(TextUtils.isEmpty(newNickName)){
                showToast("请输入新昵称");
                loadingFlags[0] = false;
            }else{
                // The comparison is exact, so a change only in letter case counts as a new
                // nickname.
                if(app.userProfile.getNickname().equals(newNickName)){
                    showToast("新昵称与旧昵称相同");
                    loadingFlags[0] = false;
                }else{
                    HttpParams params = new HttpParams();
                    params.put("uid", app.userProfile.getUid());
                    params.put("nickname", nickNameEdit.getText().toString());
                    params = NetworkClient.customSignRequestParamsEC(params);
                    NetworkClient.post(app.apiUrls.url_set_nickname())
                            .params(params)
                            .execute(new JsonCallback(0,UpdateNickNameActivity.this));
                }
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.act_update_nickname_layout;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initViews() {
        titleView.setTitle("修改昵称").addLeftImg().addRightText("保存");
    }

    @Override
    public void doClickAction(int viewId) {
        super.doClickAction(viewId);
        switch (viewId){
            case R.id.title_tv_right:
                submitNickName();
                break;
        }
    }

    @Override
    protected void initData() {
        nickNameEdit = find(R.id.act_update_nickname_et);
        // The current nickname is appended before the filter is installed, so it appears unchanged
        // even if it contains spaces.
        nickNameEdit.append(app.userProfile.getNickname());
        nickNameEdit.setFilters(new InputFilter[]{nickNameFilter});
    }

    @Override
    public void handleJson(String json, int type, boolean isFromCache) {
        super.handleJson(json, type, isFromCache);
        if(type == 0){
            showToast("修改成功");
            app.userProfile.setNickname(newNickName);
            // Only the nickname field of the stored user JSON is replaced, so the other saved
            // fields stay as they were.
            JSONObject localJson = JSONObject.parseObject(preferences.getStringData("userInfo", ""));
            localJson.put("nickname",newNickName);
            preferences.setStringData("userInfo",localJson.toString());
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
