/*
 * A 36dp-tall horizontal header with a title that takes the spare width, an optional tag on the
 * right, and a chevron after the tag. setValue sets the title and tag, and shows the chevron only
 * when the tag has text. The setStyle family sets the background, title colour and tag colour
 * together. The chevron is tinted with the tag colour, so both always match.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;

public class GroupHeaderCell extends LinearLayout {

    private static Paint paint;
    private TextView textView;
    private TextView tagView;
    private ImageView nvgView;

    public GroupHeaderCell(Context context) {
        super(context);
        init(context);
    }

    public GroupHeaderCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupHeaderCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        setOrientation(LinearLayout.HORIZONTAL);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(ThemeColors.backgroundColor);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 lets the title take all the space the tag and chevron do not
        // use, so the two always stay on the right.
        addView(textView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL, 16, 0, 16, 0));

        tagView = new TextView(context);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tagView.setTextColor(0xff757575);
        tagView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(tagView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 4, 0));

        nvgView = new ImageView(context);
        nvgView.setScaleType(ImageView.ScaleType.CENTER);
        nvgView.setImageResource(R.drawable.ic_chevron_right_white_18dp);
        // The drawable is white and gets its real colour from the tint that setStyle sets.
        addView(nvgView, LayoutHelper.createLinear(18, 18, Gravity.CENTER_VERTICAL, 0, 0, 8, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(36), MeasureSpec.EXACTLY));
    }

    public void setDarkStyle(int backgroundColor) {
        // The title is opaque white and the tag and chevron are white at about 56% alpha, on a
        // background the caller supplies.
        setStyle(backgroundColor, 0xffffffff, 0x90ffffff);
    }

    public void setGreyStyle() {
        setStyle(0xffe5e5e5, 0xff212121, 0xff757575);
    }

    public void setStyle(int backgroundColor, int textColor, int tagColor) {
        setBackgroundColor(backgroundColor);
        textView.setTextColor(textColor);
        tagView.setTextColor(tagColor);
        // The chevron is tinted with the tag colour, so the two always look the same.
        nvgView.setColorFilter(tagColor);
    }

    /**
     * Changes only the title. The tag and the chevron keep their current colours.
     */
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTransparentStyle(int textColor) {
        // A fully transparent background lets the parent show through, and the tag stays grey.
        setStyle(0x00000000, textColor, 0xff757575);
    }

    public void setValue(CharSequence value) {
        // An empty tag means the chevron is hidden.
        setValue(value, "");
    }

    public void setValue(CharSequence value, CharSequence tag) {
        textView.setText(value);
        tagView.setText(tag);
        // INVISIBLE and not GONE, so the chevron keeps its 18dp space and the title's width does
        // not change with or without a tag.
        nvgView.setVisibility(TextUtils.isEmpty(tag) ? View.INVISIBLE : View.VISIBLE);
    }
}
