/*
 * Lists one task in two columns. The left column holds a coloured dot, the task name in up to
 * three lines, a start–end date line with an icon, and a status bubble; the right column holds a
 * list icon whose taps go to a Delegate. init builds this view tree once per constructor, and
 * setValue fills it from a CRMTaskEntity and decides whether onDraw runs to draw the bottom
 * divider. All instances share one static Paint, created by the first init and used only for the
 * divider.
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

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.utils.TextSpannableStringUtils;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.CRMTaskEntity;
import com.welritor.erp.chain.ui.components.DotView;
import com.welritor.erp.library.ui.components.DataSelectBubble;

import rx.functions.Action1;

import static com.welritor.android.AndroidUtilities.dp;

public class CRMTaskCell extends FrameLayout {

    /**
     * Static and created lazily by the first instance, so every cell draws the divider with the
     * same grey 1px stroke.
     */
    private static Paint paint;
    /**
     * Set only by setValue and false until then.
     */
    private boolean needDivider;
    private DotView dotView;
    private TextView contentTextView;
    private TextView dateTextView;
    private TextView stateTextView;

    /**
     * Receives taps on the list icon; it carries no data, so the listener must know which row it
     * belongs to.
     */
    public interface Delegate {
        void openContentClick();
    }

    /**
     * May stay null; the click handler checks it at tap time, so setDelegate can be called at any
     * point after construction.
     */
    private Delegate delegate;

    public CRMTaskCell(Context context) {
        super(context);
        init(context);
    }

    public CRMTaskCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CRMTaskCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        LinearLayout contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        // The 72dp right margin equals the action column's 8dp left margin plus the 48dp icon plus
        // the 16dp right margin, so text never runs under the icon.
        addView(contentContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT, 0, 0, 72, 0));

        LinearLayout topContainer = new LinearLayout(context);
        topContainer.setOrientation(LinearLayout.HORIZONTAL);
        topContainer.setGravity(Gravity.TOP);
        topContainer.setPadding(dp(8), dp(8), dp(8), 0);
        contentContainer.addView(topContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        dotView = new DotView(context);
        topContainer.addView(dotView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        contentTextView = new TextView(context);
        contentTextView.setTextColor(0xff212121);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        contentTextView.setMaxLines(3);
        contentTextView.setGravity(Gravity.TOP | Gravity.LEFT);
        contentTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 makes the name take whatever the row leaves after the dot.
        topContainer.addView(contentTextView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, 8, 0, 8, 0));

        LinearLayout timeLayout = new LinearLayout(context);
        timeLayout.setOrientation(LinearLayout.HORIZONTAL);
        timeLayout.setGravity(Gravity.CENTER_VERTICAL);
        timeLayout.setPadding(dp(8), 0, dp(8), 0);
        contentContainer.addView(timeLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        ImageView timeIconView = new ImageView(context);
        timeIconView.setScaleType(ImageView.ScaleType.CENTER);
        timeIconView.setImageResource(R.drawable.ic_event_note_grey600_18dp);
        timeLayout.addView(timeIconView, LayoutHelper.createLinear(24, 24, Gravity.CENTER_VERTICAL));

        dateTextView = new TextView(context);
        dateTextView.setTextColor(0xff212121);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        dateTextView.setSingleLine(true);
        dateTextView.setEllipsize(TextUtils.TruncateAt.END);
        // The same zero-width, weight-1 layout gives the single-line date the rest of the row
        // after the 24dp icon.
        timeLayout.addView(dateTextView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, 8, 0, 8, 0));

        stateTextView = new TextView(context);
        stateTextView.setTextColor(0x80000000);
        stateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Indented 40dp on the left with an 8dp bottom margin that closes the left column.
        contentContainer.addView(stateTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 40, 0, 0, 8));

        LinearLayout actionContainer = new LinearLayout(context);
        // The action column wraps its icon's width and takes the full cell height, 16dp in from
        // the right edge.
        addView(actionContainer, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT, 8, 0, 16, 0));

        ImageView listIconView = new ImageView(context);
        listIconView.setBackgroundResource(R.drawable.list_selector);
        listIconView.setScaleType(ImageView.ScaleType.CENTER);
        listIconView.setImageResource(R.drawable.ic_list_grey600_24dp);
        listIconView.setClickable(true);
        actionContainer.addView(listIconView, LayoutHelper.createLinear(48, 48, Gravity.CENTER_VERTICAL));

        // Each click emitted by RxViewAction.clickNoDouble reads the current delegate and forwards
        // to openContentClick only when one is set.
        RxViewAction.clickNoDouble(listIconView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (delegate != null) {
                    delegate.openContentClick();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Uses the view's padding as insets; init sets no padding, so the line spans the full
            // width unless a caller adds padding.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Convenience form that always asks for a divider.
     */
    public void setValue(CRMTaskEntity entity) {
        setValue(entity, true);
    }

    public void setValue(CRMTaskEntity entity, boolean needDivider) {
        dotView.updateDotColor(entity.getDotColor());

        // The name is appended unchanged, with no spans added.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(entity.taskName);
        contentTextView.setText(ssb);

        SpannableStringBuilder dateSpannable = new SpannableStringBuilder();
        SpannableString startString = new SpannableString(entity.startTime);
        // The whole start time is bold, and the end time gets the same treatment below.
        TextSpannableStringUtils.setStyleSpan(startString, Typeface.BOLD, 0, startString.length());
        dateSpannable.append(startString);

        // The plain, non-bold separator between the two dates means "to".
        dateSpannable.append(" 至 ");

        SpannableString endString = new SpannableString(entity.endTime);
        TextSpannableStringUtils.setStyleSpan(endString, Typeface.BOLD, 0, endString.length());
        dateSpannable.append(endString);
        dateTextView.setText(dateSpannable);

        String status = entity.status;
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder("");
        DataSelectBubble.BubbleImageSpan as;
        // Only the exact status "进行中" gets the primary bubble with dark text; every other status,
        // including null (TextUtils.equals accepts it), gets the normal bubble with
        // half-transparent black.
        if (TextUtils.equals("进行中", status)) {
            as = DataSelectBubble.createBubbleImageSpan(status, R.layout.layout_data_select_bubble, R.drawable.data_select_bubble_primary, 0xff212121);
        } else {
            as = DataSelectBubble.createBubbleImageSpan(status, R.layout.layout_data_select_bubble, R.drawable.data_select_bubble_normal, 0x80000000);
        }
        // The two placeholder characters exist only to carry the image span, which covers both of
        // them so the bubble replaces them on screen.
        statusBuilder.append("<<");
        // EXCLUSIVE_EXCLUSIVE keeps the space appended next outside the span, so it renders as a
        // gap after the bubble.
        statusBuilder.setSpan(as, statusBuilder.length() - 2, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        statusBuilder.append(" ");
        stateTextView.setText(statusBuilder);
        this.needDivider = needDivider;
        // FrameLayout skips onDraw entirely when no divider is wanted.
        setWillNotDraw(!needDivider);
    }
}
