/*
 * Draws a fixed 48dp header row with an icon in a 56dp left column and a title beside it. setText
 * sets both together.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class PosSectionCell extends FrameLayout {

    private ImageView iconView;
    private TextView titleView;

    /**
     * Only a Context constructor exists, so this cell can be created in code but has no
     * AttributeSet form.
     */
    public PosSectionCell(Context context) {
        super(context);

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        addView(iconView, LayoutHelper.createFrame(56, LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xff212121);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The 64dp left margin starts the title 8dp past the 56dp icon column.
        addView(titleView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 64, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Whatever modes come in, the width is forced to EXACTLY the size the parent offered and
        // the height to exactly 48dp.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    /**
     * iconId must be a drawable resource ID that setImageResource accepts.
     */
    public void setText(int iconId, String title) {
        iconView.setImageResource(iconId);
        titleView.setText(title);
    }
}
