// Stand-in for the share library's WxAuthCallback: the outcome of a WeChat sign-in.
package com.ixvivel.libs.share.callback;

import com.ixvivel.libs.share.wechat.WechatUser;

public interface WxAuthCallback {

    void WxAuthSucceed(WechatUser weixinUser);

    /** Sign-in failed or was cancelled. */
    void WxAuthErr();
}
