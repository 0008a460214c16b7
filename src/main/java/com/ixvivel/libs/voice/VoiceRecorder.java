package com.ixvivel.libs.voice;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Hold-to-talk recording with MediaRecorder. While the finger is down a pop-up in the middle of
 * the screen shows either the recording state (level and seconds) or the cancel hint; on release
 * the file goes to the VoiceRecordListener unless the recording was cancelled or shorter than one
 * second. After MAX_DURATION the Callback is told so the screen can stop the recording.
 */
public class VoiceRecorder {

    /** Told when a recording reaches MAX_DURATION. */
    public interface Callback {
        void onRecordTimeout();
    }

    private static final long MAX_DURATION = 60 * 1000;
    private static final long MIN_DURATION = 1000;
    private static final int TICK = 200;

    private final Activity activity;
    private final String dir;
    private final VoiceRecordListener recordListener;
    private final Callback callback;
    private final VoicePlayView recorderPlayer = new VoicePlayView();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaRecorder mediaRecorder;
    private String filePath;
    private long startTime;
    private boolean cancelRecorder;
    private boolean timedOut;

    private PopupWindow popupWindow;
    private ProgressBar preparingBar;
    private LinearLayout amplitudeLayout;
    private ProgressBar amplitudeBar;
    private TextView secondsText;
    private TextView cancelText;

    /**
     * dir is the sub-folder of the voice folder the recordings go to (see RecorderUtils).
     */
    public VoiceRecorder(Activity activity, String dir, VoiceRecordListener recordListener, Callback callback) {
        this.activity = activity;
        this.dir = dir;
        this.recordListener = recordListener;
        this.callback = callback;
    }

    /** The player of this screen's voice messages; recording stops it. */
    public VoicePlayView getRecorderPlayer() {
        return recorderPlayer;
    }

    /** Whether releasing the finger drops the recording instead of sending it. */
    public void setCancleRecorder(boolean cancel) {
        this.cancelRecorder = cancel;
    }

    /**
     * Finger down: stops voice playback and starts recording to the file named voiceId.
     */
    public void doTouchActionDown(String voiceId) {
        recorderPlayer.stopPlaying();
        stopRecorder();
        showPopWindow();
        filePath = RecorderUtils.getRecorderFilePath(dir, voiceId);
        timedOut = false;
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            dismissPopWindow();
            Toast.makeText(activity, "录音失败，请检查录音权限", Toast.LENGTH_SHORT).show();
            return;
        }
        mediaRecorder = recorder;
        startTime = SystemClock.elapsedRealtime();
        setPopWindowAmplituleLayoutVisible();
        handler.postDelayed(tick, TICK);
    }

    // Updates the level and seconds, and reports the timeout once.
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (mediaRecorder == null) {
                return;
            }
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            if (amplitudeBar != null) {
                amplitudeBar.setProgress(mediaRecorder.getMaxAmplitude());
                secondsText.setText(elapsed / 1000 + "\"");
            }
            if (elapsed >= MAX_DURATION && !timedOut) {
                timedOut = true;
                callback.onRecordTimeout();
                return;
            }
            handler.postDelayed(this, TICK);
        }
    };

    /**
     * Finger up (or timeout): stops recording and sends the file, or deletes it when the
     * recording was cancelled or too short.
     */
    public void startStopRecorderHandler() {
        dismissPopWindow();
        if (mediaRecorder == null) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - startTime;
        boolean stopped = stopRecorder();
        File file = new File(filePath);
        if (cancelRecorder) {
            file.delete();
        } else if (!stopped || duration < MIN_DURATION) {
            file.delete();
            Toast.makeText(activity, "说话时间太短", Toast.LENGTH_SHORT).show();
        } else {
            recordListener.onSendToNet(filePath, Math.min(duration, MAX_DURATION));
        }
    }

    /** Returns false when the recorder had no usable data, which stop reports by throwing. */
    private boolean stopRecorder() {
        if (mediaRecorder == null) {
            return false;
        }
        handler.removeCallbacks(tick);
        MediaRecorder recorder = mediaRecorder;
        mediaRecorder = null;
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        recorder.release();
        return stopped;
    }

    private void showPopWindow() {
        if (popupWindow == null) {
            float density = activity.getResources().getDisplayMetrics().density;
            int padding = (int) (16 * density);
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);
            content.setPadding(padding, padding, padding, padding);
            content.setBackgroundColor(0xb0000000);

            preparingBar = new ProgressBar(activity);
            content.addView(preparingBar);

            amplitudeLayout = new LinearLayout(activity);
            amplitudeLayout.setOrientation(LinearLayout.VERTICAL);
            amplitudeLayout.setGravity(Gravity.CENTER);
            secondsText = new TextView(activity);
            secondsText.setTextColor(Color.WHITE);
            amplitudeLayout.addView(secondsText);
            amplitudeBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            amplitudeBar.setMax(32767);
            amplitudeLayout.addView(amplitudeBar, new LinearLayout.LayoutParams((int) (120 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView slideHint = new TextView(activity);
            slideHint.setTextColor(Color.WHITE);
            slideHint.setText("手指上滑，取消发送");
            amplitudeLayout.addView(slideHint);
            content.addView(amplitudeLayout);

            cancelText = new TextView(activity);
            cancelText.setTextColor(Color.WHITE);
            cancelText.setBackgroundColor(0xffc0392b);
            cancelText.setText("松开手指，取消发送");
            content.addView(cancelText);

            popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        secondsText.setText("0\"");
        amplitudeBar.setProgress(0);
        showOnly(preparingBar);
        View parent = activity.getWindow().getDecorView();
        if (parent.getWindowToken() != null) {
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    private void dismissPopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void showOnly(View shown) {
        preparingBar.setVisibility(shown == preparingBar ? View.VISIBLE : View.GONE);
        amplitudeLayout.setVisibility(shown == amplitudeLayout ? View.VISIBLE : View.GONE);
        cancelText.setVisibility(shown == cancelText ? View.VISIBLE : View.GONE);
    }

    /** Shows the "release to cancel" hint. */
    public void setPopWindowCancleLayoutVisible() {
        if (popupWindow != null) {
            showOnly(cancelText);
        }
    }

    /** Shows the recording level and seconds. */
    public void setPopWindowAmplituleLayoutVisible() {
        if (popupWindow != null) {
            showOnly(amplitudeLayout);
        }
    }

    /**
     * Visibility of the pop-up's preparing indicator: VISIBLE until recording has started, GONE
     * afterwards and before the pop-up exists.
     */
    public int getPopWindowProgressBarVisible() {
        return preparingBar == null ? View.GONE : preparingBar.getVisibility();
    }
}
