// Stand-in for EaseUI (not served): thumbnail path of a chat image and down-sampled decoding.
package com.hyphenate.easeui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hyphenate.util.PathUtil;

import java.io.File;

public class EaseImageUtils {
    public static String getThumbnailImagePath(String imagePath) {
        return new File(PathUtil.getInstance().getImagePath(), "th" + new File(imagePath).getName()).getAbsolutePath();
    }

    public static Bitmap decodeScaleImage(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
