/*
 * Holds two frame panes in a LinearLayout and switches between showing one of them full size and
 * showing both, weighted along one axis. The constructor adds the left pane before the right, so
 * in a split the left pane is always the top or left one, and the container starts with only the
 * left pane shown. showOnly and the two-argument setSplitOrientation each set both panes'
 * visibility, replace layout params and record the mode in splitOrientation, which
 * getSplitOrientation reports. saveToGallery draws whatever the container currently shows into a
 * gallery picture through ReportShareHelper.
 */
package com.welritor.erp.library.bi.components;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welritor.erp.library.bi.ReportShareHelper;

/**
 * Holds a report's chart (left pane) and grid (right pane). Either pane shows alone, or both
 * share the space, stacked (VERTICAL) or side by side (HORIZONTAL).
 */
public class ReportContainer extends LinearLayout {

    public enum SplitOrientation {
        NONE, VERTICAL, HORIZONTAL
    }

    private final FrameLayout leftPane;
    private final FrameLayout rightPane;
    /**
     * Stays NONE while one pane fills the container, because showOnly resets it, so
     * getSplitOrientation never reports a split after onlyShowLeft or onlyShowRight.
     */
    private SplitOrientation splitOrientation = SplitOrientation.NONE;

    public ReportContainer(Context context) {
        super(context);
        leftPane = new FrameLayout(context);
        rightPane = new FrameLayout(context);
        addView(leftPane, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(rightPane, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onlyShowLeft();
    }

    public void setLeftView(View view) {
        leftPane.removeAllViews();
        leftPane.addView(view);
    }

    public void setRightView(View view) {
        rightPane.removeAllViews();
        rightPane.addView(view);
    }

    public void clear() {
        leftPane.removeAllViews();
        rightPane.removeAllViews();
    }

    public void onlyShowLeft() {
        showOnly(leftPane, rightPane);
    }

    public void onlyShowRight() {
        showOnly(rightPane, leftPane);
    }

    /**
     * Only the shown pane gets MATCH_PARENT params; the hidden pane keeps any weighted params from
     * an earlier split, and setSplitOrientation replaces those before showing it again.
     */
    private void showOnly(View shown, View hidden) {
        splitOrientation = SplitOrientation.NONE;
        hidden.setVisibility(View.GONE);
        shown.setVisibility(View.VISIBLE);
        shown.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSplitOrientation(SplitOrientation orientation) {
        setSplitOrientation(orientation, 50);
    }

    /**
     * leftPercent is the chart's share of the space, e.g. 65 for about 2:1. NONE shows the chart
     * alone.
     */
    public void setSplitOrientation(SplitOrientation orientation, int leftPercent) {
        if (orientation == SplitOrientation.NONE) {
            onlyShowLeft();
            return;
        }
        splitOrientation = orientation;
        boolean vertical = orientation == SplitOrientation.VERTICAL;
        // The LinearLayout's own orientation must change with the mode, since the zero-size axis
        // chosen in paneParams only works along the layout's axis.
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        leftPane.setVisibility(View.VISIBLE);
        rightPane.setVisibility(View.VISIBLE);
        // The two weights always sum to 100, so leftPercent 65 gives weights 65 and 35 and the
        // chart gets about two thirds of the space, while the one-argument overload's 50 gives
        // equal halves.
        leftPane.setLayoutParams(paneParams(vertical, leftPercent));
        rightPane.setLayoutParams(paneParams(vertical, 100 - leftPercent));
    }

    private LayoutParams paneParams(boolean vertical, int weight) {
        // Zero size on the split axis with a weight makes LinearLayout hand out that axis by
        // weight alone; the other axis fills the container.
        return vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, 0, weight) : new LayoutParams(0, LayoutParams.MATCH_PARENT, weight);
    }

    public SplitOrientation getSplitOrientation() {
        return splitOrientation;
    }

    /**
     * Saves what the container shows as a picture in the gallery; its content URI and whether it
     * was written.
     */
    public Pair<String, Boolean> saveToGallery(String name, int quality) {
        String path = ReportShareHelper.saveImage(this, name, quality);
        // The Boolean only restates whether the URI is non-null: null when the container has no
        // size yet or the picture could not be written.
        return new Pair<>(path, path != null);
    }
}
