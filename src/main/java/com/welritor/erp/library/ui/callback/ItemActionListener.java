/*
 * Has no abstract methods: every callback does nothing by default except onExtraClick, which
 * forwards to onAction, so overriding onAction covers both.
 */
package com.welritor.erp.library.ui.callback;

/**
 * Row actions of a list adapter; a listener overrides the ones its adapter raises. The extra button
 * of a row runs the row's main action unless onExtraClick is overridden.
 */
public abstract class ItemActionListener {
    public void onAction(int position) {
    }

    public void onSecondaryAction(int position) {
    }

    public void onItemClick(int position) {
    }

    public void onExtraClick(int position) {
        onAction(position);
    }
}
