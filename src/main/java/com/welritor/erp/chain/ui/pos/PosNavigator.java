/*
 * Static helpers that open the customer input and VIP search screens for a result, plus one
 * BigDecimal comparison.
 */
package com.welritor.erp.chain.ui.pos;

import android.app.Activity;
import android.content.Intent;

import java.math.BigDecimal;

public class PosNavigator {

    public static void startCustomerInput(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PosCustomerInputActivity.class), requestCode);
    }

    /**
     * Returns true when a ≤ b by value. compareTo ignores scale, so 2.0 against 2.00 gives true.
     */
    public static boolean isNotGreater(final BigDecimal a, final BigDecimal b) {
        int result = a.compareTo(b);
        return result != 1;
    }

    public static void startVipSearch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PosCustomerVIPSearchActivity.class), requestCode);
    }
}
