// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper, not served): lets the user pick an image (or takes the given one), cuts the centred largest rectangle of the asked aspect ratio, scales it down to the requested size and writes it out.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Unlike the library's crop screen, this one shows no crop frame for the user to move or resize:
 * the image is cropped and saved as soon as it is known, without any user input.
 */
public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Uri source = getIntent().getParcelableExtra(CropImage.SOURCE);
            if (source != null) {
                finishWith(source);
            } else {
                // The library offers a chooser of camera and gallery apps here, but this stub only
                // sends a request for content of an image type.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            finishWith(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void finishWith(Uri source) {
        Intent result = new Intent();
        try {
            result.setData(write(crop(source)));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Bitmap crop(Uri source) throws IOException {
        Bitmap bitmap;
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }
        Intent options = getIntent();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int ax = options.getIntExtra(CropImage.ASPECT_X, 0);
        int ay = options.getIntExtra(CropImage.ASPECT_Y, 0);
        if (options.getBooleanExtra(CropImage.FIXED, false) && ax > 0 && ay > 0) {
            if ((long) w * ay > (long) h * ax) {
                w = Math.max(1, h * ax / ay);
            } else {
                h = Math.max(1, w * ay / ax);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        int rw = options.getIntExtra(CropImage.WIDTH, 0);
        int rh = options.getIntExtra(CropImage.HEIGHT, 0);
        if (rw > 0 && rh > 0 && (w > rw || h > rh)) {
            float scale = Math.min((float) rw / w, (float) rh / h);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        }
        return cropped;
    }

    private Uri write(Bitmap bitmap) throws IOException {
        Intent options = getIntent();
        Bitmap.CompressFormat format = (Bitmap.CompressFormat) options.getSerializableExtra(CropImage.FORMAT);
        if (format == null) {
            format = Bitmap.CompressFormat.JPEG;
        }
        Uri target = options.getParcelableExtra(CropImage.OUTPUT);
        OutputStream out;
        if (target == null || Uri.EMPTY.equals(target)) {
            File file = File.createTempFile("cropped", "." + format.name().toLowerCase(Locale.US), getCacheDir());
            target = Uri.fromFile(file);
            out = new FileOutputStream(file);
        } else {
            out = getContentResolver().openOutputStream(target);
        }
        try {
            bitmap.compress(format, options.getIntExtra(CropImage.QUALITY, 90), out);
        } finally {
            out.close();
        }
        return target;
    }
}
