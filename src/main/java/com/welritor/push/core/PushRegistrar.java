/*
 * Makes sure the unbound registration runs at most once in each process.
 */
package com.welritor.push.core;

import android.content.Context;

import com.welritor.push.PushService;

/**
 * Registers this install with the push service once per process (without an account), so there is
 * a token before any sign-in.
 */
public class PushRegistrar {

    /**
     * A static flag, so it lasts only as long as the process does.
     */
    private static boolean registered;

    public static synchronized void init(Context context) {
        if (!registered) {
            // The flag is set before registering, so a failed attempt is not retried in this
            // process.
            registered = true;
            PushService.register(context);
        }
    }
}
