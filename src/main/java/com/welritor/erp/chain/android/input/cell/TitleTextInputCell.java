/*
 * A form row with a title on top, a single-line text field below it, and a small value box at the
 * bottom right that shows one option from a list. With more than one option the box shows a
 * drop-down arrow and opens a popup list on click, and the chosen option replaces the shown value.
 * getValue joins the typed text and the shown option into one "INPUT" string. The row can also
 * draw a bottom divider. setData fills the title, options and divider; until it runs the value box
 * is empty.
 */
package com.welritor.erp.chain.android.input.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.android.input.ValueHolder;
import com.welritor.erp.chain.ui.cells.TextInfoCell;

import java.util.ArrayList;
import java.util.List;

public class TitleTextInputCell extends FrameLayout implements ValueHolder, View.OnClickListener {

    /**
     * Static and created once, so every row shares one paint.
     */
    private static Paint dividerPaint;
    private TextView titleView;
    private MaterialEditText editText;
    private FrameLayout valueContainer;
    private TextView valueView;
    private ImageView arrowIcon;
    private boolean showDivider;
    private ListPopupWindow popupWindow;
    /**
     * Package-private, and the popup's adapter holds this same list, so setData replacing its
     * contents changes what the next popup shows.
     */
    List<String> options = new ArrayList<>();

    public TitleTextInputCell(Context context) {
        super(context);
        initViews(context);
    }

    public TitleTextInputCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TitleTextInputCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    private void initViews(Context context) {
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(0xffd9d9d9);
            dividerPaint.setStrokeWidth(1);
        }
        // Adds 8dp padding on every side.
        setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        titleView = new TextView(context);
        titleView.setTextColor(0xff757575);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(titleView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 8, 0, 8, 0));

        editText = new MaterialEditText(context);
        editText.setBaseColor(0xff212121);
        editText.setPrimaryColor(0xff0f9d58);
        editText.setFloatingLabel(0);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        editText.setMaxLines(1);
        editText.setSingleLine(true);
        editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        // The 64dp right margin keeps the text field clear of the value box, which is 56dp wide
        // plus an 8dp right margin.
        addView(editText, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM, 8, 8, 64, 0));


        valueContainer = new FrameLayout(context);
        addView(valueContainer, LayoutHelper.createFrame(56, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.BOTTOM, 0, 8, 8, 0));
        valueView = new TextView(context);
        valueView.setTextColor(0xff212121);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        valueContainer.addView(valueView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT, 8, 0, 0, 0));

        arrowIcon = new ImageView(context);
        arrowIcon.setFocusable(false);
        // Stays hidden until setData receives at least two options.
        arrowIcon.setVisibility(GONE);
        arrowIcon.setImageResource(R.drawable.ic_arrow_drop_down_grey600_24dp);
        arrowIcon.setBackgroundResource(R.drawable.transparent);
        valueContainer.addView(arrowIcon, LayoutHelper.createFrame(16, FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT, 8, 0, 0, 0));
    }

    public void setData(String title, List<String> options, boolean divider) {
        this.options.clear();
        if (options != null && options.size() > 0) {
            this.options.addAll(options);
        }
        // With zero or one option there is nothing to choose, so the box is plain, not clickable,
        // and centres its text.
        if (this.options.size() <= 1) {
            arrowIcon.setVisibility(GONE);
            valueContainer.setClickable(false);
            valueView.setGravity(Gravity.CENTER);
        } else {
            arrowIcon.setVisibility(VISIBLE);
            valueContainer.setOnClickListener(this);
        }
        // Shows the first option by default, or empty text when there are none.
        valueView.setText(this.options.isEmpty() ? "" : this.options.get(0));
        titleView.setText(title);
        showDivider = divider;
        // Lets the view skip onDraw entirely when no divider is wanted.
        setWillNotDraw(!divider);
    }

    @Override
    public Bundle getValue() {
        Bundle bundle = new Bundle();
        // Joined without a separator: typed "12" with option "kg" gives "12kg", and with no
        // options the value is just the typed text.
        bundle.putString("INPUT", editText.getText() + valueView.getText().toString());
        return bundle;
    }




    @Override
    public void onClick(View v) {
        showOptions();

    }


    private void showOptions() {
        // A new popup is built on each click, so it always lists the current options.
        popupWindow = new ListPopupWindow(getContext());
        TitleTextInputCell.OptionAdapter adapter = new TitleTextInputCell.OptionAdapter(options, getContext());
        popupWindow.setAdapter(adapter);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnchorView(valueContainer);
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the shared options list, which matches the adapter's rows.
                valueView.setText(options.get(position));
                popupWindow.dismiss();
            }
        });
        popupWindow.show();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // Draws a one-pixel line on the last pixel row, inset 16dp from each side.
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at 80dp, plus 1px when a divider is drawn so the line doesn't overlap
        // content, while width follows the parent's spec.
        int count = 80;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(count) + (showDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    class OptionAdapter extends BaseAdapter {

        private List<String> items = new ArrayList<>();
        private Context context;

        public OptionAdapter(List<String> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null, so the click listener reads options by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses a recycled TextInfoCell when one is given, and setValue then overwrites its
            // text.
            if (view == null) {
                view = new TextInfoCell(context);
            }
            ((TextInfoCell) view).setValue(items.get(position), true);
            return view;
        }
    }


}
