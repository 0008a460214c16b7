/*
 * Chat screen base: a fixed layout whose input bar switches between typing and hold-to-talk, with
 * emoji and "more" panels below it and a body area that subclasses fill with addBodyView.
 * initParams creates the voice recorder before the layout exists; initData, which BaseActivity
 * calls after inflating the layout, binds every view and wires clicks, text watching and the
 * press, slide and release gestures of the talk button. Clicks reach doClickAction, which toggles
 * modes and panels and posts delayed messages to panelHandler to show a panel. Photo results from
 * the camera or picker come back through onActivityResult and are resolved to a file path for
 * onPhotoSelected.
 */
package com.ixvivel.babynurse;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.libs.utils.ClickUtils;
import com.ixvivel.libs.utils.EmojiData;
import com.ixvivel.libs.utils.KeyboardUtils;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.voice.VoiceRecordListener;
import com.ixvivel.libs.voice.VoiceRecorder;
import com.ixvivel.libs.photos.PhotoUtils;
import com.ixvivel.libs.views.PageIndicator;

import java.util.ArrayList;

public abstract class BaseChatActivity extends BaseActivity implements VoiceRecordListener, VoiceRecorder.Callback {
    /**
     * Filled by initData from the chat layout; every view field below is null until then.
     */
    protected ViewGroup chatBodyContainer;
    protected ViewGroup inputLayout;
    protected LinearLayout faceLayout;
    protected LinearLayout moreLayout;
    protected LinearLayout inputShowLayout;
    protected EditText inputEdit;
    protected TextView giftBtn;
    protected TextView clearHistoryBtn;
    protected TextView cannotInputView;
    protected ImageView voiceToggleBtn;
    protected ImageView emojiBtn;
    protected ImageView moreBtn;
    protected TextView sendBtn;
    protected Button voiceInputBtn;
    private ViewPager emojiPager;
    private PageIndicator emojiIndicator;
    /**
     * Created in initParams with this activity as both record listener and callback.
     */
    protected VoiceRecorder voiceRecorder = null;
    /**
     * Compared by prefix with "ext_zhineng"; a null value is treated like any other target.
     */
    protected String chatTargetId;
    /**
     * Set when the talk button is pressed and cleared only by onRecordTimeout.
     */
    private boolean isRecording;
    private int voiceId;
    /**
     * The Y position of the press, used to measure how far the finger slides while recording.
     */
    private float touchStartY = 0.0f;
    private Vibrator vibrator;
    protected TextView newMessageTip;

    /**
     * The id is the current time in whole seconds, so two recordings started within the same
     * second get the same id; for example 12345678 ms gives "12345".
     */
    private String nextVoiceId() {
        this.voiceId = (int) (System.currentTimeMillis() / 1000);
        Logger.e("voice id = " + this.voiceId);
        return this.voiceId + "";
    }

    private void initEmojiPager() {
        // EmojiData builds the emoji pages into the pager and ties them to inputEdit; the
        // indicator then follows the pager.
        EmojiData.getInstance(getApplicationContext()).getEmojiView(this.emojiPager, this.inputEdit);
        this.emojiIndicator.setViewPager(this.emojiPager);
        this.emojiIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // The selected page is stored back into EmojiData so it can keep track of the
                // current emoji page.
                EmojiData.getInstance(BaseChatActivity.this.getApplicationContext()).setCurrentPage(position);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The layout is inflated without a parent, so the size comes from the MATCH_PARENT params
     * given to addView.
     */
    protected void addBodyView(int layoutId) {
        this.chatBodyContainer.addView(getLayoutInflater().inflate(layoutId, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Handles only the camera and picker request codes; other codes and non-OK results are
     * ignored.
     */
    protected void handleActivityPick(int requestCode, int resultCode, Intent data) {
        String picturePath;
        switch (requestCode) {
            case PhotoUtils.REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Without a result Uri, the file path that PhotoUtils prepared for the camera
                    // is used.
                    if (data == null || data.getData() == null) {
                        picturePath = PhotoUtils.getInstance().getCameraPath();
                    } else {
                        Uri selectedImage = data.getData();
                        // The query only tests whether the resolver can read the Uri; when it
                        // returns no cursor, PhotoUtils derives a Uri from the intent instead,
                        // otherwise the cursor is closed and the original Uri is kept.
                        Cursor cursor = getContentResolver().query(selectedImage, new String[]{"_data"}, null, null, null);
                        if (cursor == null) {
                            selectedImage = PhotoUtils.getInstance().getUri(this, data);
                        } else {
                            cursor.close();
                        }
                        picturePath = PhotoUtils.getInstance().getFilePathByFileUri(this, selectedImage);
                    }
                    onPhotoSelected(picturePath);
                    return;
                }
                return;
            case PhotoUtils.REQUEST_PICK:
                if (resultCode == RESULT_OK && data != null) {
                    // The picker returns its choices as a string list extra; only the first path
                    // is used, and a missing, empty or blank result shows a toast.
                    ArrayList<String> picturePaths = data.getStringArrayListExtra("select_result");
                    if (picturePaths != null && picturePaths.size() > 0 && !TextUtils.isEmpty(picturePaths.get(0))) {
                        Logger.i("picture = " + picturePaths.get(0));
                        onPhotoSelected(picturePaths.get(0));
                        return;
                    }
                    showToast("图片选择失败，请重新选择");
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Hook called with the resolved file path of the chosen or captured photo; it does nothing
     * here.
     */
    protected void onPhotoSelected(String picturePath) {
    }

    protected int getLayoutRes() {
        return R.layout.act_basechat_layout;
    }

    /**
     * The base keyboard check is disabled; dispatchTouchEvent below calls it through
     * hidePanelOnTouch, and only for touches above the input bar.
     */
    protected void hideKeyboardOnTouch(MotionEvent ev) {
    }

    /**
     * The emoji panel closes only for touches strictly above the input bar and its icon is reset;
     * otherwise an open more panel is closed.
     */
    protected void hidePanelOnTouch(MotionEvent ev) {
        super.hideKeyboardOnTouch(ev);
        if (this.faceLayout.getVisibility() == View.VISIBLE) {
            int[] locations = new int[2];
            this.inputLayout.getLocationInWindow(locations);
            if (ev.getY() < locations[1]) {
                this.faceLayout.setVisibility(View.GONE);
                this.emojiBtn.setImageResource(R.drawable.ic_icon_chat_emoji);
            }
        } else if (this.moreLayout.getVisibility() == View.VISIBLE) {
            this.moreLayout.setVisibility(View.GONE);
        }
    }

    protected void initParams() {
        // Created before any view exists, which is why BaseActivity calls initParams ahead of
        // inflation.
        this.voiceRecorder = new VoiceRecorder(this, "", this, this);
        this.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    protected void initViews() {
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // inputLayout is the top of the input area, so taps on the input bar or the panels below
        // it never close a panel.
        int[] locations = new int[2];
        this.inputLayout.getLocationInWindow(locations);
        if (ev.getY() <= locations[1]) {
            hidePanelOnTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void doClickAction(int id) {
        super.doClickAction(id);
        // When ClickUtils rejects the click as coming too soon after the last one, all chat
        // actions are skipped, though the super call above has already run.
        if (!ClickUtils.invalidClickInterval()) {
            switch (id) {
                case R.id.view_chat_btn_voice2text:
                    this.faceLayout.setVisibility(View.GONE);
                    this.moreLayout.setVisibility(View.GONE);
                    // A visible text field means text mode, so this branch switches to
                    // hold-to-talk and closes the keyboard.
                    if (this.inputEdit.getVisibility() == View.VISIBLE) {
                        KeyboardUtils.hideKeyBoard(this, this.inputEdit);
                        this.voiceInputBtn.setVisibility(View.VISIBLE);
                        this.voiceToggleBtn.setImageResource(R.drawable.ic_icon_chat_keyboard);
                        this.inputEdit.setVisibility(View.GONE);
                        // Targets whose id starts with "ext_zhineng" do not get the more button in
                        // voice mode.
                        if (this.chatTargetId != null && !this.chatTargetId.startsWith("ext_zhineng")) {
                            this.moreBtn.setVisibility(View.VISIBLE);
                        }
                        this.sendBtn.setVisibility(View.GONE);
                        return;
                    }
                    this.voiceInputBtn.setVisibility(View.GONE);
                    this.inputEdit.setVisibility(View.VISIBLE);
                    this.inputEdit.requestFocus();
                    // Moves the cursor to the end of any existing text before the keyboard opens.
                    this.inputEdit.setSelection(this.inputEdit.getText().toString().length());
                    this.voiceToggleBtn.setImageResource(R.drawable.ic_icon_chat_voice);
                    // For "ext_zhineng" targets the send button is always shown; for others it
                    // replaces the more button only when text is present, and with empty text the
                    // buttons are left as they were.
                    if (this.chatTargetId != null && this.chatTargetId.startsWith("ext_zhineng")) {
                        this.sendBtn.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(this.inputEdit.getText().toString())) {
                        this.moreBtn.setVisibility(View.GONE);
                        this.sendBtn.setVisibility(View.VISIBLE);
                    }
                    KeyboardUtils.showKeyBoard(this, this.inputEdit);
                    return;
                case R.id.view_chat_btn_emoji:
                    // A second tap on the emoji button closes the panel and returns to the
                    // keyboard with the cursor at the end.
                    if (this.faceLayout.getVisibility() == View.VISIBLE) {
                        this.faceLayout.setVisibility(View.GONE);
                        this.emojiBtn.setImageResource(R.drawable.ic_icon_chat_emoji);
                        KeyboardUtils.showKeyBoard(this, this.inputEdit);
                        this.inputEdit.requestFocus();
                        this.inputEdit.setSelection(this.inputEdit.getText().toString().length());
                        return;
                    }
                    KeyboardUtils.hideKeyBoard(this, this.inputEdit);
                    this.moreLayout.setVisibility(View.GONE);
                    // The keyboard is hidden first and message 1 is posted 150 ms later, so the
                    // emoji panel is shown only after that delay.
                    this.panelHandler.sendEmptyMessageDelayed(1, 150);
                    return;
                case R.id.view_chat_btn_send:
                    sendMessage();
                    return;
                case R.id.view_chat_btn_more:
                    if (this.moreLayout.getVisibility() == View.VISIBLE) {
                        this.moreLayout.setVisibility(View.GONE);
                        return;
                    }
                    this.faceLayout.setVisibility(View.GONE);
                    KeyboardUtils.hideKeyBoard(this, this.inputEdit);
                    // Same pattern as the emoji panel: close the keyboard, then show the more
                    // panel through message 0 after 150 ms.
                    this.panelHandler.sendEmptyMessageDelayed(0, 150);
                    return;
                case R.id.view_chat_more_take_photo:
                    // canSelectMedia lets subclasses block both photo actions; selectPictrue is
                    // called with a count of 1, matching the single path read in
                    // handleActivityPick.
                    if (canSelectMedia()) {
                        PhotoUtils.getInstance().startCamera(this);
                        return;
                    }
                    return;
                case R.id.view_chat_more_select_picture:
                    if (canSelectMedia()) {
                        PhotoUtils.getInstance().selectPictrue(this, false, 1, false, null);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    protected void initData() {
        // Runs after the chat layout is inflated, so all these lookups find views.
        this.chatBodyContainer = findViewById(R.id.act_basechat_layout_body);
        this.inputLayout = findViewById(R.id.view_chat_layout_input);
        this.moreLayout = findViewById(R.id.view_chat_layout_more);
        this.faceLayout = findViewById(R.id.view_chat_layout_face);
        this.inputShowLayout = findViewById(R.id.view_chat_layout_input_show);
        this.cannotInputView = findViewById(R.id.view_chat_layout_cannot_input);
        this.voiceToggleBtn = findViewById(R.id.view_chat_btn_voice2text);
        this.inputEdit = findViewById(R.id.view_chat_et_text_input);
        this.emojiBtn = findViewById(R.id.view_chat_btn_emoji);
        this.moreBtn = findViewById(R.id.view_chat_btn_more);
        this.sendBtn = findViewById(R.id.view_chat_btn_send);
        this.voiceInputBtn = findViewById(R.id.view_chat_btn_voice_input);
        this.emojiPager = findViewById(R.id.view_chat_face_viewpager);
        this.emojiIndicator = findViewById(R.id.view_chat_face_indicator);
        this.newMessageTip = findViewById(R.id.act_basechat_tv_new);
        this.voiceToggleBtn.setOnClickListener(this);
        this.emojiBtn.setOnClickListener(this);
        this.sendBtn.setOnClickListener(this);
        this.moreBtn.setOnClickListener(this);
        // These clicks all go to doClickAction; the ones without a case in its switch, such as
        // gift, clear history, the new-message tip and the cannot-input view, fall to the default
        // branch.
        this.cannotInputView.setOnClickListener(this);
        findViewById(R.id.view_chat_more_take_photo).setOnClickListener(this);
        findViewById(R.id.view_chat_more_select_picture).setOnClickListener(this);
        this.giftBtn = findViewById(R.id.view_chat_more_gift);
        this.giftBtn.setOnClickListener(this);
        this.clearHistoryBtn = findViewById(R.id.view_chat_more_clear_history);
        this.clearHistoryBtn.setOnClickListener(this);
        this.newMessageTip.setOnClickListener(this);
        // The emoji button starts hidden; resetInputPanel is what makes it visible.
        this.emojiBtn.setVisibility(View.GONE);
        initEmojiPager();
        this.inputEdit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    BaseChatActivity.this.faceLayout.setVisibility(View.GONE);
                    BaseChatActivity.this.moreLayout.setVisibility(View.GONE);
                    BaseChatActivity.this.emojiBtn.setImageResource(R.drawable.ic_icon_chat_emoji);
                    // Returning false leaves the touch to the EditText itself, so it still takes
                    // focus and places the cursor.
                    KeyboardUtils.showKeyBoard(BaseChatActivity.this, BaseChatActivity.this.inputEdit);
                }
                return false;
            }
        });
        this.inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    BaseChatActivity.this.moreLayout.setVisibility(View.GONE);
                }
            }
        });
        this.inputEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // The send and more buttons swap on empty or non-empty text for every target
                // except "ext_zhineng" ones, where the watcher changes nothing.
                if (BaseChatActivity.this.chatTargetId == null || !BaseChatActivity.this.chatTargetId.startsWith("ext_zhineng")) {
                    if (TextUtils.isEmpty(cs)) {
                        BaseChatActivity.this.sendBtn.setVisibility(View.GONE);
                        BaseChatActivity.this.moreBtn.setVisibility(View.VISIBLE);
                    } else {
                        BaseChatActivity.this.sendBtn.setVisibility(View.VISIBLE);
                        BaseChatActivity.this.moreBtn.setVisibility(View.GONE);
                    }
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        this.voiceInputBtn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                Logger.i("btn ontouch.." + event.getAction());
                switch (event.getAction()) {
                    // Pressing starts a recording with a fresh id, clears any earlier cancel mark
                    // and changes the button to its pressed look and text.
                    case MotionEvent.ACTION_DOWN:
                        BaseChatActivity.this.isRecording = true;
                        BaseChatActivity.this.voiceInputBtn.setBackgroundResource(R.drawable.bg_cornor3_green);
                        BaseChatActivity.this.touchStartY = event.getY();
                        BaseChatActivity.this.voiceRecorder.setCancleRecorder(false);
                        BaseChatActivity.this.voiceInputBtn.setText("松开 结束");
                        BaseChatActivity.this.voiceRecorder.doTouchActionDown(BaseChatActivity.this.nextVoiceId());
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release stops the recorder only while isRecording is set; after
                        // onRecordTimeout has cleared it, a release does not stop the recorder
                        // again.
                        if (BaseChatActivity.this.isRecording) {
                            BaseChatActivity.this.voiceInputBtn.setBackgroundResource(R.drawable.bg_cornor3_white);
                            BaseChatActivity.this.voiceRecorder.startStopRecorderHandler();
                            BaseChatActivity.this.voiceInputBtn.setText("按住 说话");
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (BaseChatActivity.this.isRecording) {
                            // A vertical slide of 10 px or more marks the recording as cancelled;
                            // for example, a press at y 200 moved to 185 differs by 15. Sliding
                            // back within 10 px restores the level display and clears the mark,
                            // unless the progress bar is showing.
                            if (Math.abs(event.getY() - BaseChatActivity.this.touchStartY) >= 10.0f) {
                                BaseChatActivity.this.voiceRecorder.setPopWindowCancleLayoutVisible();
                                BaseChatActivity.this.voiceRecorder.setCancleRecorder(true);
                                break;
                            } else if (BaseChatActivity.this.voiceRecorder.getPopWindowProgressBarVisible() != View.VISIBLE) {
                                BaseChatActivity.this.voiceRecorder.setPopWindowAmplituleLayoutVisible();
                                BaseChatActivity.this.voiceRecorder.setCancleRecorder(false);
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the button handle the touch too.
                return false;
            }
        });
    }

    /**
     * Hook for subclasses to send the typed text; the send button calls it.
     */
    protected void sendMessage() {
    }

    protected void resetInputState() {
    }

    /**
     * Hook checked before opening the camera or picker; true allows both.
     */
    protected boolean canSelectMedia() {
        return true;
    }

    /**
     * Only logs the action and never consumes the event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        Logger.d(event.getAction() + "--");
        return false;
    }

    /**
     * Index fields that resetInputPanel restores to -1, -1 and 0, but only when hintView is set.
     */
    protected int startIndex = -1;
    protected int endIndex = -1;
    protected int currentIndex = 0;
    protected long sendTimestamp;
    protected View hintView;

    /**
     * Brings the input bar back to text mode with empty text, both panels closed, the emoji button
     * visible, and more shown instead of send.
     */
    protected void resetInputPanel() {
        if (this.hintView != null) {
            this.startIndex = -1;
            this.endIndex = -1;
            this.currentIndex = 0;
            // resetInputState is called only when a hint view exists, together with the index
            // reset.
            resetInputState();
        }
        this.voiceToggleBtn.setImageResource(R.drawable.ic_icon_chat_voice);
        this.emojiBtn.setImageResource(R.drawable.ic_icon_chat_emoji);
        this.emojiBtn.setVisibility(View.VISIBLE);
        this.moreBtn.setVisibility(View.VISIBLE);
        this.inputEdit.setVisibility(View.VISIBLE);
        this.inputEdit.setText("");
        this.voiceInputBtn.setVisibility(View.GONE);
        this.sendBtn.setVisibility(View.GONE);
        this.moreLayout.setVisibility(View.GONE);
        this.faceLayout.setVisibility(View.GONE);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to handleActivityPick, which acts only on the camera and
        // picker request codes.
        handleActivityPick(requestCode, resultCode, data);
    }

    // message 0 shows the more panel, message 1 shows the emoji panel
    Handler panelHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                BaseChatActivity.this.moreLayout.setVisibility(View.VISIBLE);
            } else if (msg.what == 1) {
                BaseChatActivity.this.faceLayout.setVisibility(View.VISIBLE);
                // While the emoji panel is open, the emoji button shows the keyboard icon so the
                // next tap returns to typing.
                BaseChatActivity.this.emojiBtn.setImageResource(R.drawable.ic_icon_chat_keyboard);
            }
        }
    };

    /**
     * Called when recording runs past its time limit; stopping here and clearing isRecording keeps
     * the later release from stopping the recorder a second time.
     */
    public void onRecordTimeout() {
        this.isRecording = false;
        this.voiceInputBtn.setBackgroundResource(R.drawable.bg_cornor3_white);
        this.voiceRecorder.startStopRecorderHandler();
        this.voiceInputBtn.setText("按住 开始");
    }

    protected void onResume() {
        super.onResume();
    }

    public void onSendToNet(String sendContent, long timeStamp) {
        // Stores the timestamp given with the last message handed over for sending.
        this.sendTimestamp = timeStamp;
    }
}
