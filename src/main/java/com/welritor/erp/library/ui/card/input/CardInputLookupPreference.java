/*
 * Drop-down list card for a CardInputItem, with its choices taken from the item's ComboString.
 * Binding copies key, title, dialog title and enabled state, fills the entries, and only then
 * applies the item's current value, so the value can match a loaded entry. Picks go through
 * setValue to the item and the card observer. Values pushed by the item use the parent setter and
 * are not echoed back.
 */
package com.welritor.erp.library.ui.card.input;

import android.content.Context;
import android.text.TextUtils;

import com.welritor.erp.library.ui.bill.edit.CardInputItem;
import com.welritor.erp.library.ui.card.CardListPreference;
import com.welritor.erp.library.utils.DataFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class CardInputLookupPreference extends CardListPreference implements IInputCard {
    private CardInputItem mCardInputItem;
    private CardInputObserver mCardInputObserver;

    public CardInputLookupPreference(Context context) {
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
                CardInputLookupPreference.this.changeInputValue(newValue);
            }
        });

        setKey(mCardInputItem.ColName);
        setTitle(CardInputUtils.formatCardInputTitle(mCardInputItem));
        setDialogTitle(mCardInputItem.Caption);
        setEnabled(mCardInputItem.isEnable);

        bindData(mCardInputItem.ComboString);

        changeInputValue(mCardInputItem.getValue());
    }

    private void changeInputValue(String newVal) {
        super.setValue(newVal);
    }

    public void bindData(String comboString) {
        List<CharSequence> valuesList = new ArrayList();
        List<CharSequence> entriesList = new ArrayList();

        // An empty string returns before setEntries, so any entries set earlier stay in place.
        if (TextUtils.isEmpty(comboString)) {
            return;
        }

        List<String> valuesString = DataFormatUtils.extractBracketValues(comboString);
        for (String value : valuesString) {
            // Each bracket item is split on commas. Two parts give value and label, so "A,Open"
            // stores "A" and shows "Open". Three parts show the third and second, so "A,Open,01"
            // shows "01 - Open". Any other count is skipped.
            final String[] values = value.split(",");
            if (values.length == 2) {
                valuesList.add(values[0]);
                entriesList.add(values[1]);
            } else if (values.length == 3) {
                valuesList.add(values[0]);
                entriesList.add(String.format("%s - %s", values[2], values[1]));
            }
        }
        CharSequence[] valueArrays = valuesList.toArray(new CharSequence[0]);
        CharSequence[] entrieArrays = entriesList.toArray(new CharSequence[0]);
        setEntries(entrieArrays);
        setEntryValues(valueArrays);
    }

    public void bindData(CharSequence[] entries, CharSequence[] entryValues) {
        setEntries(entries);
        setEntryValues(entryValues);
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
