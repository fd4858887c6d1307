/*
 * Provides a base for a row holding one typed setting: a full-width text view with a selector
 * background, a fixed 48dp height, and a listener hook. The base setValue does nothing except
 * forward the value to the delegate, if one is set.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;

/**
 * 48dp row holding one editable value; subclasses show it in textView. Every setValue, the
 * first one included, reports the value to the delegate.
 */
public class BaseSettingCell<T> extends FrameLayout {

    /**
     * Receives the value as Object, so the listener has to cast it back to the cell's type.
     */
    public interface Delegate {
        void onValueChanged(Object value);
    }

    protected TextView textView;
    private Delegate delegate;

    public BaseSettingCell(Context context) {
        super(context);
        setBackgroundResource(R.drawable.list_selector);
        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 17, 0, 17, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * With no delegate set, the call has no effect here; set the delegate before the first
     * setValue to receive that first value.
     */
    public void setValue(T value, boolean animated) {
        if (delegate != null) {
            delegate.onValueChanged(value);
        }
    }
}
