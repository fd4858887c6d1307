/*
 * Configures the image loader once per process with a disk cache inside the app's cache directory.
 */
package com.welritor.images;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

/**
 * Sets up the image loader for the app: pictures fetched from the cloud are kept in a disk cache
 * ("cloud_images" in the app's cache directory, 100 MB).
 */
public class CloudImagesManager {

    /**
     * 100 * 1024 * 1024 is 104,857,600 bytes.
     */
    private static final int DISK_CACHE_SIZE = 100 * 1024 * 1024;

    public static synchronized void init(Context context) {
        // Only the first call configures the loader; later calls, or a loader set up elsewhere
        // first, leave it unchanged.
        if (!Glide.isSetup()) {
            // The application context keeps the loader from holding on to an activity.
            Context appContext = context.getApplicationContext();
            Glide.setup(new GlideBuilder(appContext)
                    .setDiskCache(new InternalCacheDiskCacheFactory(appContext, "cloud_images", DISK_CACHE_SIZE)));
        }
    }
}
