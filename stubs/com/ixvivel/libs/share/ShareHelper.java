// Stand-in for the share library's ShareHelper (WeChat / QQ / Weibo sign-in). No SDK is reachable, so a sign-in
// never signs anybody in by itself: it answers failure (WeChat) or a cancelled result (QQ, Weibo). Only a user
// handed over beforehand with setSignedInUser / setSignedInQQUser (by a test) is returned, once, by the next
// sign-in of that platform. Answers come on the main thread, the QQ and Weibo ones through the activity's
// onActivityResult with the given request code, like a finished sign-in screen.
package com.ixvivel.libs.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixvivel.libs.share.callback.WxAuthCallback;
import com.ixvivel.libs.share.sina.model.WeiboUser;
import com.ixvivel.libs.share.wechat.WechatUser;

import java.lang.reflect.Method;

public class ShareHelper {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static WechatUser nextWechatUser;
    private static Intent nextQQResult;
    private static WeiboUser nextWeiboUser;

    /** The next wxLogin succeeds with this user. */
    public static synchronized void setSignedInUser(WechatUser user) {
        nextWechatUser = user;
    }

    /** The next sinaLogin returns this user. */
    public static synchronized void setSignedInUser(WeiboUser user) {
        nextWeiboUser = user;
    }

    /** The next QQLogin returns this user. */
    public static synchronized void setSignedInQQUser(String openid, String unionid, String nickname,
                                                      String face, String gender) {
        Intent data = new Intent();
        data.putExtra("openid", openid);
        data.putExtra("unionid", unionid);
        data.putExtra("nickname", nickname);
        data.putExtra("face", face);
        data.putExtra("gender", gender);
        nextQQResult = data;
    }

    public static void wxLogin(Activity activity, final WxAuthCallback callback) {
        final WechatUser user;
        synchronized (ShareHelper.class) {
            user = nextWechatUser;
            nextWechatUser = null;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    callback.WxAuthSucceed(user);
                } else {
                    callback.WxAuthErr();
                }
            }
        });
    }

    public static void QQLogin(Activity activity, int requestCode) {
        Intent data;
        synchronized (ShareHelper.class) {
            data = nextQQResult;
            nextQQResult = null;
        }
        deliverResult(activity, requestCode, data);
    }

    public static void sinaLogin(Activity activity, int requestCode) {
        Intent data = null;
        synchronized (ShareHelper.class) {
            if (nextWeiboUser != null) {
                data = new Intent().putExtra("userInfo", nextWeiboUser);
                nextWeiboUser = null;
            }
        }
        deliverResult(activity, requestCode, data);
    }

    /** RESULT_OK with the data when there is a user, else RESULT_CANCELED without data. */
    private static void deliverResult(final Activity activity, final int requestCode, final Intent data) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode,
                            data != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot deliver the sign-in result", e);
                }
            }
        });
    }
}
