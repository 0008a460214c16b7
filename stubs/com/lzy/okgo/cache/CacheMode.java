// Stand-in for OkGo 2.x CacheMode: how a request with a cache key uses the stored response.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Never read or write the cache. */
    NO_CACHE,
    /** Deliver a stored body through the cache callbacks, then always go to the network. */
    FIRST_CACHE_THEN_REQUEST,
    /** Deliver a stored body through the cache callbacks; go to the network only when none is stored. */
    IF_NONE_CACHE_REQUEST
}
