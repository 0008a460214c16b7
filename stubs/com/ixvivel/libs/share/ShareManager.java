// Stand-in for the share library's ShareManager. No share SDK is reachable, so showShareDialog opens nothing and
// tells the listener, if any, that the share was cancelled.
package com.ixvivel.libs.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ShareManager {

    public interface ShareListener {
        void onCancel(String platform);
    }

    private static final ShareManager INSTANCE = new ShareManager();

    private String shareType;

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    /** The platform the next share goes to, as named by the page (e.g. "wechat"). */
    public ShareManager setShareType(String shareType) {
        this.shareType = shareType;
        return this;
    }

    public void showShareDialog(Activity activity, String link, String title, String intro, String imageUrl,
                                final ShareListener listener) {
        final String platform = shareType;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel(platform);
                }
            });
        }
    }
}
