/*
 * After every layout, measures how far the window's visible frame stops short of the root view's
 * bottom and posts that height to its one delegate. It also paints its own colour in onDraw,
 * stopping bottomClip pixels above its bottom edge.
 */
package com.hyphenate.chatuidemo.ui.message.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that knows how much of it the soft keyboard covers and tells its delegate after
 * each layout. Its background colour is painted only above the bottom clip (the keyboard or the
 * input popup covers the rest).
 */
public class SizeNotifierFrameLayout extends FrameLayout {

    public interface SizeNotifierFrameLayoutDelegate {
        void onSizeChanged(int keyboardHeight);
    }

    private final Rect rect = new Rect();
    private final Paint backgroundPaint = new Paint();
    private int bottomClip;
    private SizeNotifierFrameLayoutDelegate delegate;

    public SizeNotifierFrameLayout(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; this turns drawing on.
        setWillNotDraw(false);
    }

    public void setDelegate(SizeNotifierFrameLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Kept in a paint for onDraw rather than set as the view's own background, so the bottom
        // clip applies to it.
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setBottomClip(int value) {
        // Redraws only when the value really changes.
        if (bottomClip != value) {
            bottomClip = value;
            invalidate();
        }
    }

    /**
     * The part of the window below the visible frame, measured from this layout's root view.
     */
    public int getKeyboardHeight() {
        View rootView = getRootView();
        getWindowVisibleDisplayFrame(rect);
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        // For example, a root at screen top 0 that is 1920 tall, with the visible frame ending at
        // 1100, gives 820; the max keeps the result from dropping below 0.
        return Math.max(0, location[1] + rootView.getHeight() - rect.bottom);
    }

    public void notifyHeightChanged() {
        if (delegate != null) {
            final int keyboardHeight = getKeyboardHeight();
            // Measured now but delivered later, after the current layout pass, so a delegate that
            // requests layout does so outside it. The delegate is checked again because it can be
            // cleared in between.
            post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onSizeChanged(keyboardHeight);
                    }
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        notifyHeightChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a height of 1800 and a bottomClip of 600, only the top 1200 pixels are painted.
        canvas.drawRect(0, 0, getWidth(), getHeight() - bottomClip, backgroundPaint);
    }
}
