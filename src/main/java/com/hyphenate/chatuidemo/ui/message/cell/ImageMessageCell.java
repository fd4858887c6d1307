/*
 * Base for image message cells. createMessageContentView adds an ImageView with a bubble
 * background. bindMessage picks a thumbnail path from the message's image body and shows it,
 * either from EaseImageCache or, on a miss, through LoadImageTask. The task decodes the image in
 * the background, caches the result under the thumbnail path, and shows it only if the cell still
 * holds the same message. When nothing can be decoded for a message whose status is FAIL, it asks
 * the chat client to download the thumbnail.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.EaseImageCache;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseImageUtils;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.ui.Components.LayoutHelper;

import java.io.File;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 图像聊天消息视图的基类.
 */
public abstract class ImageMessageCell extends ChatMessageCellForTimeSection {
    protected ImageView imageDataView;

    /**
     * Target width and height for the scaled decode, so thumbnails are decoded at about this size
     * rather than at full resolution.
     */
    private final int IMAGE_SIZE = AndroidUtilities.dp(60);
    private EMImageMessageBody imgBody;
    /**
     * The message currently bound; the load task compares against it to drop results for a message
     * the cell no longer shows.
     */
    private EMMessage boundMessage;

    public ImageMessageCell(Context context) {
        super(context);
    }


    protected void bindImage(final Bitmap bitmap) {
        imageDataView.setImageBitmap(bitmap);
        requestLayout();
    }

    protected void bindImage(String path, final String localFullSizePath, final MessageObject messageObject) {
        Bitmap bitmap;
        // A cache hit binds at once on the calling thread. A miss starts a task, so the image
        // appears later.
        if ((bitmap = EaseImageCache.getInstance().get(path)) != null) {
            bindImage(bitmap);
        } else {
            new LoadImageTask().execute(path, localFullSizePath, messageObject.messageOwner);
        }
    }

    @Override
    public void bindMessage(MessageObject messageObject) {
        super.bindMessage(messageObject);
        boundMessage = messageObject.messageOwner;
        if (messageObject.messageOwner != null) {
            // The body is cast to an image body, so this cell must only be bound to image
            // messages.
            imgBody = (EMImageMessageBody) messageObject.messageOwner.getBody();
            if (messageObject.messageOwner.direct() == EMMessage.Direct.RECEIVE) {
                // While the thumbnail is still downloading or pending, only the default image is
                // shown and no load is started.
                if (imgBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING ||
                        imgBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING) {
                    imageDataView.setImageResource(R.drawable.ease_default_image);
                    return;
                }

                // The default image is shown while the load below runs.
                imageDataView.setImageResource(R.drawable.ease_default_image);
                String thumbPath = imgBody.thumbnailLocalPath();
                if (!new File(thumbPath).exists()) {
                    // fall back to the thumbnail path derived from the local image
                    thumbPath = EaseImageUtils.getThumbnailImagePath(imgBody.getLocalUrl());
                }
                // The full-size local path is passed too, but the task only decodes it for sent
                // messages.
                bindImage(thumbPath, imgBody.getLocalUrl(), messageObject);

            } else {
                String filePath = imgBody.getLocalUrl();
                // Sent images use a thumbnail path derived from the local file, and the task falls
                // back to the local file itself.
                bindImage(EaseImageUtils.getThumbnailImagePath(imgBody.getLocalUrl()), filePath, messageObject);
            }
        }

    }


    /**
     * @param context
     * @param contentBox 内容层
     * @param send       是否为本人发送
     */
    protected void createMessageContentView(Context context, LinearLayout contentBox, boolean send) {
        contentBox.setGravity(send ? Gravity.RIGHT : Gravity.LEFT);
        imageDataView = new ImageView(context);
        imageDataView.setScaleType(ImageView.ScaleType.CENTER);
        // The image view gets its own bubble background matching the direction of the message.
        imageDataView.setBackgroundResource(send ? com.hyphenate.chatuidemo.R.drawable.chat_bubble_to : com.hyphenate.chatuidemo.R.drawable.chat_bubble_from);
        // Fixed 150 by 150 box with margins of 8; the CENTER scale type draws the decoded bitmap
        // at its own size inside it.
        contentBox.addView(imageDataView, LayoutHelper.createLinear(150, 150, 8, 8, 8, 8));
    }

    /**
     * load image into image view
     */
    class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
        String localFullSizePath = null;
        String thumbnailPath = null;
        EMMessage message = null;

        @Override
        protected Bitmap doInBackground(Object... objects) {
            // Arguments are positional, in the order bindImage passes them: the thumbnail path,
            // the full-size path (which may be null), then the EMMessage.
            thumbnailPath = (String) objects[0];
            localFullSizePath = (String) objects[1];
            message = (EMMessage) objects[2];

            EMImageMessageBody body = (EMImageMessageBody) message.getBody();

            // Tries three sources in order: the given thumbnail path, the body's own thumbnail
            // path, and, for sent messages only, the full-size local file. A received message with
            // neither thumbnail gives null.
            if (new File(thumbnailPath).exists()) {
                return EaseImageUtils.decodeScaleImage(thumbnailPath, IMAGE_SIZE, IMAGE_SIZE);
            } else if (new File(body.thumbnailLocalPath()).exists()) {
                return EaseImageUtils.decodeScaleImage(body.thumbnailLocalPath(), IMAGE_SIZE, IMAGE_SIZE);
            } else {
                if (message.direct() == EMMessage.Direct.SEND) {
                    if (localFullSizePath != null && new File(localFullSizePath).exists()) {
                        return EaseImageUtils.decodeScaleImage(localFullSizePath, IMAGE_SIZE, IMAGE_SIZE);
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // The cell may have been rebound while decoding. In that case the bitmap is not
                // shown, but it is still cached.
                if (message == boundMessage) {
                    bindImage(bitmap);
                }
                // Cached under the path that bindImage looked up, even when the bitmap came from a
                // fallback file, so the next bind of the same message hits the cache.
                EaseImageCache.getInstance().put(thumbnailPath, bitmap);
            } else {
                // Only a message with FAIL status triggers a download; otherwise a null result
                // leaves the default image in place.
                if (message.status() == EMMessage.Status.FAIL) {
                    // just() evaluates isNetWorkConnected right here on the main thread. Only the
                    // subscriber, and so the download call, runs on the new thread.
                    RxObservable.just(EaseCommonUtils.isNetWorkConnected(getContext()))
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    // The download is requested only when the network check was
                                    // true; no further attempt is made here otherwise.
                                    if (aBoolean) {
                                        EMClient.getInstance().chatManager().downloadThumbnail(message);
                                    }
                                }
                            });
                }
            }
        }
    }


}
