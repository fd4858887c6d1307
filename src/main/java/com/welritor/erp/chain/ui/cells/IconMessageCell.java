/*
 * Message list row: a round image on the start side, a title and a one-line preview beside it, a
 * time at the top end and a count badge at the bottom end, all placed by gravity inside a
 * FrameLayout. init builds and positions the children once, setValue refills them for each item,
 * and onDraw paints a grey rule along the bottom edge.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.badge.BadgeView;
import com.welritor.erp.chain.R;
import com.welritor.images.ui.CloudImageView;

public class IconMessageCell extends FrameLayout {

    /**
     * Reused by every onDraw call rather than allocated while drawing.
     */
    private final Paint paint = new Paint();
    private CloudImageView iconView;
    private TextView infoView;
    private TextView timeView;
    private TextView titleView;
    private BadgeView countView;

    public IconMessageCell(Context context) {
        this(context, null);
    }

    /**
     * Both shorter constructors chain to the three-argument one, so init runs exactly once per
     * instance.
     */
    public IconMessageCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconMessageCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        iconView = new CloudImageView(context);
        iconView.setRound(AndroidUtilities.dp(48));
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        iconView.setPlaceholderImage(getResources().getDrawable(R.drawable.ic_launcher));
        addView(iconView, LayoutHelper.createFrame(48, 48, Gravity.START, 16, 16, 16, 16));

        titleView = new TextView(context);
        // The initial texts set in init are overwritten by setValue.
        titleView.setText("张三");
        titleView.setTextColor(0xff212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // The title and preview use a start margin of 80, which clears the 48-wide icon plus its
        // 16 margin on each side (16 + 48 + 16 = 80).
        addView(titleView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP, 80, 16, 16, 16));

        infoView = new TextView(context);
        infoView.setText("你好");
        infoView.setSingleLine();
        infoView.setEllipsize(TextUtils.TruncateAt.END);
        infoView.setTextColor(getResources().getColor(R.color.body_text_3));
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // The preview's end margin of 72 keeps its text clear of the badge sitting at the bottom
        // end.
        addView(infoView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM, 80, 16, 72, 16));

        timeView = new TextView(context);
        timeView.setText("11/28 12:11");
        timeView.setTextColor(getResources().getColor(R.color.body_text_3));
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addView(timeView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP, 0, 16, 16, 0));

        countView = new BadgeView(context);
        countView.setMax(99);
        addView(countView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END, 0, 0, 16, 16));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(1);
        paint.setColor(0xffd9d9d9);
        // The line sits on the last pixel row, y = height - 1, and spans the full width.
        canvas.drawLine(0, canvas.getHeight() - 1, canvas.getWidth(), canvas.getHeight() - 1, paint);
    }

    public void setValue(String imagePath, CharSequence title, CharSequence info, CharSequence time, int count) {
        iconView.setImagePath(imagePath);
        titleView.setText(title);
        infoView.setText(info);
        timeView.setText(time);
        // Only a positive count shows the badge; zero or a negative value hides it, so a recycled
        // row never keeps the previous item's count.
        if (count > 0) {
            countView.setValue(count);
            countView.show();
        } else {
            countView.hide();
        }
    }
}
