package com.ixvivel.libs.voice;

import android.media.MediaPlayer;

/**
 * Plays one voice file at a time with MediaPlayer. Starting a new file stops the current one.
 */
public class VoicePlayer {

    /**
     * Told when the download of a voice file ends: the request id, the local path (null when the
     * download failed) and the tag given with the request, the message id for voice rows.
     */
    public interface PlayCallback {
        void onMediaDownloadFinsh(int requestId, String mediaPath, String tag);
    }

    private MediaPlayer mediaPlayer;

    /**
     * Plays the file and runs onDone when it ends. Returns false when the file cannot be played;
     * onDone is then not run.
     */
    public boolean play(String path, final Runnable onDone) {
        stop();
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            player.release();
            return false;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mediaPlayer == player) {
                    stop();
                    onDone.run();
                }
            }
        });
        mediaPlayer = player;
        player.start();
        return true;
    }

    public void stop() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
    }
}
