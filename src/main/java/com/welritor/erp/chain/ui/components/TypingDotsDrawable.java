/*
 * Animates three dots by redrawing itself continuously between start and stop, taking the pulse
 * position from the time since start.
 */
package com.welritor.erp.chain.ui.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.welritor.android.AndroidUtilities;

/**
 * Three dots that swell one after another while started ("busy" mark beside a text). Dots are
 * grey in a chat, light blue on the coloured bars elsewhere.
 */
public class TypingDotsDrawable extends Drawable {

    /**
     * Milliseconds for one full pass over the three dots.
     */
    private static final long CYCLE = 1200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean started;
    private long startTime;

    public TypingDotsDrawable() {
        setIsChat(false);
    }

    public void setIsChat(boolean isChat) {
        // Both colours are opaque, so calling this replaces any alpha set earlier through
        // setAlpha.
        paint.setColor(isChat ? 0xff8a8a8a : 0xffd7e8f7);
        invalidateSelf();
    }

    public void start() {
        started = true;
        startTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    public void stop() {
        started = false;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The phase runs from 0 to just under 1 in each cycle. When stopped it is 0, so every dot
        // stays at the base radius.
        float phase = started ? (SystemClock.uptimeMillis() - startTime) % CYCLE / (float) CYCLE : 0;
        float y = getBounds().centerY();
        for (int a = 0; a < 3; a++) {
            // each dot grows and shrinks during its own third of the cycle
            float local = phase * 3 - a;
            // For example, 500ms after start the phase is about 0.417. Dot 1 gets local 0.25 and
            // scale sin(π/4) ≈ 0.71, so its radius is 1.5dp + 0.71dp, while dots 0 and 2 stay at
            // 1.5dp.
            float scale = local >= 0 && local < 1 ? (float) Math.sin(Math.PI * local) : 0;
            float radius = AndroidUtilities.dp(1.5f) + AndroidUtilities.dp(1) * scale;
            // Centres fall at 3, 9 and 15dp from the left edge, which fits the 18dp intrinsic
            // width.
            canvas.drawCircle(getBounds().left + AndroidUtilities.dp(3 + 6 * a), y, radius, paint);
        }
        if (started) {
            // Asking for another draw from within draw keeps the animation running until stop is
            // called.
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(18);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(10);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
