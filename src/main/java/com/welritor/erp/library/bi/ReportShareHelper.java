/*
 * saveImage draws a view onto a white bitmap, writes it as a JPEG into the external pictures
 * folder (or the internal files folder) and returns its path. share names the file with a
 * timestamp, saves it at full quality and sends it with ACTION_SEND through a chooser.
 */
package com.welritor.erp.library.bi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shares a report view as a picture.
 */
public class ReportShareHelper {

    /**
     * Saves what the view shows as a JPEG in the app's pictures folder; its path, or null when the
     * view is not laid out or the file can't be written.
     */
    public static String saveImage(View view, String name, int quality) {
        // A view that has not been laid out has zero size, and creating a bitmap from it would
        // fail, so it returns null early.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills the bitmap with white first, because JPEG has no transparency and clear areas
        // would otherwise come out black.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        Context context = view.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is not available, so internal
        // storage is used instead.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // An existing file with the same name is overwritten.
        File file = new File(dir, name + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            // The bitmap is recycled after the write has finished, on every path. The path string
            // was already computed before this block runs.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Offers the view's picture to other apps with the title as text; false when no picture could
     * be made.
     */
    public static boolean share(Activity activity, String title, View view) {
        // The name has a resolution of one second, so two shares within the same second reuse the
        // same file.
        String name = "report_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String path = saveImage(view, name, 100);
        if (path == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title);
        // The title serves as the chooser's heading as well as the subject and the text.
        activity.startActivity(Intent.createChooser(intent, title));
        return true;
    }
}
