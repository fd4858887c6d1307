/*
 * Draws a filled circle sized to the smaller side of its bounds, with centred initials on top.
 * setInfo(id, name) picks the circle colour from id modulo the palette size and then derives the
 * initials from the name. setColor and setSmallStyle adjust the result afterwards, and each change
 * invalidates the drawable so its host redraws.
 */
package com.welritor.android.ui.Image;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.welritor.android.AndroidUtilities;

/**
 * A coloured circle with the initials of a name: the first letter of the first word, plus the
 * first letter of the last word when there are several ("Li Ming" gives "LM", "张三" gives "张").
 */
public class AvatarDrawable extends Drawable {

    /**
     * PROFILE_BACK_COLORS and PROFILE_TEXT_COLORS are indexed through colorIndex, which uses this
     * array's length, so each must hold at least as many entries as this one.
     */
    private static final int[] BACK_COLORS = {0xffef5350, 0xffffa726, 0xff7e57c2, 0xff66bb6a, 0xff26c6da, 0xff42a5f5, 0xffec407a};
    private static final int[] PROFILE_BACK_COLORS = {0xffe53935, 0xfffb8c00, 0xff5e35b1, 0xff43a047, 0xff00acc1, 0xff1e88e5, 0xffd81b60};
    private static final int[] PROFILE_TEXT_COLORS = {0xffffcdd2, 0xffffe0b2, 0xffd1c4e9, 0xffc8e6c9, 0xffb2ebf2, 0xffbbdefb, 0xfff8bbd0};

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fixed at construction; it chooses between the two background palettes in setInfo(id, name).
     */
    private final boolean isProfile;
    /**
     * Stays empty until setInfo runs, and while it is empty draw paints only the circle.
     */
    private String initials = "";
    private boolean smallStyle;

    public AvatarDrawable() {
        this(false);
    }

    /**
     * A profile avatar takes its colour from the profile palette.
     */
    public AvatarDrawable(boolean isProfile) {
        this.isProfile = isProfile;
        // Used until setInfo or setColor picks another colour.
        circlePaint.setColor(BACK_COLORS[0]);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private static int colorIndex(int id) {
        // Java's % keeps the sign of id, so abs maps negative ids into range: -9 % 7 is -2, giving
        // index 2. The remainder is always smaller than 7 in size, so abs cannot overflow.
        return Math.abs(id % BACK_COLORS.length);
    }

    /**
     * Static, so callers can get the colour for an id without creating a drawable.
     */
    public static int getProfileBackColorForId(int id) {
        return PROFILE_BACK_COLORS[colorIndex(id)];
    }

    public static int getProfileTextColorForId(int id) {
        return PROFILE_TEXT_COLORS[colorIndex(id)];
    }

    /**
     * Sets the initials and a colour chosen by id.
     */
    public void setInfo(int id, String name) {
        // Only the circle colour depends on id; the text stays white from the constructor in both
        // modes.
        circlePaint.setColor(isProfile ? getProfileBackColorForId(id) : BACK_COLORS[colorIndex(id)]);
        setInfo(name);
    }

    public void setInfo(String name) {
        StringBuilder builder = new StringBuilder();
        // A name of only spaces trims to "" and splits into one empty word, which the length check
        // below skips, so it gives no initials.
        String[] words = TextUtils.isEmpty(name) ? new String[0] : name.trim().split("\\s+");
        if (words.length > 0 && words[0].length() > 0) {
            // Uses code points rather than chars, so a letter outside the Basic Multilingual Plane
            // is kept whole instead of being split into a lone surrogate.
            builder.appendCodePoint(words[0].codePointAt(0));
            if (words.length > 1) {
                // Middle words are ignored: "Anna Maria Li" gives "AL".
                builder.appendCodePoint(words[words.length - 1].codePointAt(0));
            }
        }
        // toUpperCase follows the default locale.
        initials = builder.toString().toUpperCase();
        invalidateSelf();
    }

    public void setColor(int color) {
        circlePaint.setColor(color);
        invalidateSelf();
    }

    /**
     * Smaller initials, for small avatars.
     */
    public void setSmallStyle(boolean smallStyle) {
        this.smallStyle = smallStyle;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // The radius follows the smaller side, so bounds that are not square still get a circle,
        // not an oval.
        canvas.drawCircle(cx, cy, Math.min(bounds.width(), bounds.height()) / 2f, circlePaint);
        if (initials.length() > 0) {
            // The size is set at draw time, so a later setSmallStyle takes effect on the next
            // draw.
            textPaint.setTextSize(AndroidUtilities.dp(smallStyle ? 14 : 18));
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // ascent is negative and descent positive, so subtracting half their sum moves the
            // baseline down to centre the glyphs on cy: ascent -17 and descent 5 put the baseline
            // 6px below cy.
            canvas.drawText(initials, cx, cy - (metrics.ascent + metrics.descent) / 2, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Paint.setColor also sets alpha, so a later setInfo or setColor replaces the circle's
        // alpha given here.
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the area outside the circle is left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
