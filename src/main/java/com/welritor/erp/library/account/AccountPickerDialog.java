/*
 * Shows account names in a single-choice list and passes the tapped Account to a listener. The
 * accounts list is filled from the same array as the names, in the same order, so a list position
 * maps straight back to its Account.
 */
package com.welritor.erp.library.account;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountPickerDialog extends AlertDialog.Builder {

    private final List<Account> accounts = new ArrayList<>();

    public AccountPickerDialog(Context context) {
        super(context);
    }

    public AccountPickerDialog setAccounts(Account[] accountArray, final int defaultSelect, final OnAccountSelectedListener listener) {
        // Clearing first lets setAccounts be called again without leaving stale entries; a null
        // array gives an empty list and no names.
        accounts.clear();
        List<String> accountNames = new ArrayList<>();
        if (accountArray != null) {
            Collections.addAll(accounts, accountArray);
            for (Account account : accountArray) {
                accountNames.add(account.name);
            }
        }
        setSingleChoiceItems(
                accountNames.toArray(new String[0]), defaultSelect,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            Account select = getAccount(which);
                            listener.onAccountSelected(select);
                        }
                        // The dialog is dismissed on every tap, even with no listener, so one tap
                        // both selects and closes it.
                        dialog.dismiss();
                    }
                }
        );
        return this;
    }

    public Account getAccount(int position) {
        // A position outside the accounts last passed to setAccounts throws
        // IndexOutOfBoundsException.
        return accounts.get(position);
    }

    public interface OnAccountSelectedListener {

        void onAccountSelected(Account account);

    }
}
