/*
 * Account authenticator that only hands out tokens the system AccountManager already holds.
 * getAuthToken returns a cached token bundle or null, and feature checks always answer false.
 * Adding accounts and confirming credentials return null, while property editing, token labels and
 * credential updates throw UnsupportedOperationException.
 */
package com.welritor.erp.library.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public class AccountAuthenticator extends AbstractAccountAuthenticator {

    private Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String account_type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String account_type, String auth_token_type, String[] required_features, Bundle options) {
        // Returning null with no intent means no account-adding screen is offered through the
        // authenticator.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String auth_token_type, Bundle options) {
        // The result stays null when nothing is cached for this token type, because peekAuthToken
        // only reads the stored token and never fetches a new one.
        Bundle result = null;
        AccountManager mgr = AccountUtils.getAccountManager();
        String token = mgr.peekAuthToken(account, auth_token_type);
        // TextUtils.isEmpty treats both a null and an empty token as missing, so neither produces
        // a bundle.
        if (!TextUtils.isEmpty(token)) {
            result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, token);
        }
        return result;
    }

    @Override
    public String getAuthTokenLabel(String s) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String s, Bundle bundle) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] strings) {
        // The answer is false whatever features are asked for, including an empty array.
        Bundle bundle = new Bundle();
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return bundle;
    }
}
