package com.ixvivel.libs.voice;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivel.libs.media.MediaDownloader;

import java.io.File;

/**
 * Plays the voices of a chat list. A row's voice view carries a VoiceInfo as its tag; a tap plays
 * it (downloading the file first when it is not on disk), a tap on the playing one stops it. The
 * row shows its playing indicator instead of its play icon meanwhile, and the adapter is told the
 * playing message id.
 */
public class AdapterPlayViewHandle {
    private final Activity activity;
    private final VoicePlayView playView;
    private final OnVoicePlayingChangedListener playingChangedListener;
    private VoiceInfo playing;
    private int requestId;

    public AdapterPlayViewHandle(Activity activity, VoicePlayView playView, OnVoicePlayingChangedListener playingChangedListener) {
        this.activity = activity;
        this.playView = playView;
        this.playingChangedListener = playingChangedListener;
    }

    public void onClickAction(View v) {
        if (!(v.getTag() instanceof VoiceInfo)) {
            return;
        }
        VoiceInfo info = (VoiceInfo) v.getTag();
        boolean same = playing != null && TextUtils.equals(playing.uuid, info.uuid);
        stopPlaying();
        if (same) {
            return;
        }
        playing = info;
        showPlaying(info, true);
        playingChangedListener.onVoicePlayingChanged(info.uuid);
        File file = new File(info.filePath);
        if (file.exists() && file.length() > 0) {
            start(info);
        } else if (info.url != null && (info.url.startsWith("http://") || info.url.startsWith("https://"))) {
            download(info);
        } else {
            fail(info);
        }
    }

    private void download(final VoiceInfo info) {
        MediaDownloader.download(++requestId, info.url, info.filePath, info.uuid, new VoicePlayer.PlayCallback() {
            @Override
            public void onMediaDownloadFinsh(int id, String mediaPath, String tag) {
                if (info.playCallback != null) {
                    info.playCallback.onMediaDownloadFinsh(id, mediaPath, tag);
                }
                // Another voice may have been tapped meanwhile; only the current one plays.
                if (playing != info) {
                    return;
                }
                if (mediaPath != null) {
                    start(info);
                } else {
                    fail(info);
                }
            }
        });
    }

    private void start(final VoiceInfo info) {
        boolean started = playView.getVoicePlayer().play(info.filePath, new Runnable() {
            @Override
            public void run() {
                if (playing == info) {
                    stopPlaying();
                }
            }
        });
        if (!started) {
            fail(info);
        }
    }

    private void fail(VoiceInfo info) {
        stopPlaying();
        Toast.makeText(activity, "语音播放失败", Toast.LENGTH_SHORT).show();
    }

    /** Stops the voice being played, if any, and puts its row back to the play icon. */
    public void stopPlaying() {
        playView.getVoicePlayer().stop();
        if (playing != null) {
            showPlaying(playing, false);
            playing = null;
            playingChangedListener.onVoicePlayingChanged(null);
        }
    }

    private void showPlaying(VoiceInfo info, boolean isPlaying) {
        if (info.playIcon != null) {
            info.playIcon.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (info.playingProgress != null) {
            info.playingProgress.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Widens the blank part of a voice bubble with the voice's length: 10dp for each second.
     * Callers cap seconds at 8.
     */
    public void setBlankWidth(TextView blankView, int seconds) {
        float density = activity.getResources().getDisplayMetrics().density;
        blankView.setWidth((int) (seconds * 10 * density));
    }
}
