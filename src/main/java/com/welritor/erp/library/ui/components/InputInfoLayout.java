/*
 * Builds a horizontal row in which a single-line ScannerInputView takes the free width and a fixed
 * 48dp search button sits at its right end. Both children are exposed as public fields, so the
 * host reads the entered text and attaches the button's click handling itself.
 */
package com.welritor.erp.library.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;
import com.welritor.erp.library.scanner.components.ScannerInputView;

/**
 * Search row: a scanner input field and a button beside it.
 */
public class InputInfoLayout extends LinearLayout {
    /**
     * Public and final so the host can read or fill the scanned text. It is created once in the
     * constructor.
     */
    public final ScannerInputView scannerInputView;
    /**
     * The row sets no click listener on this button, so pressing it does nothing until the host
     * adds one.
     */
    public final ImageView searchBtn;

    public InputInfoLayout(Context context) {
        this(context, null);
    }

    public InputInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        scannerInputView = new ScannerInputView(context);
        scannerInputView.setSingleLine(true);
        // A width of 0 with weight 1 makes the field take whatever width is left after the 48dp
        // button and its 8dp end margin.
        addView(scannerInputView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL, 16, 8, 0, 8));

        searchBtn = new ImageView(context);
        searchBtn.setScaleType(ImageView.ScaleType.CENTER);
        searchBtn.setImageResource(R.drawable.ic_search_grey600_24dp);
        searchBtn.setBackgroundResource(R.drawable.list_selector);
        addView(searchBtn, LayoutHelper.createLinear(48, 48, Gravity.CENTER_VERTICAL, 0, 0, 8, 0));
        // Keeps the row at least 56dp tall, even when the field wraps to a shorter height.
        setMinimumHeight(AndroidUtilities.dp(56));
    }
}
