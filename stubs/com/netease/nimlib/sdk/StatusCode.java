// Stand-in for the NetEase IM SDK: online status of the IM client.
package com.netease.nimlib.sdk;

public enum StatusCode {
    /** Not logged in, or logged out. */
    UNLOGIN,
    LOGINED,
    /** The server ended the session (NimServer.kickOutLogin, e.g. a login elsewhere). */
    KICKOUT
}
