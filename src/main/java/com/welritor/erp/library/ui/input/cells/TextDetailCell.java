/*
 * List row that stacks a grey single-line title, a value and an optional small tip, with an icon
 * at the top right that can be swapped or hidden. setValue fills all three texts and decides
 * whether the divider is drawn; the tip line collapses when its text is empty. The row is at least
 * 64dp tall and otherwise grows with its content.
 */
package com.welritor.erp.library.ui.input.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.FrameLayoutFixed;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;

public class TextDetailCell extends FrameLayoutFixed {

    /**
     * Shared by every instance and created on the first initViews call.
     */
    private static Paint dividerPaint;
    private ImageView selectIcon;//选择展开的图标
    private TextView titleView;//Title
    private TextView valueView;//Value
    private TextView tipView;//Tip
    private boolean showDivider;

    public TextDetailCell(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(-2500135);
            dividerPaint.setStrokeWidth(1);
        }

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The column stays at least 64dp tall even when the text is short.
        contentLayout.setMinimumHeight(AndroidUtilities.dp(64));
        // The 48dp right margin keeps the text clear of the 24dp icon and the icon's 8dp right
        // margin.
        addView(contentLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 0, 0, 48, 0));

        selectIcon = new ImageView(context);
        selectIcon.setScaleType(ImageView.ScaleType.CENTER);
        selectIcon.setImageResource(R.drawable.ic_chevron_right_grey600_24dp);
        selectIcon.setColorFilter(-2500135);
        // The icon is pinned to the top with 20dp margins rather than centered, so it stays level
        // with the first lines when the row grows.
        addView(selectIcon, LayoutHelper.createFrame(24, 24, Gravity.RIGHT | Gravity.TOP, 0, 20, 8, 20));

        titleView = new TextView(context);
        titleView.setTextColor(-9079435);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        contentLayout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 17, 10, 17, 0));

        valueView = new TextView(context);
        valueView.setTextColor(-14606047);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        contentLayout.addView(valueView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 17, 4, 17, 10));

        tipView = new TextView(context);
        tipView.setTextColor(1610612736);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tipView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        contentLayout.addView(tipView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 17, 4, 17, 10));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制分隔线
        if (showDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // UNSPECIFIED lets the row take the full height of its content rather than the parent's
        // limit.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    public void setSelectIcon(int iconId) {
        // -1 hides the icon; any other value is used as a drawable resource id and makes the icon
        // visible again.
        if (iconId == -1) {
            selectIcon.setVisibility(GONE);//无选择图标时，不显示
        } else {
            selectIcon.setImageResource(iconId);
            selectIcon.setVisibility(VISIBLE);
        }

    }

    /**
     * 设置文本颜色
     *
     * @param textColor 需要设置的颜色
     */
    public void setTextColor(int textColor) {
        titleView.setTextColor(textColor);
    }

    /**
     * Only the tip line's color changes; the title and value keep their colors.
     */
    public void setTipTextColor(int textColor) {
        tipView.setTextColor(textColor);
    }

    /**
     * 设置显示值
     *
     * @param title     显示内容
     * @param isDivider 是否添加分隔符
     */
    public void setValue(CharSequence title, CharSequence value, CharSequence tipValue, boolean isDivider) {
        // Unlike the tip, the value line stays visible even when value is empty.
        showDivider = isDivider;
        titleView.setText(title);
        valueView.setText(value);
        // An empty or null tip hides the tip line with GONE, so its 4dp top and 10dp bottom
        // margins stop taking space.
        if (TextUtils.isEmpty(tipValue)) {
            tipView.setText("");
            tipView.setVisibility(GONE);
        } else {
            tipView.setText(tipValue);
            tipView.setVisibility(VISIBLE);
        }
        // onDraw, which draws the divider, is only called when isDivider is true.
        setWillNotDraw(!isDivider);
    }

    /**
     * 颜色
     *
     * @param color
     */
    public void setValueTextColor(int color) {
        valueView.setTextColor(color);
    }
}
