/*
 * Builds an ImageSpan that shows a text label as a picture. createFilterSpan inflates a layout
 * cell, puts "#" in front of the text, measures and lays the view out offscreen, draws it into a
 * bitmap and wraps that bitmap in the span. getSize then rewrites the font metrics so the line box
 * is centred on the baseline and shifted up by 6dp.
 */
package com.welritor.erp.library.ui.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ApplicationLoader;
import com.welritor.erp.library.LibraryApplication;
import com.welritor.erp.library.R;

public class ReportFilterSpan extends ImageSpan {
    public ReportFilterSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // super.getSize fills in fm only when one is passed, so a local object lets the height
        // below be read even when the caller passes null.
        if (fm == null) {
            fm = new Paint.FontMetricsInt();
        }

        int size = super.getSize(paint, text, start, end, fm);

        int offsetDp = 6;
        int offsetPx = AndroidUtilities.dp(offsetDp);

        // Example: a 40px-high drawable gives originHeight 40 and height 20, so top and ascent
        // become -20 minus the offset, and bottom and descent become 20 minus the offset.
        final int originHeight = fm.bottom - fm.top;
        final int height = originHeight / 2;

        fm.top = -height - offsetPx;
        fm.bottom = height - offsetPx;

        fm.ascent = -height - offsetPx;
        fm.leading = 0;
        fm.descent = height - offsetPx;

        return size;
    }

    public static ReportFilterSpan createFilterSpan(String text) {
        ApplicationLoader applicationLoader = LibraryApplication.instance;
        LayoutInflater layoutInflater = (LayoutInflater) ApplicationLoader.applicationContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_report_filter_cell, null);
        TextView cell = (TextView) view.findViewById(android.R.id.text1);
        cell.setText("#" + text);

        // UNSPECIFIED lets the view take its own wanted size. layout() is needed so that getWidth
        // and getHeight are non-zero before the bitmap is created.
        final int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        view.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = view.getDrawingCache();
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        view.destroyDrawingCache();

        // The bounds match the bitmap, and ImageSpan takes the span's width from these bounds.
        BitmapDrawable bmpDrawable = new BitmapDrawable(b);
        bmpDrawable.setBounds(0, 0, b.getWidth(), b.getHeight());

        ReportFilterSpan filterSpan = new ReportFilterSpan(bmpDrawable, ImageSpan.ALIGN_BASELINE);
        return filterSpan;
    }
}
