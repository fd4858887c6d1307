/*
 * Fetches the company's share QR code from the facade call GetCompanyShareQRCode and shows it in a
 * card, with the returned company name in a strip below and a refresh button. The loading flag,
 * changed only through setLoading, keeps a second load from starting and blocks save and share
 * while a load is in flight. Save and share each ask for confirmation, then draw the image view's
 * current content into a bitmap and insert it into MediaStore as a PNG. Share runs only if that
 * save succeeds, and passes the resulting content URI to a system chooser.
 */
package com.welritor.erp.chain.ui.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.images.ui.CloudImageView;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class CompanyShareQRCodeActivity extends BaseActionBarActivity {

    /**
     * Title strip text: the company name on success, or a message on failure.
     */
    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * True from the start of loadQRCode until its callback runs. The refresh button, save and
     * share all check it.
     */
    private boolean loading = false;
    /**
     * Displays the QR image and is also the source of the saved bitmap in captureQRBitmap.
     */
    private CloudImageView qrImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer content = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar mActionBar = new ActionBar(this);
        content.addView(mActionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(content, mActionBar);
        content.setBackgroundColor(ThemeColors.primaryColor);

        mActionBar.setTitle("分享我的二维码");
        mActionBar.setBackButtonImage(R.drawable.ic_close_white_24dp);
        mActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 closes the screen. Id 0 (the camera icon) saves and id 1 shares, and both
                // are registered with addItem further down.
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    // While a load is pending, no confirmation dialog appears and the tap does
                    // nothing.
                    if (loading) {
                        return;
                    }
                    new AlertDialog.Builder(CompanyShareQRCodeActivity.this).setTitle(R.string.app_name)
                            .setMessage("是否保存专属二维码到相册?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    saveQRCode();
                                }
                            }).setNegativeButton("取消", null).create().show();
                } else if (id == 1) {
                    if (loading) {
                        return;
                    }
                    new AlertDialog.Builder(CompanyShareQRCodeActivity.this).setTitle(R.string.app_name)
                            .setMessage("是否分享专属二维码?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    shareQRCode();
                                }
                            }).setNegativeButton("取消", null).create().show();
                }
            }
        });
        ActionBarMenu menu = mActionBar.createMenu();
        menu.addItem(0, R.drawable.ic_camera_white_24dp);
        menu.addItem(1, R.drawable.ic_share_white_24dp);
        FrameLayout card = new FrameLayout(this);
        card.setBackgroundResource(R.drawable.card);
        content.addView(card, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 384, 16, 32, 16, 16));
        FrameLayout qrLayout = new FrameLayout(this);
        // The 80 bottom margin keeps the image area above the 48-high title strip, which sits at
        // the card's bottom.
        card.addView(qrLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 16, 32, 16, 80));
        qrImage = CloudImageView.create(this);
        qrImage.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        qrLayout.addView(qrImage, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        progressBar = new ProgressBar(this);
        qrLayout.addView(progressBar, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        FrameLayout titleLayout = new FrameLayout(this);
        titleLayout.setBackgroundColor(0xffeeeeee);
        titleView = new TextView(this);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        // The 56 right margin keeps the title clear of the 48-wide refresh button, which is
        // anchored to the right edge.
        titleLayout.addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 56, 0));
        ImageView refreshView = new ImageView(this);
        refreshView.setClickable(true);
        refreshView.setBackgroundResource(R.drawable.list_selector);
        refreshView.setScaleType(ImageView.ScaleType.CENTER);
        refreshView.setImageResource(R.drawable.ic_refresh_grey600_24dp);
        titleLayout.addView(refreshView, LayoutHelper.createFrame(48, 48, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 0, 0));
        card.addView(titleLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.BOTTOM));

        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during a pending load is ignored by the guard inside loadQRCode.
                loadQRCode();
            }
        });

        // The first load starts as soon as the views exist, and showText or showQRCode later
        // updates them from the callback.
        loadQRCode();
    }

    /**
     * Used for both server-reported errors and failed requests. It passes an empty path instead of
     * an image URL and puts the message in the title strip.
     */
    private void showText(String title) {
        qrImage.setImagePath("");
        titleView.setText(title);
    }

    private void showQRCode(String title, String url) {
        qrImage.setImagePath(url);
        titleView.setText(title);
    }

    /**
     * The image is attached by its MediaStore content URI when there is one. Otherwise only
     * subject and text are sent, with no MIME type set.
     */
    private void startShareIntent(String title, String subject, String txt, String imgUri) {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        if (imgUri != null) {
            sendIntent.setType("image/png");
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imgUri));
        }
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, txt);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(sendIntent, title));
    }

    /**
     * Changing the flag and the progress bar together here keeps the spinner visible for exactly
     * as long as the guards are blocking.
     */
    private void setLoading(boolean loading) {
        this.loading = loading;
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * The request carries no arguments beyond the token. The callback clears loading before it
     * reads the result, whichever branch follows.
     */
    private void loadQRCode() {
        if (loading) {
            return;
        }
        setLoading(true);
        Map<String, Object> params = new FacadeArgs.MapBuilder().build();
        FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getFacadeUrl(), "handle", "GetCompanyShareQRCode", params);
        protocol.withToken(AppFacadeToken.getInstance().getToken());
        RMConnect connect = new RMConnect.Builder(CompanyShareQRCodeActivity.class)
                .withProtocol(protocol)
                .withParser(new JSONNodeParser())
                .withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(Message request, Message response) {
                        setLoading(false);
                        // In this callback a null second argument means success, and the parsed
                        // body is read from the request's own protocol.
                        if (response == null) {
                            JsonNode result = (JsonNode) ((ResponseProtocol) request.protocol).getResponse();
                            // A reply with an ERROR key shows that text, such as {"ERROR":"x"}
                            // giving the title x. Otherwise COMPANY becomes the title and SHAREQR
                            // the image URL.
                            if (!result.has("ERROR")) {
                                String company = result.get("COMPANY").asText();
                                String url = result.get("SHAREQR").asText();
                                showQRCode(company, url);
                            } else {
                                showText(result.get("ERROR").asText());
                            }
                        } else {
                            showText("获取分享二维码异常");
                        }

                    }
                })
                .build();
        ConnectManager.getInstance().request(this, connect);
    }

    private void saveQRCode() {
        // A failed save shows nothing; only success gives the toast.
        Pair<String, Boolean> pair = saveBitmapToGallery();
        if (pair != null && pair.second) {
            ToastCell.show(this, "保存成功!");
        }
    }

    private void shareQRCode() {
        // The share needs the picture's URI, so the image is always saved to the gallery first.
        Pair<String, Boolean> pair = saveBitmapToGallery();
        if (pair != null && pair.second) {
            // The app name titles the chooser, and the subject and body are fixed strings.
            startShareIntent(getString(R.string.app_name), "营业助手", "我的专属二维码", pair.first);
        }
    }

    // 返回值 <imageUri, isSuccess>
    private Pair<String, Boolean> saveBitmapToGallery() {
        // Registers a PNG with MediaStore (under DCIM where the platform takes a relative path) and
        // writes it through the content URI MediaStore gives. Returns (null, false) if MediaStore
        // rejects the row or the write fails. Names follow chain_yyyy_MM_dd_HH_mm_ss.
        String fileName;
        long mImageTime;
        fileName = "chain_";
        // The formatter uses the default time zone and resolves only to the second, so two saves
        // in the same second get the same name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        fileName = fileName + simpleDateFormat.format(Calendar.getInstance().getTime()) + ".png";
        mImageTime = System.currentTimeMillis();
        // Parameters for adding pictures to the system database.
        String mImageFileName = fileName;
        // Eight is only an initial capacity; at most seven values are put below.
        ContentValues values = new ContentValues(8);
        values.put(MediaStore.Images.Media.TITLE, mImageFileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.DATE_ADDED, mImageTime);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DESCRIPTION, fileName);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        // MediaColumns.RELATIVE_PATH exists only from API 29, so older versions fall back to
        // MediaStore's default location.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        }
        ContentResolver contentResolver = getContentResolver();
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return new Pair<String, Boolean>(null, false);
        }
        try {
            OutputStream fos = contentResolver.openOutputStream(uri);
            // The PNG format is lossless, so Android ignores the quality argument 99.
            captureQRBitmap().compress(Bitmap.CompressFormat.PNG, 99, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return new Pair<String, Boolean>(null, false);
        }
        // The URI string goes back to shareQRCode, which attaches it to the share intent as
        // EXTRA_STREAM.
        return new Pair(uri.toString(), true);
    }

    /**
     * Draws the view at its current on-screen pixel size, so the result matches what is shown,
     * including the FIT_CENTER scaling. The view must already be laid out. RGB_565 has no alpha,
     * so the background is painted first: the view's own background if it has one, else white. The
     * view's content is then drawn over it.
     */
    public Bitmap captureQRBitmap() {
        Bitmap bgBitmap = Bitmap.createBitmap(
                qrImage.getWidth(), qrImage.getHeight(), Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bgBitmap);
        Drawable bgDrawable = qrImage.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        qrImage.draw(canvas);
        return bgBitmap;
    }
}
