/*
 * Renders tag values as a line of rounded bubble images for a TextView. Each non-empty value is
 * inflated into a bubble layout off-screen, drawn into a bitmap and wrapped in a BubbleImageSpan
 * that covers a two-character placeholder in the returned text. The trailing hashes on each key
 * only choose the bubble's colors.
 */
package com.welritor.erp.library.ui.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ApplicationLoader;
import com.welritor.erp.library.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataSelectBubble {

    public static SpannableStringBuilder createBubbleImageSpan(LinkedHashMap<String, String> values) {
        SpannableStringBuilder spannable = new SpannableStringBuilder("");
        if (values != null && values.size() > 0) {
            BubbleImageSpan span;
            for (Map.Entry<String, String> entry : values.entrySet()) {
                String key = entry.getKey();
                // The longest suffix is tested first because a key ending in four hashes also ends
                // in three and in two: "Qty####" gets the error background, "Qty###" blue, "Qty##"
                // primary, and "Qty#" or "Qty" the normal one.
                if (key.endsWith("####")) {
                    span = createBubbleImageSpan(entry.getValue(), R.layout.layout_data_select_bubble, R.drawable.data_select_bubble_error, 0xFF212121);
                } else if (key.endsWith("###")) {
                    span = createBubbleImageSpan(entry.getValue(), R.layout.layout_data_select_bubble, R.drawable.data_select_bubble_blue, 0xFF212121);
                } else if (key.endsWith("##")) {
                    span = createBubbleImageSpan(entry.getValue(), R.layout.layout_data_select_bubble, R.drawable.data_select_bubble_primary, 0xFF212121);
                } else {
                    span = createBubbleImageSpan(entry.getValue(), R.layout.layout_data_select_bubble, R.drawable.data_select_bubble_normal, 0x80000000);
                }
                if (span != null) {
                    spannable.append("<<");
                    // The span covers the two placeholder characters just appended, so they are
                    // drawn as the bubble instead of as text.
                    spannable.setSpan(span, spannable.length() - 2, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.append(" ");
                }
            }
        }
        return spannable;
    }

    /**
     * Returns null for null or empty content, which the map version skips. The layout must hold a
     * TextView with id android.R.id.text1.
     */
    public static BubbleImageSpan createBubbleImageSpan(CharSequence content, int inflateRes, int background, int textColor) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) ApplicationLoader.applicationContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(inflateRes, null);
        TextView textView = (TextView) v.findViewById(android.R.id.text1);
        textView.setBackgroundResource(background);
        textView.setTextColor(textColor);
        textView.setText(content);

        // UNSPECIFIED lets the bubble take the natural size of its text, and that size becomes the
        // bitmap size.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(spec, spec);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);
        v.setDrawingCacheEnabled(true);
        v.destroyDrawingCache();
        Drawable drawable = new BitmapDrawable(b);
        // ImageSpan takes its width and height from these bounds, so they must match the bitmap.
        drawable.setBounds(0, 0, b.getWidth(), b.getHeight());
        return new BubbleImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
    }

    public static class BubbleImageSpan extends ImageSpan {

        public BubbleImageSpan(Drawable drawable, int verticalAlignment) {
            super(drawable, verticalAlignment);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // A scratch object lets the base class fill the metrics even when the caller passes
            // null.
            Paint.FontMetricsInt wFm = fm == null ? new Paint.FontMetricsInt() : fm;
            int width = super.getSize(paint, text, start, end, wFm);
            int offset = AndroidUtilities.dp(6);

            // The base ImageSpan sets ascent to minus the drawable height and bottom to zero, so
            // half is half the bubble height. The box is then centred and raised by 6dp: a 60px
            // bubble with 6dp = 18px gives top -48 and bottom 12.
            int half = (wFm.bottom - wFm.top) / 2;
            wFm.top = -half - offset;
            wFm.bottom = half - offset;
            wFm.ascent = -half - offset;
            wFm.leading = 0;
            wFm.descent = half - offset;
            return width;
        }
    }
}
