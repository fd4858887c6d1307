/*
 * Group header card for a bill list that can show an amount in its layout. changeAmount stores the
 * column key and text, then calls notifyChanged so the view is rebound; onBindView shows the
 * amount block only when a key is set.
 */
package com.welritor.erp.library.ui.bill.edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.card.CardPreference;

public class CardInputBillListGroupPreference extends CardPreference {
    private int mIndex;
    private String mCurrAmountColumnKey;
    private CharSequence mCurrAmountValue;

    public CardInputBillListGroupPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.card_preference_list_group);
    }

    public void changeAmount(String key, CharSequence value) {
        mCurrAmountColumnKey = key;
        mCurrAmountValue = value;
        notifyChanged();
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        View block = view.findViewById(R.id.block_amount_contaienr);
        TextView amount = (TextView) view.findViewById(R.id.block_amount_value);
        if (block != null && amount != null) {
            // A null or empty key hides the block, so calling changeAmount with an empty key
            // clears the amount display.
            if (TextUtils.isEmpty(mCurrAmountColumnKey)) {
                block.setVisibility(View.GONE);
            } else {
                block.setVisibility(View.VISIBLE);
                amount.setText(mCurrAmountValue);
            }
        }
    }

    public void setIndex(int index) {
        mIndex = index;
    }
}
