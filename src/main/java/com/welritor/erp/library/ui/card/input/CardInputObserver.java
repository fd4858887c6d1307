/*
 * Callback between input cards and their host; the card passes itself, plus optional extra values,
 * each time an input completes.
 */
package com.welritor.erp.library.ui.card.input;

import android.os.Bundle;

import com.welritor.erp.library.ui.card.CardPreference;

/**
 * Told when an input card has taken a new value. extras carries further column values a card
 * brings along (a data select's other columns), or is null.
 */
public interface CardInputObserver {
    void completed(CardPreference preference, Bundle extras);
}
