/*
 * Stacks a CircleImageView and an indeterminate ProgressBar, both filling the frame. The bar is
 * added second, so its ring draws over the circle's free edge. The setters forward to one child or
 * the other, and showProgress toggles the bar's visibility and records the flag isProgress
 * returns.
 */
package com.welritor.android.ui.widget.button;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welritor.android.ui.Components.LayoutHelper;

/**
 * Round action button: an icon on a coloured circle, with a progress ring around it while
 * showProgress(true) is in effect.
 */
public class ProgressFabButton extends FrameLayout {

    private final CircleImageView circleView;
    private final ProgressBar progressBar;
    private boolean progress;

    public ProgressFabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        circleView = new CircleImageView(context);
        circleView.setCircleColor(0xff2196f3);
        // 0.14 shrinks the circle to 86% of the radius, leaving the outer 14% for the spinner.
        circleView.setRingWidth(0.14f);
        addView(circleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // GONE, so the bar draws nothing until showProgress(true).
        progressBar.setVisibility(GONE);
        addView(progressBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Must follow the bar's creation, since setProgressColor reads its drawable.
        setProgressColor(0xff90caf9);
    }

    public void setIcon(int resId) {
        circleView.setImageResource(resId);
    }

    public void setCircleColor(int color) {
        circleView.setCircleColor(color);
    }

    public void setProgressColor(int color) {
        // SRC_IN paints the indeterminate drawable's non-transparent pixels in the given colour.
        // Only that drawable is tinted, so a determinate bar after setIndeterminate(false) is not
        // coloured by it.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }

    /**
     * Width of the progress ring as a fraction of the button's radius.
     */
    public void setRingWidth(float ringWidth) {
        circleView.setRingWidth(ringWidth);
    }

    public void showProgress(boolean show) {
        // The flag mirrors the bar's visibility, so isProgress answers without querying the bar.
        progress = show;
        progressBar.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isProgress() {
        return progress;
    }
}
