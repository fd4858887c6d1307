/*
 * Date card bound to a CardInputItem. Item changes reach the picker through changeInputValue.
 * Dates set through setValue go back to the item and then fire completed on the card observer with
 * no extra data. bindCardInputItem has to come first, because setValue uses the item.
 */
package com.welritor.erp.library.ui.card.input;

import android.content.Context;

import com.welritor.erp.library.ui.bill.edit.CardInputItem;
import com.welritor.erp.library.ui.card.CardDatePreference;

public class CardInputDatePreference extends CardDatePreference implements IInputCard {
    private CardInputItem mCardInputItem;
    private CardInputObserver mCardInputObserver;

    public CardInputDatePreference(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addCardInputObserver(CardInputObserver o) {
        mCardInputObserver = o;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindCardInputItem(CardInputItem o) {
        mCardInputItem = o;
        mCardInputItem.addCardInputItemObserver(new CardInputItem.CardInputItemObserver() {
            @Override
            public void changeInputValue(String newValue) {
                CardInputDatePreference.this.changeInputValue(newValue);
            }
        });

        setKey(mCardInputItem.ColName);
        setTitle(CardInputUtils.formatCardInputTitle(mCardInputItem));
        setEnabled(mCardInputItem.isEnable);

        changeInputValue(mCardInputItem.getValue());
    }

    /**
     * Calls the parent setter directly, so a value pushed by the item is displayed without echoing
     * it back to the item or firing completed.
     */
    private void changeInputValue(String newVal) {
        super.setValue(newVal);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        mCardInputItem.changeValueFromCard(value);
        if (mCardInputObserver != null) {
            mCardInputObserver.completed(this, null);
        }
    }
}
