/*
 * Resolves a media directory for a type code: the external files directory when there is one,
 * otherwise internal files, with an images or cache subfolder.
 */
package com.welritor.android.io;

import android.content.Context;

import com.welritor.android.ApplicationLoader;

import java.io.File;

/**
 * The app's media directories, under the external files directory (internal when there is none).
 */
public class FileManager {

    public static final int MEDIA_DIR_IMAGE = 0;
    public static final int MEDIA_DIR_CACHE = 4;

    private static final FileManager instance = new FileManager();

    public static FileManager getInstance() {
        return instance;
    }

    public File getDirectory(int type) {
        Context context = ApplicationLoader.applicationContext;
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        // Any type other than MEDIA_DIR_IMAGE maps to cache. The folder isn't created here, so
        // callers run mkdirs, as ImageTools does.
        return new File(base, type == MEDIA_DIR_IMAGE ? "images" : "cache");
    }
}
