/*
 * Lays out one task as a vertical stack: a title row with a colored dot and up to three lines of
 * task name, a date row with an icon and the bold start and end times, and a status line rendered
 * as a bubble image. Height comes from the content rather than a fixed value. setValue copies
 * every shown field from a PersonTaskEntity and decides whether a divider is drawn along the
 * bottom edge, between the cell's left and right padding.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.utils.TextSpannableStringUtils;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.model.PersonTaskEntity;
import com.welritor.erp.chain.ui.components.DotView;
import com.welritor.erp.chain.ui.components.ProgressBarView;
import com.welritor.erp.library.ui.components.DataSelectBubble;

public class TodayTaskCell extends LinearLayout {
    /**
     * Shared by all instances and created once, by the first cell constructed.
     */
    private static Paint paint;

    private DotView dotView;
    private TextView contentTextView;

    private TextView dateTextView;
    private TextView stateTextView;

    private TextView compleStateView;

    private FrameLayout countContent;
    private TextView countTextView;
    private ProgressBarView countDownView;

    private boolean needDivider;

    public TodayTaskCell(Context context) {
        super(context);
        init(context);
    }

    public TodayTaskCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TodayTaskCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        setOrientation(VERTICAL);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.TOP);
        // No bottom padding, so the date row sits directly under the title row.
        titleLayout.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), 0);
        addView(titleLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        dotView = new DotView(context);
        titleLayout.addView(dotView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        contentTextView = new TextView(context);
        contentTextView.setTextColor(0xFF212121);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        contentTextView.setMaxLines(3);
        contentTextView.setGravity(Gravity.LEFT | Gravity.TOP);
        contentTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 lets the name take all the space left beside the dot.
        titleLayout.addView(contentTextView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f,
                8, 0, 8, 0));

        LinearLayout dateLayout = new LinearLayout(context);
        dateLayout.setOrientation(HORIZONTAL);
        dateLayout.setGravity(Gravity.CENTER_VERTICAL);
        dateLayout.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
        addView(dateLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        ImageView dateIcon = new ImageView(context);
        dateIcon.setScaleType(ImageView.ScaleType.CENTER);
        dateIcon.setImageResource(R.drawable.ic_event_note_grey600_18dp);
        dateLayout.addView(dateIcon, LayoutHelper.createLinear(24, 24, Gravity.CENTER_VERTICAL));

        dateTextView = new TextView(context);
        dateTextView.setTextColor(0xFF212121);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        dateTextView.setSingleLine(true);
        dateTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Weighted the same way, so a long date range is cut with an ellipsis instead of widening
        // the row.
        dateLayout.addView(dateTextView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f,
                8, 0, 8, 0));

        stateTextView = new TextView(context);
        stateTextView.setTextColor(0x80000000);
        stateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Indented 40dp from the left and given 8dp below, which separates the status from the
        // divider.
        addView(stateTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                40, 0, 16, 8));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Inset by the cell's own padding; only called after setValue enabled drawing.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }

    /**
     * Convenience form that always requests a divider.
     */
    public void setValue(PersonTaskEntity entity) {
        setValue(entity, true);
    }

    public void setValue(PersonTaskEntity entity, boolean isDivider) {
        dotView.updateDotColor(entity.getDotColor());

        SpannableStringBuilder titleStringBuilder = new SpannableStringBuilder();
        titleStringBuilder.append(entity.getTaskName());
        contentTextView.setText(titleStringBuilder);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Start and end times are each bolded over their full length; the joining text between
        // them stays at normal weight.
        SpannableString s1 = new SpannableString(entity.getStartTime());
        TextSpannableStringUtils.setStyleSpan(s1, Typeface.BOLD, 0, s1.length());
        builder.append(s1);
        builder.append(" 至 ");
        SpannableString s2 = new SpannableString(entity.getEndTime());
        TextSpannableStringUtils.setStyleSpan(s2, Typeface.BOLD, 0, s2.length());
        builder.append(s2);
        dateTextView.setText(builder);

        String status = entity.getStatus();
        SpannableStringBuilder stateBuilder = new SpannableStringBuilder("");
        DataSelectBubble.BubbleImageSpan bubbleImageSpan;
        // TextUtils.equals also accepts a null status, which falls into the else branch. Only the
        // one matched status gets the primary bubble with dark text; every other value gets the
        // normal bubble with half-transparent black text.
        if (TextUtils.equals("进行中", status)) {
            bubbleImageSpan = DataSelectBubble.createBubbleImageSpan(status, R.layout.layout_data_select_bubble,
                    R.drawable.data_select_bubble_primary, 0xFF212121);
        } else {
            bubbleImageSpan = DataSelectBubble.createBubbleImageSpan(status, R.layout.layout_data_select_bubble,
                    R.drawable.data_select_bubble_normal, 0x80000000);
        }
        // Two placeholder characters are appended for the image span to cover. Example: the
        // builder starts empty, so after this append its length is 2 and the span covers 0 to 2;
        // the space added next lands at index 2, outside the exclusive span.
        stateBuilder.append("<<");
        stateBuilder.setSpan(bubbleImageSpan, stateBuilder.length() - 2, stateBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stateBuilder.append(" ");

        stateTextView.setText(stateBuilder);

        needDivider = isDivider;
        // onDraw is skipped when no divider was requested.
        setWillNotDraw(!needDivider);
    }
}
