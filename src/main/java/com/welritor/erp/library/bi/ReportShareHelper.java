package com.welritor.erp.library.bi;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shares a report view as a picture.
 */
public class ReportShareHelper {

    /**
     * Saves what the view shows as a JPEG in the gallery (MediaStore), so other apps may read it;
     * its content URI, or null when the view is not laid out or the picture can't be written.
     */
    public static String saveImage(View view, String name, int quality) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        Context context = view.getContext();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        OutputStream out = null;
        try {
            // A row MediaStore refuses gives a null URI, which openOutputStream rejects.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            out = context.getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return uri.toString();
        } catch (Exception e) {
            return null;
        } finally {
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
        String name = "report_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String uri = saveImage(view, name, 100);
        if (uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title);
        activity.startActivity(Intent.createChooser(intent, title));
        return true;
    }
}
