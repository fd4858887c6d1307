/*
 * A fixed-height cell with a title over a one-line MaterialEditText, whose text getValue returns.
 * setTitleDividerNumeric sets the title, toggles the bottom divider and can switch the editor to
 * number input. The layout matches TitleImageInputCell but has no button, so the editor spans the
 * full width. The divider paint is static and shared across instances.
 */
package com.welritor.erp.chain.android.input.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;
import com.welritor.erp.chain.android.input.ValueHolder;

public class TitleInputCell extends FrameLayout implements ValueHolder {
    private TextView titleView;
    private MaterialEditText editor;
    private boolean drawDivider;

    private static Paint dividerPaint;

    public TitleInputCell(Context context) {
        super(context);
        initViews(context);
    }

    public TitleInputCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TitleInputCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Created once and then reused by every instance of this class.
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(0xffd9d9d9);
            dividerPaint.setStrokeWidth(1);
        }
        setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));

        titleView = new TextView(context);
        titleView.setTextColor(0xff757575);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 8, 0, 8, 0));

        editor = new MaterialEditText(context);
        editor.setBaseColor(0xff212121);
        editor.setPrimaryColor(0xff0f9d58);
        editor.setFloatingLabel(0);
        editor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editor.setMaxLines(1);
        editor.setSingleLine(true);
        editor.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Same no-extract and search-key flags as the other editor cells; no listener for the
        // action is set here.
        editor.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        // The right margin is only 8dp, since no button shares the bottom row.
        addView(editor, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 8, 8, 8, 0));
    }

    public void setTitleDividerNumeric(String title, boolean divider, boolean isNumber) {
        if (isNumber) {
            // This only switches the editor to number input. Passing false later leaves an earlier
            // numeric type in place, because nothing resets it.
            editor.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        titleView.setText(title);
        drawDivider = divider;
        // Without the divider the view skips onDraw, since FrameLayout draws nothing by default.
        setWillNotDraw(!divider);
    }

    @Override
    public Bundle getValue() {
        Bundle bundle = new Bundle();
        // Even with number input the value is returned as a string, for example "42", and it is
        // never parsed here.
        bundle.putString("INPUT", editor.getText().toString());
        return bundle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawDivider) {
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 80dp plus one pixel when the divider is drawn, and it replaces whatever
        // height the parent requests.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(80) + (drawDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }
}
