/*
 * Shows a message in a dialog-styled Activity with a confirm and a cancel button. onCreate sizes
 * the window, wires both buttons to onClick and passes the launch intent to handleIntent.
 * onNewIntent reuses handleIntent, so a new intent delivered to the running instance replaces the
 * text and link. Either button closes the screen, and confirm first opens the link in
 * APPWebActivity when one is present. Page start and end are reported to Umeng analytics.
 */
package com.ixvivel.babynurse.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivel.babynurse.R;
import com.ixvivel.libs.utils.AnimUtils;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.utils.ScreenUtils;
import com.umeng.analytics.MobclickAgent;

public class DialogMsgShowActivity extends Activity implements View.OnClickListener {
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView messageView;
    /**
     * Set by handleIntent, so onClick uses the link from the most recent intent.
     */
    private String link;

    @Override
    public void onClick(View v) {
        // Only the confirm button has a case; cancel falls through straight to finish.
        switch (v.getId()) {
            case R.id.dialog_prompt_btn_ok:
                if (!TextUtils.isEmpty(link)){
                    ActivityNavigator.toAppWeb(this, link, null);
                }
                break;
        }
        finish();
        AnimUtils.alphaInAndOut(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_prompt_layout);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window is 80% of the screen width, for example 864 px on a 1080 px wide screen.
        layoutParams.width = (int) (ScreenUtils.getInstance(this).screenWidth * 4 / 5.0f);

        messageView = findViewById(R.id.dialog_prompt_tv_msg);
        confirmButton = findViewById(R.id.dialog_prompt_btn_ok);
        cancelButton = findViewById(R.id.dialog_prompt_btn_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        // Only type 1 changes the buttons; any other value, including the default 0, keeps the
        // layout as inflated.
        int type = intent.getIntExtra("type", 0);
        String msg = intent.getStringExtra("msg");
        link = intent.getStringExtra("link");

        Logger.e("dialog msg show msg = " + msg);
        messageView.setText(msg);
        if (type == 1){
            // Without a link there is nothing to view, so cancel and the spacer are hidden and
            // confirm takes the single-button background.
            if (TextUtils.isEmpty(link)){
                cancelButton.setVisibility(View.GONE);
                confirmButton.setBackgroundResource(R.drawable.bg_dialog_white_click_single);
                findViewById(R.id.dialog_prompt_btn_space).setVisibility(View.GONE);
            } else {
                confirmButton.setText("查看");
                cancelButton.setText("确定");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i("new intent");
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }
}
