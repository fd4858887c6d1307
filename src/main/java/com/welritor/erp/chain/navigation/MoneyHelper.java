/*
 * Formats amounts as currency text, optionally red and bold, and starts phone calls or SMS drafts
 * through intents.
 */
package com.welritor.erp.chain.navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MoneyHelper {

    public static SpannableString formatMoney(BigDecimal money) {
        return formatMoneyStyled(money, true);
    }

    public static SpannableString formatMoneyWithSymbol(BigDecimal money, String symbol, boolean styled) {
        boolean require = !TextUtils.isEmpty(symbol);
        SpannableString spannable;
        // An empty or null symbol uses ￥, otherwise the symbol prefixes the same grouping pattern,
        // so 1234.5 with "$" gives $1,234.50; a null amount formats as zero, for example ￥0.00.
        DecimalFormat format = require ? new DecimalFormat(symbol + "#,##0.00") : new DecimalFormat("￥#,##0.00");
        String text = format.format(money == null ? BigDecimal.ZERO : money);
        spannable = new SpannableString(text);
        int length = text.length();
        if (styled) {
            // Colour and bold cover the whole string, symbol included.
            spannable.setSpan(new ForegroundColorSpan(0xFFB0120A), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static SpannableString formatMoneyStyled(BigDecimal money, boolean styled) {
        return formatMoneyWithSymbol(money, "", styled);
    }

    public static void dial(Context context, String phone) {
        // ACTION_CALL dials at once rather than opening the dialer, so the app needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    public static void sendSms(Context context, String phone, String smtBody) {
        Uri uri = Uri.parse("smsto:" + phone);
        // The smsto URI opens a messaging app for that number, with the sms_body extra as the
        // draft text.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.putExtra("sms_body", smtBody);
        context.startActivity(sendIntent);
    }

}
