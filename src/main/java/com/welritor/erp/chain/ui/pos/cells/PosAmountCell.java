/*
 * A fixed-height list row that shows an icon at the left, a single-line title and an optional bold
 * red value at the right, with an optional one-pixel divider along its bottom. initViews builds
 * the three child views once, and onMeasure then sizes them itself: the value gets first claim on
 * up to two thirds of the text area and the title takes what remains. Callers fill the row through
 * setText or setTextAndValue. The divider flag they pass also decides, through setWillNotDraw,
 * whether onDraw runs at all.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class PosAmountCell extends FrameLayout {

	/**
	 * Shared by every instance and created on the first construction, so all later rows reuse the
	 * same colour and stroke.
	 */
	private static Paint separatorPaint;

	private TextView titleView;
	private TextView valueView;
	private ImageView iconView;

	/**
	 * Set by both setters; onMeasure adds one pixel of height for it and onDraw draws the line.
	 */
	private boolean showDivider;

	public PosAmountCell(Context context) {
		super(context);
		initViews(context);
	}

	public PosAmountCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PosAmountCell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(Context context) {
		if (separatorPaint == null) {
			separatorPaint = new Paint();
			separatorPaint.setColor(0xFFD9D9D9);
			separatorPaint.setStrokeWidth(1);
		}

		setBackgroundColor(0xfff0f0f0);

		iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.CENTER);
		addView(iconView,
				LayoutHelper.createFrame(56, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

		titleView = new TextView(context);
		titleView.setTextColor(0xff212121);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleView.setLines(1);
		titleView.setMaxLines(1);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT,
				Gravity.LEFT | Gravity.TOP, 64, 0, 16, 0));

		valueView = new TextView(context);
		valueView.getPaint().setFakeBoldText(true);
		valueView.setTextColor(0xffe51c23);
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		valueView.setLines(1);
		valueView.setMaxLines(1);
		valueView.setSingleLine(true);
		valueView.setEllipsize(TextUtils.TruncateAt.END);
		valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		addView(valueView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT,
				Gravity.RIGHT | Gravity.TOP, 16, 0, 16, 0));

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The line sits on the last pixel row, inside the extra pixel that onMeasure adds when the
		// divider is shown.
		if (showDivider) {
			canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1,
					separatorPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec's mode is ignored and the height is fixed. Example: at density 1 the row
		// is 48px high, or 49px with a divider.
		int width = (MeasureSpec.getSize(widthMeasureSpec));
		int height = AndroidUtilities.dp(48);
		setMeasuredDimension(width, height + (showDivider ? 1 : 0));

		iconView.measure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));

		// The 80dp covers the title's 64dp left margin and 16dp right margin. Example: at density
		// 1, a 360px row with no padding gives textWidth 280, so the value may use at most 186
		// (280*2/3 in integer math); if the value measures 100, the title gets 280-100-8=172.
		int textWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - AndroidUtilities.dp(80);
		int valueTextWidth = textWidth * 2 / 3;
		// An INVISIBLE value is not measured here, so the title keeps the whole text width.
		if (valueView.getVisibility() == VISIBLE) {
			valueView.measure(MeasureSpec.makeMeasureSpec(valueTextWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
			textWidth -= valueView.getMeasuredWidth() + AndroidUtilities.dp(8);
		}

		titleView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	public void setText(int resId, String text, boolean divider) {
		iconView.setImageResource(resId);
		titleView.setText(text);
		valueView.setVisibility(INVISIBLE);
		showDivider = divider;
		// onDraw is only called while this is false, so drawing follows the divider flag.
		setWillNotDraw(!divider);
	}

	public void setTextAndValue(int imageRec, String text, String value, boolean divider) {
		iconView.setImageResource(imageRec);
		titleView.setText(text);
		if (value != null) {
			valueView.setText(value);
			valueView.setVisibility(VISIBLE);
		} else {
			valueView.setVisibility(INVISIBLE);
		}
		showDivider = divider;
		setWillNotDraw(!divider);
		// The value's text and visibility may have changed, so the custom measurement has to run
		// again.
		requestLayout();
	}

	public void setTextColor(int color) {
		titleView.setTextColor(color);
	}

	public void setValueTextColor(int color) {
		valueView.setTextColor(color);
	}

}
