/*
 * Reads the remembered username and password through RememberMe and hands them out as an immutable
 * Credentials pair.
 */
package com.welritor.erp.library.storage;

import android.content.Context;
import android.util.Pair;

import com.welritor.erp.library.account.RememberMe;

/**
 * The login remembered on this device (saved encrypted by RememberMe).
 */
public class CredentialStore {

    public static class Credentials {
        public final String username;
        public final String password;

        /**
         * Package-private, so only code in this package can create Credentials.
         */
        Credentials(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    /**
     * Null when nothing is remembered or it cannot be decrypted on this device.
     */
    public static Credentials getCredentials(Context context) {
        Pair<String, String> pair = RememberMe.loadCredentials(context);
        // Pair.first is taken as the username and Pair.second as the password.
        return pair == null ? null : new Credentials(pair.first, pair.second);
    }
}
