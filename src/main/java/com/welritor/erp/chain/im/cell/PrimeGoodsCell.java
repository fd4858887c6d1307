/*
 * Shows a goods row with a rounded 80dp image on the left and, to its right, a two-line name above
 * a price line, at a fixed height of 96dp. setValue stores a Bundle, sets the name, builds the
 * styled price through formatPrice and loads the image by path. A click anywhere on the row passes
 * the Bundle held at that moment to the CellDelegate, if one is set. For a click to deliver the
 * right data, setArguments or setValue must run before it.
 */
package com.welritor.erp.chain.im.cell;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.images.ui.CloudImageView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PrimeGoodsCell extends LinearLayout {

    /**
     * Height in dp that PrimeGoodsEmptyCell reads for its own fixed height.
     */
    public static final int defaultSize = 112;

    /**
     * Receives the cell's arguments at click time, which are null if none were ever set.
     */
    public interface CellDelegate {
        void onCellClick(Bundle arguments);
    }

    public enum LayoutStyle {
        DEFAULT, SMALL
    }

    private Bundle arguments;

    public Bundle getArguments() {
        return arguments;
    }

    private TextView nameView;
    private TextView priceView;
    private CloudImageView iconView;

    private CellDelegate cellDelegate;
    /**
     * Formats amounts with a yuan sign, thousands separators and exactly two decimals; e.g. 1234.5
     * becomes "￥1,234.50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("￥#,##0.00");


    public PrimeGoodsCell(Context context) {
        super(context);

        setOrientation(HORIZONTAL);
        setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));

        iconView = CloudImageView.create(context);
        iconView.setRound(AndroidUtilities.dp(4));
        addView(iconView, LayoutHelper.createLinear(80, 80, Gravity.CENTER_VERTICAL));

        LinearLayout infoView = new LinearLayout(context);
        infoView.setOrientation(LinearLayout.VERTICAL);
        infoView.setGravity(Gravity.CENTER);
        // The info column takes all remaining width (width 0, weight 1) and starts 24dp right of
        // the image.
        addView(infoView, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 24, 0, 0, 0));

        nameView = new TextView(context);
        nameView.setTextColor(0xff212121);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // The name always reserves two lines, so price lines stay aligned across rows even when
        // names are short.
        nameView.setLines(2);
        nameView.setMaxLines(2);
        infoView.addView(nameView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 4, 0, 2));

        priceView = new TextView(context);
        priceView.setTextColor(0xff0f9d58);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        priceView.setSingleLine(true);
        priceView.setEllipsize(TextUtils.TruncateAt.END);
        priceView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        infoView.addView(priceView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 2, 0, 0));

        setClickable(true);
        // The click listener reads cellDelegate and arguments when the click happens, so setting
        // either later still takes effect.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cellDelegate != null) {
                    cellDelegate.onCellClick(arguments);
                }
            }
        });
    }

    /**
     * Returns a plain SpannableString when price is zero and a SpannableStringBuilder of two
     * styled parts otherwise.
     */
    private CharSequence formatPrice(double price, double marketPrice) {
        CharSequence priceText;
        String currencyNow;
        String currencyMarket;
        // This is an exact comparison, so only a price of exactly 0 (or -0) takes this branch, and
        // marketPrice is then shown alone in bold dark red.
        if (price == 0) {
            // new BigDecimal(double) keeps the exact binary value, and DecimalFormat rounds it
            // half-even to two places; e.g. 0.125 shows as "￥0.12".
            BigDecimal bd1 = new BigDecimal(marketPrice);
            currencyNow = decimalFormat.format(bd1);
            SpannableString priceSpannable = new SpannableString(currencyNow);
            priceText = priceSpannable;
            priceSpannable.setSpan(new ForegroundColorSpan(0xffb0120a), 0, currencyNow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, currencyNow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            BigDecimal bd1 = new BigDecimal(price);
            currencyNow = decimalFormat.format(bd1);
            BigDecimal bd2 = new BigDecimal(marketPrice);
            currencyMarket = decimalFormat.format(bd2);

            // In this branch the text is marketPrice in bold dark red, a space, then price struck
            // through in translucent black; e.g. price 8 and marketPrice 10 give "￥10.00 ￥8.00"
            // with the second amount crossed out.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            priceText = builder;
            SpannableString nowSpannable = new SpannableString(currencyMarket);
            nowSpannable.setSpan(new ForegroundColorSpan(0xffb0120a), 0, currencyMarket.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            nowSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, currencyMarket.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(nowSpannable);
            builder.append(" ");

            SpannableString priceSpannable = new SpannableString(currencyNow);
            priceSpannable.setSpan(new StrikethroughSpan(), 0, currencyNow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceSpannable.setSpan(new ForegroundColorSpan(0x60000000), 0, currencyNow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(priceSpannable);
        }
        return priceText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the parent's width spec but replaces the height spec, so the row always measures
        // exactly 96dp tall in pixels.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(96), MeasureSpec.EXACTLY));
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public void setCellDelegate(CellDelegate cellDelegate) {
        this.cellDelegate = cellDelegate;
    }

    /**
     * Passes the stored Bundle back in, so this overload leaves the arguments unchanged.
     */
    public void setValue(String imagePath, CharSequence name, double price, double marketPrice) {
        setValue(imagePath, name, price, marketPrice, arguments);
    }

    public void setValue(String imagePath, CharSequence name, double price, double marketPrice, Bundle args) {
        // Replaces the stored Bundle, even with null, and the next click delivers args.
        this.arguments = args;
        nameView.setText(name);

        CharSequence priceText = formatPrice(price, marketPrice);
        priceView.setText(priceText);

        iconView.setImagePath(imagePath);
    }
}
