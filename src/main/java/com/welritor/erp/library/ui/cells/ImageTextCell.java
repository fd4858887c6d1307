/*
 * A tile that shows a 64dp image centred above one line of title text. It is always measured to
 * the full offered width and a fixed height.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.BackupImageView;

public class ImageTextCell extends FrameLayout {

    /**
     * Converted from dp once, when the class loads; TwoColumnMenuLayout reuses it as its row
     * height.
     */
    public final static int cellHeight = AndroidUtilities.dp(120);
    private TextView textView;
    private BackupImageView imageView;

    public ImageTextCell(Context context) {
        super(context);
        setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        imageView = new BackupImageView(context);
        // With the 8dp padding, the image starts 16dp below the top edge and ends at 80dp, and the
        // text below it starts at 88dp.
        addView(imageView, LayoutHelper.createFrame(64, 64.0f, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine(true);
        textView.setTextColor(0xff212121);
        textView.setGravity(Gravity.CENTER);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 80, 0, 0));
    }

    public void setContent(int imageResId, String title) {
        imageView.setImageResource(imageResId);
        textView.setText(title);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The superclass measures the children first. The cell's own size is then overridden to
        // the full width of the spec and cellHeight, whatever its content needs.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), cellHeight);
    }
}
