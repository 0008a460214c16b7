package com.ixvivel.libs.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP. Bytes go to saveName + ".tmp" in the temp folder, and the file
 * is moved to savePath/saveName when complete. A paused or broken download keeps its temp file
 * and continues from there with a Range request (from the start if the server ignores it).
 * startTask blocks, so it is run on a worker thread; toBeContinue starts its own thread.
 */
public class DownloadTask {
    public static final int STATE_WAITING = 0;
    public static final int STATE_DOWNLOADING = 1;
    /** Paused by pauseTask, or stopped by a network error; toBeContinue resumes it. */
    public static final int STATE_PAUSED = 2;
    public static final int STATE_FINISHED = 3;
    /** The server refused the file; the temp file is dropped. */
    public static final int STATE_FAILED = 4;

    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final String tempPath;
    private final String savePath;
    private final String saveName;

    private volatile int state = STATE_WAITING;
    private volatile long downloaded;
    private volatile long total = -1;
    /** Counts runs; a run whose number is no longer current stops writing. */
    private int run;
    private OnDownFinishedListener listener;

    /**
     * id is the caller's number for this download (its notification id); the task does not use it.
     */
    public DownloadTask(int id, String url, String tempPath, String savePath, String saveName) {
        this.url = url;
        this.tempPath = tempPath;
        this.savePath = savePath;
        this.saveName = saveName;
    }

    public void registerDownFinishedListener(OnDownFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * Downloads on the calling thread until the file is complete, paused or failed.
     */
    public void startTask() {
        download(begin());
    }

    /**
     * Stops a running download after its current block; the bytes so far are kept.
     */
    public synchronized void pauseTask() {
        if (state == STATE_WAITING || state == STATE_DOWNLOADING) {
            run++;
            state = STATE_PAUSED;
        }
    }

    /**
     * Resumes a paused download on a new thread.
     */
    public synchronized void toBeContinue() {
        if (state != STATE_PAUSED) {
            return;
        }
        final int myRun = begin();
        new Thread() {
            @Override
            public void run() {
                download(myRun);
            }
        }.start();
    }

    public int getState() {
        return state;
    }

    /**
     * Percent done, 0 to 100; 0 while the size is unknown.
     */
    public float getSchedule() {
        long t = total;
        return t > 0 ? downloaded * 100f / t : 0;
    }

    private synchronized int begin() {
        state = STATE_DOWNLOADING;
        return ++run;
    }

    private synchronized void setStateIfCurrent(int myRun, int newState) {
        if (run == myRun) {
            state = newState;
        }
    }

    private void download(int myRun) {
        File temp = new File(tempPath, saveName + ".tmp");
        File parent = temp.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            long start = temp.exists() ? temp.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                synchronized (this) {
                    if (run == myRun) {
                        temp.delete();
                        state = STATE_FAILED;
                    }
                }
                return;
            }
            long length = conn.getContentLength();
            in = conn.getInputStream();
            // The checks against run and the writes share the lock, so once a newer run has
            // begun, an older one can no longer touch the file.
            synchronized (this) {
                if (run != myRun) {
                    return;
                }
                total = length < 0 ? -1 : start + length;
                downloaded = start;
                out = new FileOutputStream(temp, start > 0);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                synchronized (this) {
                    if (run != myRun) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    downloaded += n;
                }
            }
            out.close();
            out = null;
            File target = new File(savePath, saveName);
            File targetDir = target.getParentFile();
            if (targetDir != null && !targetDir.exists()) {
                targetDir.mkdirs();
            }
            synchronized (this) {
                if (run != myRun) {
                    return;
                }
                target.delete();
                if (!temp.renameTo(target)) {
                    throw new IOException("cannot move " + temp + " to " + target);
                }
                total = downloaded;
                state = STATE_FINISHED;
            }
            if (listener != null) {
                listener.onDownFinished();
            }
        } catch (IOException e) {
            e.printStackTrace();
            setStateIfCurrent(myRun, STATE_PAUSED);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
