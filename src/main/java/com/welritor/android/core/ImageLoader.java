/*
 * Lazily created singleton whose only work is to create the image and cache directories that
 * FileManager names, the first time an instance is requested.
 */
package com.welritor.android.core;

import com.welritor.android.io.FileManager;

/**
 * Prepares the image directories on first use (getInstance warms it up).
 */
public class ImageLoader {

    private static volatile ImageLoader instance;

    private ImageLoader() {
        // The results of mkdirs are ignored, so a directory that can't be created is not reported
        // here.
        FileManager.getInstance().getDirectory(FileManager.MEDIA_DIR_IMAGE).mkdirs();
        FileManager.getInstance().getDirectory(FileManager.MEDIA_DIR_CACHE).mkdirs();
    }

    public static ImageLoader getInstance() {
        // Double-checked locking; the volatile field makes the fully constructed instance visible
        // to other threads.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }
}
