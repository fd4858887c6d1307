/*
 * A vertical row for a place: a one-line title, a smaller address line, and below them a 144dp
 * frame holding a cloud image with a small spinner centered over it. setLocation fills the texts
 * and hides the whole image frame, turning the cell into a plain list row, while
 * setLocationProgress toggles the spinner inside that frame. A static paint shared by all cells
 * draws an optional divider when drawing is enabled.
 */
package com.welritor.erp.chain.ui.sign.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.db.entity.LocationEntity;
import com.welritor.images.ui.CloudImageView;

public class LocationCell extends LinearLayout {
    private TextView titleView;
    private TextView subtitleView;
    private CloudImageView imageView;
    private ProgressBar progressBar;
    /**
     * Shared by every LocationCell; its color is set once in the static block below.
     */
    private static final Paint DIVIDER_PAINT = new Paint();

    static {
        DIVIDER_PAINT.setColor(0xffd9d9d9);
    }

    public LocationCell(Context context) {
        super(context);
        setOrientation(VERTICAL);

        titleView = new TextView(context);
        titleView.setTextColor(0xFF212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                Gravity.CENTER, 16, 8, 16, 0));

        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleView.setLines(1);
        // setMaxLines(2) after setLines(1) raises the maximum again, so the address takes one or
        // two lines before it is cut with an ellipsis.
        subtitleView.setMaxLines(2);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(subtitleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                Gravity.CENTER, 16, 4, 16, 0));

        FrameLayout frameLayout = new FrameLayout(context);
        // The image is inset 16dp at the sides and 10dp at top and bottom, so inside this 144dp
        // frame it gets 124dp of height.
        addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 144));


        imageView = new CloudImageView(context);
        frameLayout.addView(imageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER, 16, 10, 16, 10));

        progressBar = new ProgressBar(context);
        frameLayout.addView(progressBar, LayoutHelper.createFrame(24, 24, Gravity.CENTER));
        // The spinner starts hidden until setLocationProgress(true).
        progressBar.setVisibility(View.GONE);

    }

    /**
     * A found place as a list row: its name and address, without the image area; divider draws a
     * line under the row.
     */
    public void setLocation(LocationEntity location, boolean divider) {
        titleView.setText(location.title);
        subtitleView.setText(location.address);
        ((View) imageView.getParent()).setVisibility(GONE);
        // The 8dp bottom padding keeps the address clear of the divider drawn on the last pixel
        // row.
        setPadding(0, 0, 0, AndroidUtilities.dp(8));
        // With willNotDraw set the framework skips onDraw, so divider == false leaves the row
        // without a line.
        setWillNotDraw(!divider);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line starts 16dp in, level with the text margin, and runs on the last pixel row
        // (height - 1) to the right edge.
        canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth(), getHeight() - 1, DIVIDER_PAINT);
    }

    public void setLocationProgress(boolean show) {
        // Only the spinner is toggled; once setLocation has hidden its parent frame, showing it
        // has no visible effect.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
