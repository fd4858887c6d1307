/*
 * Shows a single note line inside a tinted, inset box on a transparent row. setValue is the only
 * way to change the text, and it always adds a fixed label in front of it.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class PosNoteInfoCell extends LinearLayout {

    private TextView noteView;

    public PosNoteInfoCell(Context context) {
        super(context);
        setupViews(context);
    }

    public PosNoteInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public PosNoteInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // Fully transparent, so only the inner container's tint shows. Whatever is behind the row
        // shows through its 16dp side margins and 4dp vertical margins.
        setBackgroundColor(0x00ffffff);

        LinearLayout noteContainer = new LinearLayout(context);
        noteContainer.setBackgroundColor(0xfffff3e0);
        // The padding is vertical only, so the text sits flush against the container's left edge.
        noteContainer.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
        addView(noteContainer, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 16, 4, 16, 4));

        noteView = new TextView(context);
        noteView.setTextColor(0xff212121);
        noteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        noteView.setEllipsize(TextUtils.TruncateAt.END);
        noteView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        noteView.setGravity(Gravity.CENTER_VERTICAL);
        noteContainer.addView(noteView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public void setValue(String join) {
        // The argument is appended after the fixed label and its full-width colon. String.format
        // turns a null argument into the text "null".
        noteView.setText(String.format("备注信息：%s", join));
    }
}
