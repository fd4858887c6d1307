/*
 * A FrameLayout with a 40dp avatar on the left and two single-line, ellipsized text views starting
 * 72dp in. setValue fills all three and toggles the divider. The divider adds one pixel to the
 * fixed height and enables onDraw, so CellUtils can paint it along the bottom row.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;

/**
 * 64dp row: an initials avatar, a name and a grey detail line under it.
 */
public class AvatarNameCell extends FrameLayout {

    /**
     * One drawable is reused for every name this cell shows, and setInfo redraws it in place.
     */
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView valueView;
    private boolean needDivider;

    public AvatarNameCell(Context context) {
        super(context);
        avatarView = new ImageView(context);
        avatarView.setImageDrawable(avatarDrawable);
        addView(avatarView, LayoutHelper.createFrame(40, 40, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        nameView = CellUtils.createTextView(context, 16, 0xff212121, true);
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 72, 10, 16, 0));

        valueView = CellUtils.createTextView(context, 14, 0xff8a8a8a, true);
        addView(valueView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 72, 35, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced whatever the parent asks: 64dp, plus one pixel when there is a
        // divider, so the line gets its own row below the content.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            CellUtils.drawBottomDivider(canvas, this);
        }
    }

    /**
     * avatarName gives the avatar's initials and colour.
     */
    public void setValue(String avatarName, String name, String value, boolean divider) {
        // The colour comes from hashCode, so equal names always get the same colour; a null name
        // gets colour index 0 and no initials.
        avatarDrawable.setInfo(avatarName == null ? 0 : avatarName.hashCode(), avatarName);
        nameView.setText(name);
        valueView.setText(value);
        needDivider = divider;
        // A ViewGroup skips onDraw unless told otherwise, so drawing is enabled only when a
        // divider is wanted.
        setWillNotDraw(!divider);
        // The height depends on the divider, so the cell has to be measured again.
        requestLayout();
    }
}
