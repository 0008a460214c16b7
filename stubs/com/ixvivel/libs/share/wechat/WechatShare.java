// Stand-in for the share library's WechatShare: only tells whether the WeChat app is installed.
package com.ixvivel.libs.share.wechat;

import android.content.Context;
import android.content.pm.PackageManager;

public class WechatShare {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final Context context;

    public WechatShare(Context context) {
        this.context = context;
    }

    public boolean isInstall() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
