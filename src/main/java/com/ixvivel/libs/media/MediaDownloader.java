package com.ixvivel.libs.media;

import android.os.Handler;
import android.os.Looper;

import com.ixvivel.libs.utils.FileUtils;
import com.ixvivel.libs.voice.VoicePlayer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a media file, such as a chat voice, to a local path on a background thread and
 * reports the result on the main thread.
 */
public class MediaDownloader {

    /** What chat screens give their adapters to hear about finished voice downloads. */
    public interface MediaDownloadListener extends VoicePlayer.PlayCallback {
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Fetches url into path, writing to path + ".tmp" first so a broken download never leaves a
     * partial file at path. The listener gets the path, or null when the download failed, with
     * the same requestId and tag.
     */
    public static void download(final int requestId, final String url, final String path, final String tag,
                                final VoicePlayer.PlayCallback listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = fetch(url, path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onMediaDownloadFinsh(requestId, ok ? path : null, tag);
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean fetch(String url, String path) {
        File target = new File(path);
        File temp = new File(path + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Stream2File makes the folder; disconnect() below closes the stream.
            if (FileUtils.Stream2File(connection.getInputStream(), temp.getPath()) == null) {
                temp.delete();
                return false;
            }
            return temp.renameTo(target);
        } catch (Exception e) {
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
