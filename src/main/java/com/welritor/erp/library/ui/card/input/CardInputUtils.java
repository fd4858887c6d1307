/*
 * Helpers that sort a CardInputItem into a card kind by its FieldDataType text or its isSelect
 * flag. They also build the styled title that each input card sets while binding.
 */
package com.welritor.erp.library.ui.card.input;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.welritor.erp.library.config.ThemeColors;
import com.welritor.erp.library.ui.bill.edit.CardInputItem;
import com.welritor.erp.library.ui.input.BubbleSpanHelper;

public class CardInputUtils {
    public static final boolean isLookUpCard(CardInputItem item) {
        return TextUtils.equals("LOOKUP", item.FieldDataType);
    }

    public static final boolean isDataSelectCard(CardInputItem item) {
        return item.isSelect;
    }

    public static final boolean isDateCard(CardInputItem item) {
        return TextUtils.equals("DATE", item.FieldDataType);
    }

    public static final boolean isBitCard(CardInputItem item) {
        return TextUtils.equals("BIT", item.FieldDataType);
    }



    public static CharSequence formatCardInputTitle(CardInputItem o) {
        String cardTitle = BubbleSpanHelper.stripTrailingHashes(o.Caption);

        // A required item gets a "*\t" prefix, so starLength is 2; otherwise it is 0. For Caption
        // "Qty" on a required, enabled item, the title is "*\tQty", with the star red over 0..1
        // and "Qty" over 2..5 in the theme's primary text color. A disabled item uses the fixed
        // 0x80000000 color instead. The tab itself is left unstyled.
        String mustStart = o.isMust ? "*\t" : "";
        String startFormatCardTitle = mustStart + cardTitle;
        int starLength = startFormatCardTitle.length() - cardTitle.length();

        SpannableString spannableStringBuilder = new SpannableString(startFormatCardTitle);
        if (o.isMust) {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (o.isEnable) {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ThemeColors.textPrimaryColor), starLength, startFormatCardTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(0x80000000), starLength, startFormatCardTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableStringBuilder;
    }
}
