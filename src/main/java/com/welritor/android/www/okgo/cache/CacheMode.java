/*
 * The only cache mode: every call goes to the network, and setCacheMode accepts nothing else.
 */
package com.welritor.android.www.okgo.cache;

/**
 * Cache modes of XOKHttp. Only NO_CACHE is used: every call goes to the network.
 */
public enum CacheMode {
    NO_CACHE
}
