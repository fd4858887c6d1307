/*
 * Builds FrameLayout and LinearLayout params from dp values. Sizes go through getSize, which
 * converts only non-negative values, and margins always go through AndroidUtilities.dp. The
 * shorter overloads call the longest one with zero margins, weight 0 and gravity -1.
 */
package com.welritor.android.ui.Components;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;

/**
 * Layout-params factories; sizes and margins are in dp, negative sizes are MATCH_PARENT/WRAP_CONTENT.
 */
public class LayoutHelper {

    public static final int MATCH_PARENT = -1;
    public static final int WRAP_CONTENT = -2;

    private static int getSize(float size) {
        // Negative sizes pass through so MATCH_PARENT and WRAP_CONTENT keep their meaning. For
        // example, -2 stays -2 while 48 becomes dp(48).
        return (int) (size < 0 ? size : AndroidUtilities.dp(size));
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
        layoutParams.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return layoutParams;
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity) {
        return new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        return new FrameLayout.LayoutParams(getSize(width), getSize(height));
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getSize(width), getSize(height), weight);
        layoutParams.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        // Gravity is assigned after construction because LinearLayout.LayoutParams has no
        // constructor that takes it.
        layoutParams.gravity = gravity;
        return layoutParams;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        return createLinear(width, height, weight, -1, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /**
     * Java picks this overload over the float-weight one when the third argument is an int. So
     * createLinear(w, h, 1, ...) sets gravity 1, not weight 1; pass 1f to get a weight.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        return createLinear(width, height, 0, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        return createLinear(width, height, 0, -1, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int gravity) {
        return createLinear(width, height, weight, gravity, 0, 0, 0, 0);
    }

    /**
     * The same rule applies here. createLinear(w, h, 1) has weight 0 and gravity 1, while
     * createLinear(w, h, 1f) has weight 1.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity) {
        return createLinear(width, height, 0, gravity, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight) {
        return createLinear(width, height, weight, -1, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height) {
        return createLinear(width, height, 0, -1, 0, 0, 0, 0);
    }
}
