/*
 * A fixed-height cell with a title and a tappable box that shows one value chosen from a list of
 * strings. setDialogItems stores the list and the dialog title, and it must be called before
 * setTitleAndDivider, which shows the first item as the default. Tapping the box opens an
 * AlertDialog of the items, and the chosen item replaces the shown text. getValue reads that shown
 * text back. The divider paint is static and shared by all instances.
 */
package com.welritor.erp.chain.android.input.cell;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.android.input.ValueHolder;

public class TitleFrameImageInputCell extends FrameLayout implements View.OnClickListener, ValueHolder {

    private TextView titleView;
    private TextView valueView;
    private FrameLayout pickerFrame;
    private ImageButton dropdownButton;
    private boolean drawDivider;

    /**
     * Dialog title and choices, both set only by setDialogItems and null until it runs.
     */
    private String title;
    private String[] items;

    private static Paint dividerPaint;

    public TitleFrameImageInputCell(Context context) {
        super(context);
        initViews(context);
    }

    public TitleFrameImageInputCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TitleFrameImageInputCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void showItemsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        // which is the index of the tapped entry in items; for example, tapping the second of
        // {"Cash", "Card"} gives which = 1 and shows "Card".
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The choice is kept only as the text of valueView, so getValue depends on that
                // view rather than on a separate field.
                valueView.setText(TitleFrameImageInputCell.this.items[which]);
            }

        });
        builder.create().show();
    }

    private void initViews(Context context) {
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

        pickerFrame = new FrameLayout(context);
        pickerFrame.setFocusable(true);
        pickerFrame.requestFocus();
        // This cell is the listener, and onClick opens the dialog only when the click comes from
        // this box.
        pickerFrame.setOnClickListener(this);
        pickerFrame.setBackgroundResource(R.drawable.corners_recf_shape);
        // The box is 48dp high and pinned to the bottom, below the title pinned to the top.
        addView(pickerFrame, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.BOTTOM, 8, 8, 8, 0));

        valueView = new TextView(context);
        valueView.setTextColor(0xff212121);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The 64dp right margin keeps long values clear of the 56dp arrow button at the right edge
        // of the box.
        pickerFrame.addView(valueView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 8, 64, 8));

        dropdownButton = new ImageButton(context);
        dropdownButton.setImageResource(R.drawable.ic_arrow_drop_down_grey600_24dp);
        dropdownButton.setBackgroundResource(R.drawable.transparent);
        // The button is given no click listener of its own here.
        pickerFrame.addView(dropdownButton, LayoutHelper.createFrame(56, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 8, 0, 8));
    }

    public void setTitleAndDivider(String name, boolean divider) {
        titleView.setText(name);
        drawDivider = divider;
        // Reads items[0], so setDialogItems must already have been called with a non-empty array,
        // or this throws.
        valueView.setText(items[0]);
        setWillNotDraw(!divider);
    }

    public void setDialogItems(String title, String[] data) {
        items = data;
        this.title = title;
    }

    @Override
    public Bundle getValue() {
        Bundle bundle = new Bundle();
        // Uses the shown value: the picked item, or the first item until one is picked.
        bundle.putString("INPUT", valueView.getText().toString());
        return bundle;
    }

    @Override
    public void onClick(View v) {
        // Only clicks from the picker box are acted on; other sources fall through with no effect.
        if (v == pickerFrame) {
            showItemsDialog();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawDivider) {
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is exactly 90dp, plus one pixel when a divider is drawn so the line gets its
        // own row. For example, if dp(90) is 180px, a cell with a divider measures 181px. The
        // parent's height spec is not used.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(90) + (drawDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }
}
