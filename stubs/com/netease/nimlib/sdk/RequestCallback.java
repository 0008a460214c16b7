// Stand-in for the NetEase IM SDK: result listener of an InvocationFuture, called on the main thread.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    /** Code 200 with the result. */
    void onSuccess(T result);

    /** Any other result code, see the CODE_ constants in NimServer. */
    void onFailed(int code);

    void onException(Throwable exception);
}
