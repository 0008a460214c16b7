package com.ixvivel.libs.update;

/**
 * Told when a DownloadTask has the whole file in place. Called on the download thread.
 */
public interface OnDownFinishedListener {
    void onDownFinished();
}
