// Stand-in for the NetEase IM SDK: an InvocationFuture whose callback can be cancelled.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    /** Stops the callback from being called; false when it already was. */
    boolean abort();
}
