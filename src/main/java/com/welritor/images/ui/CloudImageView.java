/*
 * Shows an image loaded by Glide from a string path, Uri, File or resource id, using one drawable
 * as the placeholder while loading, on error and for an empty path. Every loader goes through
 * load, which applies that placeholder and disables the fade. Rounded corners come from clipping
 * the canvas in onDraw before the ImageView draws. The ScalingUtils mapping lets callers pass the
 * other image library's scale types.
 */
package com.welritor.images.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.facebook.drawee.drawable.ScalingUtils;

import java.io.File;

/**
 * An ImageView showing a picture from a URL, a file, a content Uri or a resource (loaded by
 * Glide), with a placeholder while it loads, when it fails and when there is no picture, and
 * optionally rounded corners.
 */
public class CloudImageView extends ImageView {

    /**
     * Read at each load, so a change applies to the next load and not to one already in progress.
     */
    private Drawable placeholder;
    private float round;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public CloudImageView(Context context) {
        super(context);
        // Center-crop is the default until setActualImageScaleType changes it.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public static CloudImageView create(Context context) {
        return new CloudImageView(context);
    }

    public static CloudImageView create(Context context, Drawable placeholder) {
        CloudImageView imageView = new CloudImageView(context);
        imageView.setPlaceholderImage(placeholder);
        return imageView;
    }

    public void setPlaceholderImage(Drawable placeholder) {
        this.placeholder = placeholder;
        // The placeholder is shown at once only if nothing is displayed, so a loaded image is not
        // replaced.
        if (getDrawable() == null) {
            setImageDrawable(placeholder);
        }
    }

    /**
     * Corner radius in pixels (0: square corners).
     */
    public void setRound(int radius) {
        // Stored as a float for the clip; any value of 0 or below leaves the corners square.
        round = radius;
        invalidate();
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        // Only CENTER and FIT_CENTER are mapped; every other scale type falls back to CENTER_CROP.
        setScaleType(scaleType == ScalingUtils.ScaleType.CENTER ? ScaleType.CENTER
                : scaleType == ScalingUtils.ScaleType.FIT_CENTER ? ScaleType.FIT_CENTER : ScaleType.CENTER_CROP);
    }

    /**
     * An http(s) URL, a file path or a file/content URI; empty shows the placeholder.
     */
    public void setImagePath(String path) {
        if (TextUtils.isEmpty(path)) {
            // The pending request is cleared first, so an earlier load can't finish later and
            // cover the placeholder.
            Glide.clear(this);
            setImageDrawable(placeholder);
        } else {
            load(Glide.with(getContext()).load(path));
        }
    }

    public void setImagePath(Uri uri) {
        load(Glide.with(getContext()).load(uri));
    }

    public void setImagePath(File file) {
        load(Glide.with(getContext()).load(file));
    }

    public void setImagePath(int resId) {
        load(Glide.with(getContext()).load(resId));
    }

    private void load(DrawableRequestBuilder<?> request) {
        // dontAnimate shows the result without a cross-fade; into(this) also replaces any earlier
        // request on this view.
        request.placeholder(placeholder).error(placeholder).dontAnimate().into(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (round > 0) {
            // The rectangle is rebuilt on every draw, so the clip follows size changes without an
            // extra hook.
            clipRect.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(clipRect, round, round, Path.Direction.CW);
            // The clip is applied before super.onDraw, so only the image is rounded; the
            // background is drawn before onDraw and stays square.
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
