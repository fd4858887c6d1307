/*
 * Lets the user crop a square photo for the member whose id arrives in the launching intent, shows
 * it, and uploads it as Base64 text to the facade service. The capture button starts the cropper,
 * and onActivityResult stores the returned Uri and marks a photo as pending. The upload button
 * reads that Uri off the main thread, encodes it and sends the request. The reply decides whether
 * the photo stays pending, and while it does, back asks for confirmation before closing. Two
 * helpers set the buttons and progress bar from these flags.
 */
package com.welritor.erp.chain.ui.member;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.AndroidUtilities;
import com.welritor.rcp.Base64;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.library.ui.CustomBaseDarkActivity;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.components.CustomBottomSheet;
import com.welritor.erp.library.ui.components.TextButton;
import com.welritor.images.ui.CloudImageView;
import com.welritor.material.views.ProgressBarCircularIndeterminate;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MemberPhotoPreviewActivity extends CustomBaseDarkActivity {
    private CloudImageView photoView;
    private TextButton takePhotoButton;
    private TextButton uploadButton;
    private ProgressBarCircularIndeterminate progressBar;

    /**
     * True from a successful crop until a successful upload. A failed upload leaves it true, so
     * the retry label shows and back still asks before closing.
     */
    private boolean hasPendingPhoto = false;
    /**
     * Set from the cropper result and read by uploadPhoto; a crop error clears it.
     */
    private Uri photoUri;
    /**
     * Read once in onCreate from the MEMBERID extra and sent with every upload.
     */
    private String memberId;

    /**
     * Runs the upload as one chain. The Uri is emitted on the calling thread, read into bytes on
     * the io scheduler and encoded on the computation scheduler, and the request is sent from the
     * main thread. The progress state is set first, so the buttons are locked before any work
     * starts.
     */
    private void uploadPhoto() {
        setUploading(true);
        RxObservable.just(photoUri)
                .observeOn(Schedulers.io())
                .map(new Func1<Uri, byte[]>() {
                    @Override
                    public byte[] call(Uri uri) {
                        byte[] photoArray = null;
                        InputStream pictureIs = null;
                        try {
                            pictureIs = getContentResolver().openInputStream(uri);
                            // The buffer is sized from the stream's available() count and filled
                            // with one read call.
                            photoArray = new byte[pictureIs.available()];
                            pictureIs.read(photoArray);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // A missing file or a read failure returns null instead of throwing,
                            // so at this step the chain goes on with null rather than going to the
                            // error callback.
                            return null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        } finally {
                            // Runs on both the success and failure paths; a failure while closing
                            // is only logged.
                            if (pictureIs != null) {
                                try {
                                    pictureIs.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return photoArray;
                    }
                }).observeOn(Schedulers.computation())
                .map(new Func1<byte[], String>() {
                    @Override
                    public String call(byte[] data) {
                        // Base64 text is what the request carries under MEMBERPHOTO.
                        return Base64.encodeBase64String(data);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        HashMap<String, Object> values = new HashMap<String, Object>();
                        values.put("MEMBERID", memberId);
                        values.put("MEMBERPHOTO", s);

                        // Calls the facade's handle entry with operation uploadIMgToFace, passing
                        // the member id and photo text as values; the app token is attached before
                        // sending.
                        XProtocol protocol = new XProtocol(ServerConfig.getFacadeUrl(), "handle", "uploadIMgToFace", values);
                        protocol.withToken(AppFacadeToken.getInstance().getToken());

                        XConnectionManager.getInstance().sendXRequest(MemberPhotoPreviewActivity.this.classGuid, protocol, new XDelegate() {
                            @Override
                            public void run(JsonNode response, Exception e) {
                                // True when the upload failed, which keeps the photo pending. It
                                // is false only when there is no exception, no ERROR text and CODE
                                // is "0". Example: {"CODE":"0","MESSAGE":""} gives false and the
                                // default success toast, while {"ERROR":"timeout"} gives true and
                                // shows that text.
                                boolean result;
                                if (e != null) {
                                    result = true;
                                    ToastCell.show(MemberPhotoPreviewActivity.this, "上传异常！请重试！原因：" + e.getMessage());
                                } else {
                                    // Non-empty ERROR text takes precedence, and CODE and MESSAGE
                                    // are then not read.
                                    String errorInfo = response.has("ERROR") ? response.get("ERROR").asText() : null;
                                    if (!TextUtils.isEmpty(errorInfo)) {
                                        result = true;
                                        ToastCell.show(MemberPhotoPreviewActivity.this, "上传异常！请重试！原因：" + errorInfo);
                                    } else {
                                        String message = response.get("MESSAGE").asText();
                                        // CODE is compared as text, so only "0" counts as success;
                                        // any other code is a failure and its MESSAGE is shown.
                                        if (TextUtils.equals("0", response.get("CODE").asText())) {
                                            result = false;
                                            ToastCell.show(MemberPhotoPreviewActivity.this, TextUtils.isEmpty(message) ? "上传成功!" : message);
                                        } else {
                                            result = true;
                                            ToastCell.show(MemberPhotoPreviewActivity.this, "上传异常！请重试！原因：" + message);
                                        }
                                    }
                                }
                                // On failure, the upload button stays visible with the retry
                                // label. On success, it is hidden and the capture button gets its
                                // first label back.
                                setPhotoCaptured(result);
                                updateUploadState(false, result);
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors thrown inside the chain end up here. Progress ends but
                        // hasPendingPhoto is left unchanged, so the upload button reappears with
                        // its plain label.
                        setUploading(false);
                        ToastCell.show(MemberPhotoPreviewActivity.this, "上传异常,请重试!");
                    }
                });

    }


    /**
     * Shows the upload button and the re-capture label when a photo is waiting and hides the
     * button otherwise. It also records the flag that onBackPressed reads.
     */
    private void setPhotoCaptured(boolean photoCaptured) {
        this.hasPendingPhoto = photoCaptured;
        uploadButton.setVisibility(photoCaptured ? View.VISIBLE : View.GONE);
        takePhotoButton.setText(photoCaptured ? "重新采集会员人像" : "采集会员人像");
    }

    /**
     * While loading, it hides the capture button, disables upload, shows the progress bar and the
     * in-progress label. Otherwise the label is the retry text when photoCaptured is true and the
     * plain upload text when it is false.
     */
    private void updateUploadState(boolean loading, boolean photoCaptured) {
        takePhotoButton.setVisibility(loading ? View.GONE : View.VISIBLE);
        uploadButton.setEnabled(!loading);
        uploadButton.setText(loading ? "正在上传会员人像...." : photoCaptured ? "重试上传会员人像" : "上传会员人像");
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Because photoCaptured is passed as false, ending a load through here always shows the plain
     * upload label.
     */
    private void setUploading(boolean loading) {
        updateUploadState(loading, false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cropper was started with its own request code, so any other result is ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                photoUri = result.getUri();
                photoView.setImagePath(photoUri);
                // A new crop always makes the photo pending, even if an earlier one was already
                // uploaded.
                setPhotoCaptured(true);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Clears the Uri but not hasPendingPhoto, so the buttons keep their current state.
                photoUri = null;
                ToastCell.show(this, "采集会员人像发生异常！原因：" + result.getError().getMessage());
            }
        }
    }


    @Override
    public void onBackPressed() {
        // A pending photo needs confirmation in a bottom sheet before closing; the negative button
        // is given no action.
        if (hasPendingPhoto) {
            new CustomBottomSheet(this, false, "提示", "采集的会员人像未上传，是否确定关闭?")
                    .addPositiveButton("确定", new Action1() {
                        @Override
                        public void call(Object o) {
                            finish();
                        }
                    })
                    .addNegativeButton("取消", null)
                    .show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() must be non-null, so the activity has to be started with a MEMBERID extra.
        memberId = getIntent().getExtras().getString("MEMBERID");

        ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);
        root.setBackgroundColor(Color.WHITE);

        ActionBar actionBar = new ActionBar(this);
        root.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(root,actionBar);
        setActionBarTitle(actionBar,"会员人像");

        FrameLayout previewLayout = new FrameLayout(this);
        previewLayout.setBackgroundColor(0xffeeeeee);
        // The preview is a fixed-height frame of 300 that stacks the photo and the progress bar;
        // the bar is centred at 48 by 48.
        root.addView(previewLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 300));

        photoView = CloudImageView.create(this);
        // CENTER scaling draws the image unscaled in the middle of the frame.
        photoView.setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
        previewLayout.addView(photoView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        progressBar = new ProgressBarCircularIndeterminate(this, null);
        progressBar.setBackgroundColor(ThemeColors.primaryColor);
        previewLayout.addView(progressBar, LayoutHelper.createFrame(48, 48, Gravity.CENTER));
        // Hidden until an upload starts.
        progressBar.setVisibility(View.GONE);

        LinearLayout actionLayout = new LinearLayout(this);
        actionLayout.setOrientation(LinearLayout.VERTICAL);
        actionLayout.setGravity(Gravity.CENTER);
        actionLayout.setPadding(AndroidUtilities.dp(48), AndroidUtilities.dp(16), AndroidUtilities.dp(48), AndroidUtilities.dp(16));
        root.addView(actionLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        takePhotoButton = new TextButton(this);
        takePhotoButton.setPrimaryAction();
        takePhotoButton.setText("采集会员人像");
        actionLayout.addView(takePhotoButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        RxViewAction.clickNoDouble(takePhotoButton).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Requests a 1:1 crop with guidelines, sampled to a 200dp square and saved as JPEG
                // at quality 80. The result comes back to onActivityResult under the cropper's
                // request code.
                CropImage.activity(null)
                        .setGuidelines(CropImageView.Guidelines.ON).setRequestedSize(AndroidUtilities.dp(200), AndroidUtilities.dp(200), CropImageView.RequestSizeOptions.SAMPLING).setFixAspectRatio(true).setAspectRatio(1, 1).a(false)
                        .setOutputCompressQuality(80).setOutputUri(Uri.EMPTY).setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                        .start(MemberPhotoPreviewActivity.this);
            }
        });

        uploadButton = new TextButton(this);
        uploadButton.setPrimaryAction();
        uploadButton.setText("上传会员人像");
        RxViewAction.clickNoDouble(uploadButton).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                uploadPhoto();
            }
        });
        actionLayout.addView(uploadButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 16, 0, 0));
        // Called only after both buttons exist, since it touches them. It hides the upload button
        // until a photo is cropped.
        setPhotoCaptured(false);

    }
}
