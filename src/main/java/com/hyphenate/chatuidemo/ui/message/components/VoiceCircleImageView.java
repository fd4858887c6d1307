/*
 * Round button view that paints a filled circle with a translucent ring around it and draws its
 * icon on top. An ObjectAnimator drives the ring's extra width through the getCurrentRingWidth and
 * setCurrentRingWidth pair. When each animation ends, a listener, if one is set, is told whether
 * the ring is now shown. Geometry is computed in onSizeChanged from the view size and
 * ringWidthRatio, so the ring has a width only once the view has been laid out. The icon
 * cross-fade needs setIcon before showCompleted.
 */
package com.hyphenate.chatuidemo.ui.message.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.welritor.android.ui.widget.button.CircleImageView;

public class VoiceCircleImageView extends AppCompatImageView {

    private CircleImageView.OnFabViewListener fabViewListener;
    float radiusY = 3.5f;
    float radiusX = 0.f;
    float shadowRadius = 10.f;
    int shadowTransparency = 100;

    private static final int animationDuration = 200;
    private Paint circlePaint;
    private Paint ringPaint;
    private float ringWidthRatio = .14f;
    /**
     * Alpha applied to the ring after setColor sets its colour, so the ring is always a
     * translucent version of the circle colour.
     */
    private final int ringAlpha = 75;
    private int circleRadius;
    private int ringWidth;
    private int centerX;
    private int centerY;
    private int ringRadius;
    private float currentRingWidth;
    private int viewRadius;
    private boolean progressVisible;
    private TransitionDrawable crossfader;
    /**
     * Layers for the TransitionDrawable: index 0 is shown before a transition, index 1 after
     * startTransition completes.
     */
    private BitmapDrawable[] drawables = new BitmapDrawable[2];
    private ObjectAnimator ringAnimator;


    public VoiceCircleImageView(Context context) {
        super(context);
        init(context);
    }

    public VoiceCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceCircleImageView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        setFocusable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
        setClickable(true);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        this.setWillNotDraw(false);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        setColor(0xff000000);

        // Animates the "currentRingWidth" property by name, which ObjectAnimator resolves to
        // setCurrentRingWidth and getCurrentRingWidth, so renaming those methods breaks the
        // animation; showRing sets the start and end values again before each run.
        ringAnimator = ObjectAnimator.ofFloat(VoiceCircleImageView.this, "currentRingWidth", 0, 0);
        ringAnimator.setDuration(animationDuration);
        ringAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (fabViewListener != null) {
                    fabViewListener.onProgressVisibilityChanged(progressVisible);
                }
            }
        });
    }

    /**
     * Gets the current progress ring width
     */
    public float getCurrentRingWidth() {
        return currentRingWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is drawn first so the filled circle covers its inner part, then super.onDraw
        // paints the icon on top; the ring radius grows by currentRingWidth while the animation
        // runs.
        final float actualRingRadius = ringRadius + currentRingWidth;
        canvas.drawCircle(centerX, centerY, actualRingRadius, ringPaint);
        canvas.drawCircle(centerX, centerY, circleRadius, circlePaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;

        // Worked example for a 100 by 80 view: viewRadius 40, ringWidth round(40 × 0.14) = 6,
        // circleRadius 34, ringRadius 34 − 3 = 31. The 6-wide stroke centred on 31 spans 28 to 34
        // and is hidden under the circle at rest; fully shown (currentRingWidth 6) it is centred
        // on 37 and spans 34 to 40, reaching the view's edge.
        viewRadius = Math.min(w, h) / 2;
        ringWidth = Math.round(viewRadius * ringWidthRatio);
        circleRadius = viewRadius - ringWidth;

        ringPaint.setStrokeWidth(ringWidth);
        ringRadius = circleRadius - (ringWidth / 2);
    }

    public void setColor(int color) {
        circlePaint.setColor(color);
        ringPaint.setColor(color);
        ringPaint.setAlpha(ringAlpha);
        invalidate();
    }

    /**
     * Sets the current progress ring width
     */
    public void setCurrentRingWidth(float currentRingWidth) {
        this.currentRingWidth = currentRingWidth;
        invalidate();
    }

    public void setFabViewListener(CircleImageView.OnFabViewListener fabViewListener) {
        this.fabViewListener = fabViewListener;
    }

    public void setIcon(int resourceId) {
        setIcon(resourceId, resourceId);
    }

    /**
     * Decodes both resources into the two layers; the one-argument setIcon passes the same id
     * twice, which gives two identical layers.
     */
    public void setIcon(int selector, int visibility) {
        Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(), selector);
        Bitmap transparentIcon = BitmapFactory.decodeResource(getResources(), visibility);

        drawables[0] = new BitmapDrawable(getResources(), defaultIcon);
        drawables[1] = new BitmapDrawable(getResources(), transparentIcon);

        crossfader = new TransitionDrawable(drawables);
        crossfader.setCrossFadeEnabled(true);
        setImageDrawable(crossfader);
    }

    /**
     * Read only in onSizeChanged, so a new ratio takes effect at the next size change.
     */
    public void setRingWidthRatio(float ringWidthRatio) {
        this.ringWidthRatio = ringWidthRatio;
    }

    /**
     * true cross-fades to the second icon over 500 ms; false runs the transition in reverse toward
     * the first. setIcon must have been called first, since crossfader is created there.
     */
    public void showCompleted(boolean animate) {
        if (animate) {
            crossfader.startTransition(500);
        } else {
            crossfader.reverseTransition(500);
        }
    }

    /**
     * Animates from the current width up to ringWidth when showing, and from ringWidth down to 0
     * when hiding; progressVisible is stored first so the end listener reports the new state.
     * Before the first onSizeChanged, ringWidth is 0, so no ring appears.
     */
    public void showRing(boolean visible) {
        progressVisible = visible;
        if (visible) {
            ringAnimator.setFloatValues(currentRingWidth, ringWidth);
        } else {
            ringAnimator.setFloatValues(ringWidth, 0f);
        }
        ringAnimator.start();
    }

}
