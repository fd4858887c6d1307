/*
 * Keeps a check-box card and a CardInputItem in step both ways. Changes on the item reach the box
 * through the registered item observer. Each call to setChecked writes "1" or "0" back to the item
 * and notifies the card observer. bindCardInputItem has to run before setChecked, because
 * setChecked writes to the bound item.
 */
package com.welritor.erp.library.ui.card.input;

import android.content.Context;
import android.text.TextUtils;

import com.welritor.erp.library.ui.bill.edit.CardInputItem;
import com.welritor.erp.library.ui.card.CheckBoxCardPreference;

public class CardInputCheckBoxPreference extends CheckBoxCardPreference implements IInputCard {
    private CardInputItem mCardInputItem;
    private CardInputObserver mCardInputObserver;

    public CardInputCheckBoxPreference(Context context) {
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
                CardInputCheckBoxPreference.this.changeInputValue(newValue);
            }
        });

        setKey(mCardInputItem.ColName);
        setTitle(CardInputUtils.formatCardInputTitle(mCardInputItem));
        setEnabled(mCardInputItem.isEnable);

        changeInputValue(mCardInputItem.getValue());
    }

    /**
     * Goes straight to the parent setter, so a value coming from the item is shown without being
     * written back or reported to the card observer. Only the exact string "1" checks the box;
     * null, "0" or anything else leaves it unchecked.
     */
    private void changeInputValue(String newVal) {
        super.setChecked(TextUtils.equals("1", newVal));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        mCardInputItem.changeValue(checked ? "1" : "0");
        if (mCardInputObserver != null) {
            mCardInputObserver.completed(this, null);
        }
    }
}
