// Stand-in for the Hyphenate IM SDK (not served): per-user folders for images and voice recordings, set at login.
package com.hyphenate.util;

import android.content.Context;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();
    private File imagePath;
    private File voicePath;

    public static PathUtil getInstance() {
        return instance;
    }

    public void initDirs(String appKey, String user, Context context) {
        File base = new File(new File(context.getFilesDir(), String.valueOf(appKey).replace('#', '_')), user);
        imagePath = new File(base, "image");
        voicePath = new File(base, "voice");
        imagePath.mkdirs();
        voicePath.mkdirs();
    }

    /** null before a login. */
    public File getImagePath() {
        return imagePath;
    }

    /** null before a login. */
    public File getVoicePath() {
        return voicePath;
    }
}
