/*
 * Wraps Glide for two uses: decoding a URL into a Bitmap of a set size for a callback, and loading
 * a URL straight into an ImageView with full disk caching.
 */
package com.welritor.erp.library.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ImageLoader2 {
    private static volatile ImageLoader2 instance = null;

    public interface BitmapCallback {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * Decodes at high priority, sized to width by height through override. The callback runs only
     * from onResourceReady, so a failed load produces no call; a null callback is allowed.
     */
    public static void loadBitmap(Context context, String url, int width, int height, final BitmapCallback callback) {
        Glide.with(context)
                .load(url)
                .asBitmap()
                .override(width, height)
                .priority(Priority.HIGH)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (callback != null) {
                            callback.onLoaded(resource);
                        }
                    }
                });
    }

    /**
     * DiskCacheStrategy.ALL keeps both the source data and the transformed result on disk for
     * later loads.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }
}
