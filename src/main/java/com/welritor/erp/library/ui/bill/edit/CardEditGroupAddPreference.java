/*
 * Card preference with an optional amount area. changeAmount stores the text and calls
 * notifyChanged so that onBindView redraws the view. onBindView hides the amount container while
 * the text is null or empty and shows the text otherwise.
 */
package com.welritor.erp.library.ui.bill.edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.card.CardPreference;

public class CardEditGroupAddPreference extends CardPreference {
    private CharSequence mAmountKey;

    public CardEditGroupAddPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.card_preference_group_add);
    }

    public void changeAmount(String amount) {
        this.mAmountKey = amount;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View containerView = view.findViewById(R.id.block_amount_contaienr);
        TextView amountTextView = (TextView) view.findViewById(R.id.block_amount_value);
        // If the layout lacks either view, the amount area keeps whatever visibility the layout
        // gives it.
        if (containerView != null && amountTextView != null) {
            if (TextUtils.isEmpty(mAmountKey)) {
                containerView.setVisibility(View.GONE);
            } else {
                containerView.setVisibility(View.VISIBLE);
                amountTextView.setText(mAmountKey);
            }
        }
    }
}
