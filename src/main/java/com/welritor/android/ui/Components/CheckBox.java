/*
 * Draws a round check box from one progress value. setChecked sets it at once or animates it over
 * 300 ms, and every change invalidates so onDraw repaints. At 0 the view is a white disc with a
 * thin grey ring. Above 0, a green disc grows from the center and the check drawable fades in with
 * it.
 */
package com.welritor.android.ui.Components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.welritor.android.AndroidUtilities;

/**
 * Round check mark: a white ring when unchecked, a filled circle with the given check drawable
 * when checked. The change can grow or shrink the circle in an animation.
 */
public class CheckBox extends View {

    private static final int CHECKED_COLOR = 0xff43a047;

    private final Drawable checkDrawable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0 means unchecked and 1 means checked. Values in between exist only while an animation runs,
     * and any value above 0 draws the checked look.
     */
    private float progress;
    private ValueAnimator animator;

    public CheckBox(Context context, int checkResId) {
        super(context);
        checkDrawable = context.getResources().getDrawable(checkResId);
    }

    public void setChecked(boolean checked, boolean animated) {
        // A running animation is stopped first so two animators never write progress at once.
        // Starting from the current progress lets a reversal mid-way continue smoothly.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (animated) {
            animator = ValueAnimator.ofFloat(progress, checked ? 1 : 0);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            progress = checked ? 1 : 0;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // The style is reset to FILL on every draw because the unchecked branch leaves the shared
        // paint in STROKE.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        canvas.drawCircle(cx, cy, radius, paint);
        if (progress > 0) {
            paint.setColor(CHECKED_COLOR);
            // For example, radius 20 px, 1 dp = 2 px and progress 0.5 give a green disc of radius
            // 9 inside the white one, with the drawable at alpha 127.
            canvas.drawCircle(cx, cy, (radius - AndroidUtilities.dp(1)) * progress, paint);
            int w = checkDrawable.getIntrinsicWidth();
            int h = checkDrawable.getIntrinsicHeight();
            int left = (int) (cx - w / 2f);
            int top = (int) (cy - h / 2f);
            checkDrawable.setBounds(left, top, left + w, top + h);
            checkDrawable.setAlpha((int) (255 * progress));
            checkDrawable.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(AndroidUtilities.dp(1.5f));
            paint.setColor(0x66000000);
            canvas.drawCircle(cx, cy, radius - AndroidUtilities.dp(1), paint);
        }
    }
}
