/*
 * Holds one Drawable and paints it in onDraw, centred at the requested size and optionally clipped
 * to a rounded rectangle. setImageDrawable replaces the drawable and cancels any pending Glide
 * load. setImage installs the placeholder that way, then starts a Glide bitmap load whose target
 * swaps in the bitmap and invalidates. Colour filter, radius and size are kept in fields and
 * applied on each draw.
 */
package com.welritor.android.ui.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Draws one image centred in the view at the size given by setSize (the whole view by default),
 * optionally with rounded corners. setImage shows a placeholder and replaces it with the image
 * at an http(s) address once loaded.
 */
public class BackupImageView extends View {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private Drawable drawable;
    private ColorFilter colorFilter;
    /**
     * Any value of 0 or below, including this -1, means the view's own width is used; the same
     * holds for the height.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;
    private int roundRadius;
    /**
     * The pending load's target, kept so a later setImageDrawable can clear it before its bitmap
     * arrives and overwrites the newer image.
     */
    private SimpleTarget<Bitmap> loadTarget;

    public BackupImageView(Context context) {
        super(context);
    }

    /**
     * The part that receives the image: this view. Its color filter applies to every image and
     * placeholder it draws.
     */
    public BackupImageView getImageReceiver() {
        return this;
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidate();
    }

    public void setRoundRadius(int radius) {
        roundRadius = radius;
        invalidate();
    }

    public void setSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        invalidate();
    }

    public void setImageDrawable(Drawable drawable) {
        cancelLoad();
        this.drawable = drawable;
        invalidate();
    }

    public void setImageResource(int resId) {
        setImageDrawable(getResources().getDrawable(resId));
    }

    /**
     * path is an http(s) address or a plain key; only an address is loaded. filter gives the
     * size as "w_h" in dp and is not needed here, since setSize fixes it.
     */
    public void setImage(String path, String filter, Drawable placeholder) {
        // This runs cancelLoad first, so a load started by an earlier setImage cannot replace this
        // placeholder.
        setImageDrawable(placeholder);
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            loadTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    // Sets the field directly: setImageDrawable would call cancelLoad and clear
                    // this same target.
                    drawable = new BitmapDrawable(getResources(), bitmap);
                    invalidate();
                }
            };
            // The target handles only success, so if the load fails the placeholder stays.
            Glide.with(getContext()).load(path).asBitmap().into(loadTarget);
        }
    }

    private void cancelLoad() {
        if (loadTarget != null) {
            Glide.clear(loadTarget);
            loadTarget = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        int width = imageWidth > 0 ? imageWidth : getWidth();
        int height = imageHeight > 0 ? imageHeight : getHeight();
        // Centring offsets: a 40px image in a 56px view starts at x = 8. A larger image gives a
        // negative x and overflows both sides equally.
        int x = (getWidth() - width) / 2;
        int y = (getHeight() - height) / 2;
        drawable.setBounds(x, y, x + width, y + height);
        // Set on each draw, so a filter change reaches the current drawable and a null filter
        // removes it.
        drawable.setColorFilter(colorFilter);
        // Saving and restoring the canvas keeps the rounded clip from affecting anything drawn
        // later.
        int saveCount = canvas.save();
        if (roundRadius > 0) {
            rect.set(x, y, x + width, y + height);
            clipPath.reset();
            clipPath.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
            // The clip follows the image rect rather than the view, so the image's own corners are
            // rounded.
            canvas.clipPath(clipPath);
        }
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
