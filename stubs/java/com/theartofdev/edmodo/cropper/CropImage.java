// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper, not served): starts CropImageActivity, which returns the picked image cropped to the asked aspect ratio and size (request code 203; result code 204 on error). The builder's one interactive-screen option keeps the short name a(boolean) that its caller uses.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String SOURCE = "crop.source", OUTPUT = "crop.output", FORMAT = "crop.format",
            QUALITY = "crop.quality", WIDTH = "crop.width", HEIGHT = "crop.height",
            FIXED = "crop.fixed", ASPECT_X = "crop.aspectX", ASPECT_Y = "crop.aspectY", ERROR = "crop.error";

    private CropImage() {
    }

    /** With a null source the user picks the image. */
    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /** Null when the crop screen sent no data back (cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(ERROR));
    }

    public static final class ActivityBuilder {
        private final Intent intent = new Intent();

        ActivityBuilder(Uri source) {
            intent.putExtra(SOURCE, source);
        }

        /** No crop frame is shown, so there are no guidelines to draw. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height, CropImageView.RequestSizeOptions options) {
            intent.putExtra(WIDTH, width).putExtra(HEIGHT, height);
            return this;
        }

        /** Keeps the crop at the aspect ratio given by setAspectRatio. */
        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            intent.putExtra(FIXED, fixAspectRatio);
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            intent.putExtra(ASPECT_X, aspectX).putExtra(ASPECT_Y, aspectY);
            return this;
        }

        /** An option of the interactive crop screen, which this stand-in does not have. */
        public ActivityBuilder a(boolean enabled) {
            return this;
        }

        /** Compression quality, 0 to 100. */
        public ActivityBuilder setOutputCompressQuality(int quality) {
            intent.putExtra(QUALITY, quality);
            return this;
        }

        /** Uri.EMPTY or null: a new file in the cache folder. */
        public ActivityBuilder setOutputUri(Uri output) {
            intent.putExtra(OUTPUT, output);
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            intent.putExtra(FORMAT, format);
            return this;
        }

        /** Starts the crop screen for a result to the activity's onActivityResult. */
        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(intent).setClass(activity, CropImageActivity.class), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The cropped image. */
        public Uri getUri() {
            return uri;
        }

        /** Why cropping failed (result code 204). */
        public Exception getError() {
            return error;
        }
    }
}
