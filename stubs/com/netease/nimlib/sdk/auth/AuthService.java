// Stand-in for the NetEase IM SDK: login and logout of the IM client.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    /** Succeeds when the token equals the one given to NimServer.registerToken for the account. */
    AbortableFuture<LoginInfo> login(LoginInfo info);

    /** Leaves all chat rooms and sets the status UNLOGIN. */
    void logout();
}
