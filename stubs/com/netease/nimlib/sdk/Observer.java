// Stand-in for the NetEase IM SDK: an event listener; NimServer calls it on the main thread.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T event);
}
