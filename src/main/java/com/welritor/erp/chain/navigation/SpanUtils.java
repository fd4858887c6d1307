/*
 * Builds styled text in three ways. Tag labels are rendered from a layout into bitmaps and placed
 * as image spans, and prices become red bold text with an optional struck-through market price.
 * ${...} placeholders are also pulled out of a string. CenteredImageSpan adjusts the line metrics
 * so these bitmaps sit higher than a plain baseline-aligned image.
 */
package com.welritor.erp.chain.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ApplicationLoader;
import com.welritor.erp.chain.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtils {
    /**
     * Shared by priceSpan; 12.5 formats as ￥12.50.
     */
    public static DecimalFormat moneyFormat = new DecimalFormat("￥#,##0.00");

    public static class CenteredImageSpan extends ImageSpan {

        public CenteredImageSpan(Drawable d, int verticalAlignSpanImage) {
            super(d, verticalAlignSpanImage);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Paint.FontMetricsInt metrics = fm;
            if (fm == null) {
                metrics = new Paint.FontMetricsInt();
            }
            int size = super.getSize(paint, text, start, end, metrics);
            int offset = AndroidUtilities.dp(6);
            // After the super call the metrics describe the drawable, with top at minus its height
            // and bottom at zero, so this is the drawable's height.
            int fontHeight = metrics.bottom - metrics.top;
            int drHeight = fontHeight / 2;

            metrics.top = -drHeight - offset;
            // The box is centered on the baseline and then raised by 6dp: a 40px drawable with a
            // 6dp offset of 18px gives top and ascent -38 and bottom and descent 2.
            metrics.bottom = drHeight - offset;
            metrics.ascent = -drHeight - offset;
            metrics.leading = 0;
            metrics.descent = drHeight - offset;
            return size;
        }
    }

    public static SpannableStringBuilder buildTagSpans(List<String> tags) {
        // Each tag becomes the two-character placeholder << covered by its image span, plus a
        // space; tags A and B give << << with spans on 0 to 2 and 3 to 5. Null or empty input
        // yields a single space.
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        if (tags != null && tags.size() > 0) {
            for (String name : tags) {
                CenteredImageSpan listTag = viewToImageSpan(name, R.layout.member_label_cell, 0);
                builder.append("<<");
                builder.setSpan(listTag, builder.length() - "<<".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(" ");
            }
        } else {
            builder.append(" ");
        }
        return builder;
    }

    public static CenteredImageSpan viewToImageSpan(String value, int cellLayoutId, int backgroundResourceId) {
        LayoutInflater inflater = (LayoutInflater) ApplicationLoader.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must contain a TextView with id android.R.id.text1; it is inflated without a
        // parent.
        View layout = inflater.inflate(cellLayoutId, null);
        TextView textView = (TextView) layout.findViewById(android.R.id.text1);
        if (backgroundResourceId != 0) {
            textView.setBackgroundResource(backgroundResourceId);
        }
        textView.setText(value);
        // Measuring with UNSPECIFIED lets the view take its natural size, which then sets the
        // bitmap size; a zero width or height would make createBitmap throw.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layout.measure(spec, spec);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-layout.getScrollX(), -layout.getScrollY());
        layout.draw(c);
        layout.setDrawingCacheEnabled(true);
        layout.destroyDrawingCache();
        Drawable dr = new BitmapDrawable(b);
        // Bounds equal the bitmap size, so the span's width and height match the rendered label.
        dr.setBounds(0, 0, b.getWidth(), b.getHeight());

        return new CenteredImageSpan(dr, DynamicDrawableSpan.ALIGN_BASELINE);
    }

    public static CharSequence priceSpan(final String marketPrice, final String salePrice) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Empty strings count as zero; any other text must parse as a BigDecimal, or the
        // constructor throws NumberFormatException.
        BigDecimal market = TextUtils.isEmpty(marketPrice) ? BigDecimal.ZERO : new BigDecimal(marketPrice);
        BigDecimal sale = TextUtils.isEmpty(salePrice) ? BigDecimal.ZERO : new BigDecimal(salePrice);
        // compareTo ignores scale, so 99 and 99.00 count as equal and hide the market price; a
        // sale of 79 against a market of 99 shows ￥79.00, then a struck-through, translucent
        // ￥99.00.
        boolean showMarket = market.compareTo(BigDecimal.ZERO) != 0 && market.compareTo(sale) != 0;

        // sale
        if (showMarket) {
            String marketString = moneyFormat.format(market);
            String saleString = moneyFormat.format(sale);

            SpannableString msp = new SpannableString(saleString);
            msp.setSpan(new ForegroundColorSpan(0xFFB0120A), 0, saleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new StyleSpan(Typeface.BOLD), 0, saleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(msp);
            builder.append(" ");
            SpannableString mkp = new SpannableString(marketString);
            mkp.setSpan(new StrikethroughSpan(), 0, marketString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mkp.setSpan(new ForegroundColorSpan(0x60000000), 0, marketString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(mkp);

        } else {
            String saleString = moneyFormat.format(sale);
            SpannableString msp = new SpannableString(saleString);
            msp.setSpan(new ForegroundColorSpan(0xFFB0120A), 0, saleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new StyleSpan(Typeface.BOLD), 0, saleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(msp);
        }
        return builder;
    }

    public static ArrayList<String> extractPlaceholders(String queryText) {
        ArrayList<String> voiceTags = null;
        // Null or empty text returns null, while text without placeholders returns an empty list.
        if (queryText != null && queryText.length() > 0) {
            Pattern p = Pattern.compile("\\$\\{(.*?)\\}");// 正则表达式
            Matcher m = p.matcher(queryText);// 操作的字符串
            voiceTags = new ArrayList<>();
            // The lazy group stops at the first closing brace, so Hi ${name}${city} yields name
            // and then city.
            while (m.find()) {
                voiceTags.add(m.group(1));
            }
        }
        return voiceTags;
    }
}
