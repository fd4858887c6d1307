/*
 * Builds a labeled text field: a title row with an optional character counter beside it, above a
 * MaterialEditText. The counter is driven by maxInputChar. A TextWatcher refreshes it after every
 * edit, and setMaxInputChar refreshes it too. An optional bottom divider is drawn in onDraw, but
 * only after setData enables drawing. getValue returns the field's current text.
 */
package com.welritor.erp.chain.ui.sign.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;

/**
 * 输入框cell
 */
public class InputCell extends LinearLayout {

    private MaterialEditText inputEdit;
    private TextView titleText;

    private TextView counterText;

    private boolean showDivider;
    private boolean multiline;

    /**
     * Static, so one Paint is shared by every InputCell. The first instance built creates it.
     */
    private static Paint dividerPaint;

    /**
     * 0 or less turns the counter off entirely; updateCounter then keeps it hidden.
     */
    private int maxInputChar = 0;

    public InputCell(Context context) {
        super(context);

        // The lazy null check means later instances reuse the existing Paint instead of allocating
        // a new one.
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(0xffd9d9d9);
            dividerPaint.setStrokeWidth(1);
        }

        setOrientation(VERTICAL);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(linearLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 10, 16, 0));

        titleText = new TextView(context);
        titleText.setTextColor(0xff212121);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleText.setLines(1);
        titleText.setMaxLines(1);
        titleText.setSingleLine(true);
        titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        linearLayout.addView(titleText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        counterText = new TextView(context);
        counterText.setTextColor(0x80000000);
        counterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        counterText.setGravity(Gravity.LEFT);
        counterText.setLines(1);
        counterText.setMaxLines(1);
        counterText.setSingleLine(true);
        counterText.setVisibility(GONE);
        linearLayout.addView(counterText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 5, 0, 0, 0));

        inputEdit = new MaterialEditText(context);
        inputEdit.setBaseColor(0xff212121);
        inputEdit.setPrimaryColor(ThemeColors.backgroundColor);
        inputEdit.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        inputEdit.setErrorColor(getResources().getColor(R.color.md_red_500));
        inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        inputEdit.setSingleLine(true);
        // Hides the fullscreen extract editor in landscape and shows the search action key on the
        // keyboard.
        inputEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        addView(inputEdit, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 8, 16, 8));

        // afterTextChanged also fires for setText calls from setData, so the counter stays in step
        // with programmatic changes as well as typing.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCounter();
            }
        });
    }

    private void updateCounter() {
        int len = inputEdit.getText().length();
        // With max 10, a length of 6 to 10 shows the remaining count (10 - 6 = 4). A length of 12
        // shows the excess, 2. A length of 5 or less hides the counter.
        if (maxInputChar > 0 && len > (maxInputChar / 2) && len <= maxInputChar) {
            counterText.setVisibility(VISIBLE);
            counterText.setText(String.format("还可以输入%d个字", maxInputChar - len));
        } else if (maxInputChar > 0 && len > maxInputChar) {
            counterText.setVisibility(VISIBLE);
            counterText.setText(String.format("超过最多字数%d个字", len - maxInputChar));
        } else {
            counterText.setVisibility(GONE);
        }
    }

    public void setData(CharSequence title, CharSequence content, boolean divider) {
        titleText.setText(title);

        // Setting the text here runs the watcher, so the counter updates against whatever maximum
        // is already set.
        inputEdit.setText(content);

        showDivider = divider;
        // A LinearLayout skips onDraw by default; drawing is turned on only while a divider is
        // wanted.
        setWillNotDraw(!showDivider);
    }

    public String getValue() {
        return inputEdit.getText().toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // The line is drawn at the last pixel row and spans the width inside the left and
            // right padding.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, dividerPaint);
        }
    }

    public void setHint(CharSequence hint) {
        inputEdit.setHint(hint);
    }

    public void setMaxInputChar(int max) {
        this.maxInputChar = max;
        // Passes the same limit to the edit text's own character limit, then recomputes the
        // counter at once for any existing text.
        inputEdit.setMaxCharacters(max);
        updateCounter();
    }

    public void setMultiline(boolean multi) {
        this.multiline = multi;
        // Only toggles single-line mode; the IME options set in the constructor stay unchanged.
        if (multiline) {
            inputEdit.setSingleLine(false);
        } else {
            inputEdit.setSingleLine(true);
        }
    }
}
