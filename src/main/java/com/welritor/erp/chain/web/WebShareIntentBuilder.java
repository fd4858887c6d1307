/*
 * Fluent builder for the intent that opens RecordWebActivity with a URL and share details, plus
 * static helpers for share thumbnails. The setters store values and return the builder, and
 * createIntent copies them into extras and a share Bundle. Values set after createIntent therefore
 * don't change an intent already built. When no image URL is given, thumbnails fall back to the
 * launcher icon.
 */
package com.welritor.erp.chain.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.activity.RecordWebActivity;
import com.welritor.erp.library.image.ImageLoader2;
import com.welritor.erp.library.image.ImageLoader2.BitmapCallback;
import com.welritor.wx.api.ImageUtils;

public class WebShareIntentBuilder {
    private String url;
    private String title;
    private boolean shareable;
    private String articleGuid;
    private boolean enableRecord;
    private String webType;
    private String thumbUrl;

    public WebShareIntentBuilder(String url) {
        this.url = url;
    }

    /**
     * With an empty URL the callback runs at once on the caller's thread with the launcher icon;
     * otherwise ImageLoader2 loads the image at 150 by 150.
     */
    public static void loadThumbnail(Context context, String imgUrl, BitmapCallback callback) {
        if (TextUtils.isEmpty(imgUrl)) {
            callback.onLoaded(defaultThumbnail(context));
        } else {
            ImageLoader2.loadBitmap(context, imgUrl, 150, 150, callback);
        }

    }

    /**
     * Produces compressed bytes of the launcher icon scaled to 150 by 150. The decoded source is
     * recycled once the scaled copy exists, and ImageUtils does the compression.
     */
    public static byte[] createThumbnailBytes(Context context) {
        Bitmap bitmap = defaultThumbnail(context);
        Bitmap thumbScaleBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();
        return ImageUtils.compressBitmap(thumbScaleBitmap, true);
    }

    public static Bitmap defaultThumbnail(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    }

    public Intent createIntent(Context context) {
        Intent intent = new Intent(context, RecordWebActivity.class);
        intent.putExtra("target_url", this.url);
        intent.putExtra("title", this.title);
        // Fields that were never set arrive with their defaults: null for strings and false for
        // flags.
        intent.putExtra("web_shareable", this.shareable);
        if (!TextUtils.isEmpty(this.articleGuid)) {
            intent.putExtra("KEY_ARTICLE_GUID", this.articleGuid);
        }

        if (!TextUtils.isEmpty(this.webType)) {
            intent.putExtra("key_web_type", this.webType);
        }

        intent.putExtra("KEY_ENABLE_RECORD", this.enableRecord);
        Bundle shareBundle = new Bundle();
        shareBundle.putString("url", this.url);
        shareBundle.putString("title", this.title);
        // The description is the app_name_desc string placed into the 来自%s format.
        shareBundle.putString("desc", String.format("来自%s", context.getString(R.string.app_name_desc)));
        // Only the thumbnail URL goes into the bundle; no image is loaded here.
        shareBundle.putString("key_thumb_url", this.thumbUrl);
        intent.putExtra("share", shareBundle);
        return intent;
    }

    public WebShareIntentBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public WebShareIntentBuilder setShareable(boolean shareable) {
        this.shareable = shareable;
        return this;
    }

    public WebShareIntentBuilder setArticleGuid(String articleGuid) {
        this.articleGuid = articleGuid;
        return this;
    }

    public WebShareIntentBuilder setEnableRecord(boolean enableRecord) {
        this.enableRecord = enableRecord;
        return this;
    }

    public WebShareIntentBuilder setWebType(String webType) {
        this.webType = webType;
        return this;
    }

    public WebShareIntentBuilder setThumbUrl(String imgUrl) {
        this.thumbUrl = imgUrl;
        return this;
    }
}
