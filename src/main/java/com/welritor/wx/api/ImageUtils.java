/*
 * Encodes a Bitmap into a byte array, picking PNG, WEBP or JPEG from a file extension. It can also
 * first scale the bitmap to a 150×150 thumbnail.
 */
package com.welritor.wx.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
    /**
     * Returns the text after the last dot. An empty result comes from a null or empty path, no
     * dot, a dot only at index 0, or a trailing dot. For example "a/b.png" gives "png", while
     * ".png" and "b." give "".
     */
    public static String getFileExtension(String path) {
        String extension = "";
        if (!TextUtils.isEmpty(path)) {
            int pos = path.lastIndexOf(".");
            if (pos > 0 && pos + 1 < path.length()) {
                extension = path.substring(pos + 1);
            }
        }
        return extension;
    }

    public static byte[] compressThumb(Bitmap bmp, String extension) {
        // Scales to exactly 150×150 whatever the source's aspect ratio, then recycles the scaled
        // bitmap once it is encoded.
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        return compressBitmap(thumb, extension, true);
    }

    public static byte[] compressBitmap(Bitmap bmp, String extension, boolean recycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The match is exact and case-sensitive, so "PNG", "jpg" or null all fall through to JPEG
        // at quality 90.
        if (TextUtils.equals("png", extension)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 90, output);
        } else if (TextUtils.equals("webp", extension)) {
            bmp.compress(Bitmap.CompressFormat.WEBP, 100, output);
        } else {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
        }
        // Recycling happens after compress has written the bytes, so the bitmap must not be used
        // again by the caller.
        if (recycle) {
            bmp.recycle();
        }
        byte[] bytes = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Passing a null extension always encodes as JPEG at quality 90.
     */
    public static byte[] compressBitmap(Bitmap bmp, boolean recycle) {
        return compressBitmap(bmp, null, recycle);
    }
}
