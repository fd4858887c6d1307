/*
 * Two-call contract for input cards: register an observer, and bind the bill item whose value the
 * card shows and updates.
 */
package com.welritor.erp.library.ui.card.input;

import com.welritor.erp.library.ui.bill.edit.CardInputItem;

/**
 * An input card bound to one bill item: it shows the item's value, writes the user's changes back
 * to it and reports them to its observer.
 */
public interface IInputCard {
    void addCardInputObserver(CardInputObserver observer);

    void bindCardInputItem(CardInputItem item);
}
