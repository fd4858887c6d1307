/*
 * Static helpers around the system AccountManager for this app's accounts, whose account type is
 * the package name. Passwords are stored AES-encrypted with the device id as the key, so
 * encryptPassword and decryptPassword only round-trip on the same device. Accounts are located by
 * a "tag" user-data value, and a "user_is_guest" value of "1" marks a guest. AccountCreator
 * gathers the encrypted password and the user data, then adds the account in one explicit call.
 */
package com.welritor.erp.library.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.android.ApplicationLoader;
import com.welritor.rcp.utils.AESUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AccountUtils {

    /**
     * Scans every account of this app's type and returns the first whose "tag" user data equals
     * the given tag, or null if none matches. TextUtils.equals lets a null tag match an account
     * that has no tag.
     */
    public static Account findAccountByTag(String tag) {
        Account[] accounts = getAccounts();
        if (null == accounts) {
            return null;
        }
        final AccountManager accountManager = getAccountManager();
        for (Account account : accounts) {
            String accountTag = accountManager.getUserData(account, "tag");
            if (TextUtils.equals(tag, accountTag)) {
                return account;
            }
        }
        return null;
    }

    public static String getAccountType(Context context) {
        // The package name doubles as the account type, so the lookups below only see accounts of
        // this app's type.
        return context.getPackageName();
    }

    public static String getAccountName(Context context, Account account) {
        return account.name;
    }

    public static String encryptPassword(Context context, String source) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String password = AESUtils.encrypt(getEncryptionKey(context), source);
        return password;
    }

    public static Account[] getAccounts() {
        String type = getAccountType(ApplicationLoader.applicationContext);
        AccountManager mgr = getAccountManager();
        return mgr.getAccountsByType(type);
    }

    public static AccountManager getAccountManager() {
        return AccountManager.get(ApplicationLoader.applicationContext);
    }

    /**
     * 获取保存的密码
     *
     * @param context Context
     * @param account 帐号
     * @return 密码
     */
    public static String decryptPassword(Context context, Account account) {
        AccountManager mgr = AccountUtils.getAccountManager();

        String password = mgr.getPassword(account);
        // An empty or missing stored password skips decryption and returns null.
        if (!TextUtils.isEmpty(password)) {
            String privateKey = getEncryptionKey(context);
            try {
                password = AESUtils.decrypt(privateKey, password);
                return password;
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获得当前支持的授权帐号
     *
     * @param context Context
     * @return 可用账户
     */
    public static Account[] getAuthAccounts(Context context) {
        // Wraps the single tagged auth account in an array of length 0 or 1, so callers never
        // receive null.
        Account account = findAccountByTag("com.yiyao365.AUTH");
        List<Account> accounts = new ArrayList<>();
        if (account != null) {
            accounts.add(account);
        }
        return accounts.toArray(new Account[0]);
    }

    public static Account getAuthAccount(Context context) {
        return findAccountByTag("com.yiyao365.AUTH");
    }

    /**
     * 判断帐号是否是游客
     *
     * @param context Context
     * @param account 帐号
     * @return true或false
     */
    public static boolean isGuest(Context context, Account account) {
        // A null account counts as a guest.
        if (account == null) {
            return true;
        }
        final AccountManager accountManager = AccountUtils.getAccountManager();
        final String isGuest = accountManager.getUserData(account, "user_is_guest");
        // Only the exact value "1" means guest; a missing value or "0" does not.
        return TextUtils.equals("1", isGuest);
    }

    static String getEncryptionKey(Context context) {
        return DeviceIdProvider.getDeviceId(context);
    }

    public static class AccountCreator {
        private final Context context;
        private final String accountType;
        private final String encryptedPassword;
        private final Bundle userData = new Bundle();

        public AccountCreator(Context context, String accountType, String password, String tag) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
            this.context = context;
            this.accountType = accountType;
            // The password is encrypted at construction, so cryptography exceptions surface from
            // the constructor rather than from create.
            this.encryptedPassword = encryptPassword(context, password);

            this.putUserData("tag", tag);
        }

        public Account create(String name) {
            final Account account = new Account(accountType, name);
            AccountManager accountManager = AccountUtils.getAccountManager();
            // addAccountExplicitly returns false when the account cannot be added, for example
            // when one with the same name and type already exists; create then returns null.
            if (!accountManager.addAccountExplicitly(account, encryptedPassword, userData)) {
                return null;
            }
            return account;
        }

        public AccountCreator putUserData(String key, String value) {
            // A null or empty key is skipped silently, and the builder is still returned for
            // chaining.
            if (!TextUtils.isEmpty(key)) {
                userData.putString(key, value);
            }

            return this;
        }

        public AccountCreator setGuest(boolean isGuest) {
            // Stored as "1" or "0", matching the check in isGuest.
            userData.putString("user_is_guest", isGuest ? "1" : "0");

            return this;
        }
    }
}
