/*
 * Turns a camera or gallery result into two scaled JPEG copies and reports their paths.
 * onActivityResult loads the picture at up to 800 by 800 on the io scheduler, moves to the main
 * thread and hands it to saveAndNotify. saveAndNotify writes a 200 by 200 and an 800 by 800
 * version through ImageTools on io, builds their file names and calls the callback on the main
 * thread. For a camera result the caller must have set photoPath to the capture file beforehand;
 * it is cleared once the bitmap is handed on.
 */
package com.welritor.erp.chain.navigation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.io.FileManager;
import com.welritor.android.io.image.ImageTools;
import com.welritor.android.rx.RxObservable;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ImageUploader {
    /**
     * Only results carrying one of these two request codes are handled.
     */
    private static int cameraRequestCode = 4097;
    private static int galleryRequestCode = 4098;
    public String photoPath;
    private PhotoCallback callback;

    private void saveAndNotify(String photoPath, Bitmap bitmap) {
        // A null bitmap ends here with no callback.
        if (bitmap != null) {
            RxObservable.just(new Pair<String, Bitmap>(photoPath, bitmap))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map(new Func1<Pair<String, Bitmap>, Pair<String, String>>() {
                        @Override
                        public Pair<String, String> call(Pair<String, Bitmap> pathBitmap) {
                            ImageTools.PhotoSize smallSize = ImageTools.scaleAndSaveImage(pathBitmap.first, pathBitmap.second, 200, 200, 80, false);
                            ImageTools.PhotoSize largeSize = ImageTools.scaleAndSaveImage(pathBitmap.first, pathBitmap.second, 800, 800, 80, false, 320, 320);
                            Pair<String, String> pair = null;
                            // If either scaled save returns null the pair stays null, and the
                            // subscriber below skips the callback.
                            if (largeSize != null && smallSize != null) {
                                // Each name is directory 0, the saved location, then
                                // width_height.jpg; a 200 by 150 result gives a small name ending
                                // in 200_150.jpg.
                                String smallName = FileManager.getInstance().getDirectory(0) + "/" + smallSize.location + smallSize.w + "_" + smallSize.h + ".jpg";
                                String largeName = FileManager.getInstance().getDirectory(0) + "/" + largeSize.location + largeSize.w + "_" + largeSize.h + ".jpg";
                                pair = new Pair<String, String>(smallName, largeName);
                            }
                            return pair;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Pair<String, String>>() {
                        @Override
                        public void call(Pair<String, String> pathPair) {
                            // The callback field is read at delivery time, so setting or clearing
                            // it after the request still decides whether the paths are reported;
                            // the small file comes first, the large second.
                            if (pathPair != null && callback != null) {
                                callback.onPhotoSaved(pathPair.first, pathPair.second);
                            }
                        }
                    });
        }
    }

    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == cameraRequestCode) {
                RxObservable.just(photoPath).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Func1<String, Pair<String, Bitmap>>() {
                    @Override
                    public Pair<String, Bitmap> call(String path) {
                        Bitmap bitmap = ImageTools.loadBitmap(path, (Uri) null, 800, 800, true);
                        return new Pair<String, Bitmap>(path, bitmap);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Pair<String, Bitmap>>() {
                    @Override
                    public void call(Pair<String, Bitmap> pair) {
                        saveAndNotify(pair.first, pair.second);
                        // Cleared once the loaded bitmap has been handed to saveAndNotify.
                        photoPath = null;
                    }
                });
            } else if (requestCode == galleryRequestCode) {
                // The gallery URI is resolved to a file path; when that yields null nothing is
                // loaded or reported.
                final String pathName = AndroidUtilities.getPath(data.getData());
                if (pathName != null) {
                    RxObservable.just(pathName).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Func1<String, Pair<String, Bitmap>>() {
                        @Override
                        public Pair<String, Bitmap> call(String path) {
                            Bitmap bitmap = ImageTools.loadBitmap(path, (Uri) null, 800, 800, true);
                            return new Pair<String, Bitmap>(path, bitmap);
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Pair<String, Bitmap>>() {
                        @Override
                        public void call(Pair<String, Bitmap> pair) {
                            saveAndNotify(pair.first, pair.second);
                        }
                    });
                }
            }
        }
    }

    public void setCallback(PhotoCallback callback) {
        this.callback = callback;
    }

    public interface PhotoCallback {
        void onPhotoSaved(String fileLocation, String path);
    }
}
