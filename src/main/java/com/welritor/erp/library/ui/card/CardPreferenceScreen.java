/*
 * Top group of a preference tree; it adds nothing to the category behaviour and never appears as a
 * row itself.
 */
package com.welritor.erp.library.ui.card;

import android.content.Context;

/**
 * Root group of a card preference list; only its children are shown.
 */
public class CardPreferenceScreen extends CardPreferenceCategory {

    public CardPreferenceScreen(Context context) {
        super(context);
    }
}
