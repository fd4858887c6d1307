/*
 * Loads photos at reduced size and saves scaled JPEG copies. loadBitmap first decodes only the
 * bounds, picks a power-of-two sample size, decodes for real, then rotates by EXIF orientation
 * when the source is a file path. scaleAndSaveImage computes the target size, names the file from
 * the MD5 of the path and writes it into the FileManager directory; the returned PhotoSize holds
 * the parts of that file name.
 */
package com.welritor.android.io.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.helper.MD5Helper;
import com.welritor.android.io.FileManager;
import com.welritor.android.log.FileLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageTools {

    /**
     * A saved copy: the file is location + w + "_" + h + ".jpg" in the image directory.
     */
    public static class PhotoSize {
        public String location;
        public int w;
        public int h;
    }

    /**
     * Decodes the file at path (or else the Uri) sub-sampled to about the given size and turned
     * upright by its EXIF orientation. With useMaxScale the larger side decides the sample size,
     * otherwise the smaller one. Null when nothing can be decoded.
     */
    public static Bitmap loadBitmap(String path, Uri uri, float maxWidth, float maxHeight, boolean useMaxScale) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(path, uri, options);
            // A bounds-only decode returns no bitmap; a missing or unreadable source leaves the
            // out sizes non-positive.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            float scaleW = options.outWidth / maxWidth;
            float scaleH = options.outHeight / maxHeight;
            float scale = useMaxScale ? Math.max(scaleW, scaleH) : Math.min(scaleW, scaleH);
            int sample = 1;
            // Takes the largest power of two not above scale. For a 4000x3000 image with 1000x1000
            // limits, the max scale is 4, giving sample 4; the min scale is 3, giving sample 2.
            while (sample * 2 <= scale) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = decode(path, uri, options);
            // EXIF can only be read from a file path, so a Uri source is returned as decoded.
            if (bitmap == null || path == null) {
                return bitmap;
            }
            int degrees;
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                // Normal, unknown and mirrored orientations are left as decoded.
                default:
                    return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            FileLog.e("ImageTools", e);
            return null;
        }
    }

    private static Bitmap decode(String path, Uri uri, BitmapFactory.Options options) throws Exception {
        if (path != null) {
            return BitmapFactory.decodeFile(path, options);
        }
        // The stream is closed even when decoding throws; any exception reaches loadBitmap, which
        // logs it and returns null.
        InputStream stream = ApplicationLoader.applicationContext.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
    }

    public static PhotoSize scaleAndSaveImage(String path, Bitmap bitmap, float maxWidth, float maxHeight, int quality, boolean cache) {
        // Zero minimums turn off the lower bound in the full overload.
        return scaleAndSaveImage(path, bitmap, maxWidth, maxHeight, quality, cache, 0, 0);
    }

    /**
     * Scales the bitmap to fit maxWidth x maxHeight, but not below minWidth x minHeight where
     * those are given, and saves it as JPEG in the image directory (the cache directory when
     * cache is set). Null when it can't be saved.
     */
    public static PhotoSize scaleAndSaveImage(String path, Bitmap bitmap, float maxWidth, float maxHeight, int quality, boolean cache, int minWidth, int minHeight) {
        if (bitmap == null) {
            return null;
        }
        float photoW = bitmap.getWidth();
        float photoH = bitmap.getHeight();
        // Uses the larger ratio so both sides fit: 2000x1000 into 800x800 gives scale 2.5 and a
        // size of 800x400.
        float scale = Math.max(photoW / maxWidth, photoH / maxHeight);
        // If fitting left a side below its minimum, the smaller ratio is used instead, and the
        // other side may then pass its maximum. With a 500x500 minimum, the scale becomes 2 and
        // the result 1000x500.
        if (minWidth > 0 && minHeight > 0 && (photoW / scale < minWidth || photoH / scale < minHeight)) {
            scale = Math.min(photoW / minWidth, photoH / minHeight);
        }
        PhotoSize size = new PhotoSize();
        size.w = (int) (photoW / scale);
        size.h = (int) (photoH / scale);
        // Truncation to int can give zero for extreme aspect ratios, and createScaledBitmap
        // rejects zero sizes.
        if (size.w == 0 || size.h == 0) {
            return null;
        }
        // The same path always gives the same name stem, so saving it again at the same size
        // overwrites the file; without a path, the bitmap's hash code keys the name.
        size.location = MD5Helper.createMD5(path == null ? String.valueOf(bitmap.hashCode()) : path) + "_";
        File dir = FileManager.getInstance().getDirectory(cache ? FileManager.MEDIA_DIR_CACHE : FileManager.MEDIA_DIR_IMAGE);
        dir.mkdirs();
        FileOutputStream out = null;
        try {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size.w, size.h, true);
            out = new FileOutputStream(new File(dir, size.location + size.w + "_" + size.h + ".jpg"));
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return size;
        } catch (Exception e) {
            FileLog.e("ImageTools", e);
            return null;
        } finally {
            // Closing in finally releases the file whether or not compress threw.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
