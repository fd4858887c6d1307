/*
 * Lays out a grid of icon-and-label menu buttons, with at most four per row, built from a list of
 * MenuEntity. setValue rebuilds the buttons through addMenu, and each button stores its menu id as
 * its tag. onMeasure works out the items per row, the row count and the cell size, and stores them
 * in fields that onLayout then reads to place each button. For this reason onLayout depends on
 * onMeasure having run first. A tapped button reports its id through the Delegate.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.badge.BadgeView;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.model.MenuEntity;

import java.util.ArrayList;
import java.util.List;

public class FunctionAttachView extends FrameLayout {

    /**
     * Most buttons in a single row. Shorter lists put every button in one row.
     */
    private static final int MaxRowItems = 4;

    protected List<View> views = new ArrayList<>();
    protected Delegate delegate;
    /**
     * The fields below are written by onMeasure and read by onLayout.
     */
    private int viewsRowCount = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int rowItemSize = 0;

    public FunctionAttachView(Context context) {
        super(context);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes touches that reach the container itself, so they do not
                // pass to views behind it. The buttons still get their own clicks first.
                return true;
            }
        });
    }

    protected AttachButton addMenu(int tag, CharSequence text, int backgroundResId, int iconId) {
        AttachButton btn = new AttachButton(getContext());
        btn.setClickable(true);
        btn.setBackgroundResource(R.drawable.list_selector);
        // The badge count is always 0 here, so menus built by this method show no badge.
        btn.setTextAndIcon(text, backgroundResId, iconId, 0);
        addView(btn, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
        btn.setTag(tag);
        views.add(btn);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    // The tag was set to the boxed menu id above, so the cast gets back the id
                    // that addMenu was given.
                    delegate.didPressedButton((Integer) v.getTag());
                }
            }
        });
        return btn;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Splits the space left after the buttons into rowItemSize + 1 equal gaps: one before each
        // button and one after the last. For example, with a width of 1080px and four buttons of
        // 240px, the gap is (1080 - 960) / 5 = 24px.
        int width = (right - left - rowItemSize * viewWidth) / (rowItemSize + 1);
        int count = views.size();
        int previousWidth = width;
        // With no buttons this loop never runs, so the division by a rowItemSize of 0 is never
        // reached.
        for (int a = 0; a < count; a++) {
            int row = a / rowItemSize;
            int y = 0 + viewHeight * row;
            View view = views.get(a);
            int l = previousWidth;
            int t = y;
            int r = l + view.getMeasuredWidth();
            int b = t + view.getMeasuredHeight();
            view.layout(l, t, r, b);
            // The last button in a row resets x to the leading gap for the next row. Any other
            // button moves x past its own width plus one gap, giving x = 24, 288, 552 and 816 in
            // the example above.
            if ((a + 1) % rowItemSize == 0) {
                previousWidth = width;
            } else {
                previousWidth += view.getMeasuredWidth() + width;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = views.size();
        // rowItemSize is the smaller of the button count and four.
        rowItemSize = count <= MaxRowItems ? count : MaxRowItems;
        // This is a ceiling division, so 5 buttons make 2 rows. An empty list still reserves one
        // row of height.
        viewsRowCount = count == 0 ? 1 : (int) Math.ceil((double) count / rowItemSize);
        // The screen width minus 8dp is split evenly among the buttons in a row. max(…, 1) avoids
        // dividing by zero when the list is empty.
        viewWidth = (AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(8 * 1)) / Math.max(rowItemSize, 1);
        // The cell is capped at 80dp. A narrower cell keeps its width but is 80dp tall, a wider
        // one shrinks to an 80dp square, and an exact 80dp stays square. For example, at density 3
        // on a 1080px screen, (1080 - 24) / 4 = 264px is more than 240px, so the cell becomes
        // 240×240.
        if (viewWidth < AndroidUtilities.dp(80)) {
            viewHeight = AndroidUtilities.dp(80);
        } else if (viewWidth > AndroidUtilities.dp(80)) {
            viewWidth = viewHeight = AndroidUtilities.dp(80);
        } else {
            viewHeight = viewWidth;
        }
        int height = viewHeight * viewsRowCount;
        // The width is taken from the parent's spec, and the height is one cell height per row.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);

        for (View view : views) {
            view.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setValue(List<MenuEntity> entities) {
        // Clears the list and the child views together, because onMeasure and onLayout go through
        // the list and not through the children.
        views.clear();
        removeAllViews();
        // A null list leaves the grid empty.
        if (entities == null) {
            return;
        }
        for (MenuEntity menuEntity : entities) {
            addMenu(menuEntity.id, menuEntity.name, menuEntity.backgroundResId, menuEntity.iconResId);
        }
    }

    public interface Delegate {
        void didPressedButton(int id);
    }

    /**
     * One grid button: an icon at the top, a one-line label at the bottom, and a badge in the
     * top-right corner.
     */
    public static class AttachButton extends FrameLayout {

        public final TextView textView;
        public final ImageView imageView;
        private BadgeView badgeView;

        public AttachButton(Context context) {
            super(context);

            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            addView(imageView, LayoutHelper.createFrame(40, 40, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 2, 8, 2, 0));

            textView = new TextView(context);
            textView.setLines(1);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(0xff8a8a8a);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 2, 0, 2, 6));

            badgeView = new BadgeView(context);
            badgeView.setBadgeBackgroundColor(0xFFFDD835);
            badgeView.setMax(99);
            addView(badgeView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT, 0, 4, 4, 0));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Makes the icon a square of the button's inner height minus 40dp, which leaves room
            // for the label below it. An 80dp button gives a 40dp icon.
            int size = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - AndroidUtilities.dp(32) - AndroidUtilities.dp(8);
            imageView.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        }

        public void setTextAndIcon(CharSequence text, int backgroundResId, int iconResId, int number) {
            textView.setText(text);
            imageView.setBackgroundResource(backgroundResId);
            imageView.setImageResource(iconResId);
            // A count of zero or less hides the badge.
            if (number > 0) {
                badgeView.setValue(number);
                badgeView.show();
            } else {
                badgeView.hide();
            }
        }
    }
}
