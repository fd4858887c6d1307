/*
 * A result callback that also gets an auth-failure signal.
 */
package com.welritor.android.www.x;

/**
 * An XDelegate that is told through unAuth() when the server reports the session expired
 * (UNLOGIN), instead of getting that error in run().
 */
public interface XAuthDelegate extends XDelegate {
    void unAuth();
}
