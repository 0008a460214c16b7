// Stand-in for the NetEase IM SDK: the pending result of a service call.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    /** The callback is called once, on the main thread, even when set after the call finished. */
    void setCallback(RequestCallback<T> callback);
}
