/*
 * A 48dp section header row with a title on the left, an optional value text, and a refresh button
 * on the right that swaps with an indeterminate progress spinner. onMeasure sizes the children
 * itself: the value gets at most half of the width left after a 90dp reserve, and the title gets
 * the rest. changeRefreshing toggles between the button and the spinner, and the button's click is
 * forwarded to the RefreshDelegate. setText and setTextAndValue choose whether the value is shown
 * and whether a bottom divider is drawn.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;

public class UserTodaySectionCell extends FrameLayout {
    public interface RefreshDelegate {
        void onRefresh();
    }

    private TextView textView;
    private TextView valueTextView;
    private ImageView refreshView;
    private ProgressBar progressBar;
    /**
     * One Paint shared by every instance, created by the first constructor call with a grey colour
     * and a 1px stroke.
     */
    private static Paint paint;
    private RefreshDelegate delegate;

    private boolean needDivider;
    /**
     * Stores the last value passed to changeRefreshing. Nothing in this class reads it.
     */
    private boolean refreshing;

    public UserTodaySectionCell(Context context) {
        super(context);
        init(context);
    }

    public UserTodaySectionCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserTodaySectionCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        textView = new TextView(context);
        textView.setTextColor(ThemeColors.backgroundColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        AndroidUtilities.setMaterialTypeface(textView);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 17, 0, 17, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextColor(0xff757575);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueTextView.setLines(1);
        valueTextView.setMaxLines(1);
        valueTextView.setSingleLine(true);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        AndroidUtilities.setMaterialTypeface(valueTextView);
        // The 56dp right margin keeps the value text clear of the 48dp refresh button at the right
        // edge.
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 17, 0, 56, 0));

        refreshView = new ImageView(context);
        refreshView.setScaleType(ImageView.ScaleType.CENTER);
        refreshView.setBackgroundResource(R.drawable.list_selector);
        refreshView.setImageResource(R.drawable.ic_refresh_grey600_24dp);
        addView(refreshView, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 0, 0));
        // The delegate is looked up at click time, so setDelegate can be called after
        // construction. A tap does nothing while it is null.
        refreshView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onRefresh();
                }
            }
        });

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, LayoutHelper.createFrame(24, 24, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 6, 6, 6, 6));
    }

    /**
     * While refreshing, the button becomes INVISIBLE, so it keeps its place, and the spinner is
     * shown. When done, the spinner becomes GONE and the button returns.
     */
    public void changeRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        refreshView.setVisibility(refreshing ? INVISIBLE : VISIBLE);
        progressBar.setVisibility(refreshing ? VISIBLE : GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = AndroidUtilities.dp(48);
        // The height is fixed at 48dp plus one pixel for the divider, whatever the parent asks.
        // super.onMeasure is not called, so every visible child is measured by hand below.
        setMeasuredDimension(width, height + (needDivider ? 1 : 0));

        // 90dp is held back for the refresh area and spacing. For example, at density 3.0 a 1080px
        // width with no padding leaves 1080 - 270 = 810px, so the value may take up to 405px.
        int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - AndroidUtilities.dp(90);
        int valueWidth = availableWidth / 2;


        // The value is measured only when VISIBLE. After setText makes it INVISIBLE, no width is
        // subtracted and the title gets the whole available width. In the example, a value
        // measuring 300px leaves 810 - (300 + 24) = 486px for the title.
        if (valueTextView.getVisibility() == VISIBLE) {
            valueTextView.measure(MeasureSpec.makeMeasureSpec(valueWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            availableWidth -= valueTextView.getMeasuredWidth() + AndroidUtilities.dp(8);
        }

        // EXACTLY gives the title the full remaining width, and its END ellipsis trims longer
        // text.
        textView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));

        if (refreshView.getVisibility() == VISIBLE) {
            refreshView.measure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
        }
        if (progressBar.getVisibility() == VISIBLE) {
            // The spinner is measured at 36dp, although its layout params ask for 24dp with 6dp
            // margins.
            progressBar.measure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(36), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(36), MeasureSpec.EXACTLY));
        }
    }

    public void setDelegate(RefreshDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Hides the value with INVISIBLE, which onMeasure treats as absent when it gives width to the
     * title.
     */
    public void setText(String text, boolean divider) {
        textView.setText(text);
        valueTextView.setVisibility(INVISIBLE);
        needDivider = divider;
        setWillNotDraw(!divider);
    }

    /**
     * Makes the value VISIBLE, so the next measure pass reserves its width, up to half of the
     * available width, before sizing the title.
     */
    public void setTextAndValue(CharSequence text, String value, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        valueTextView.setVisibility(VISIBLE);
        needDivider = divider;
        setWillNotDraw(!divider);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setValueTextColor(int color) {
        valueTextView.setTextColor(color);
    }
}
