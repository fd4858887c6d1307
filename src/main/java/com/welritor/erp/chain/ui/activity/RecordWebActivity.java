/*
 * Counts reading time for a web article and reports reads and shares to the server. When the
 * intent enables recording, each page load starts a 15-second countdown on a java.util.Timer. Each
 * tick subtracts elapsed wall-clock time on the timer thread, then updates an action bar overlay
 * on the UI thread; pausing stops the timer, and resuming continues from the time left. At zero,
 * showShareDialog sends a ReadedNews request. A shareSucceeded notification sends a ShareNewsInfo
 * request carrying the target stored by shareContent. The reading and uploading flags make back
 * navigation ask for confirmation while either step is pending.
 */
package com.welritor.erp.chain.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.log.FileLog;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.library.config.AuthHeaderCache;
import com.welritor.erp.library.config.ServerAddress;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.wx.api.WeChatShare;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecordWebActivity extends WebActivity implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Article id read from the intent. It is sent as NEWSGUID in both requests and as GUID in the
     * share extra info, and it is passed to openNewsUserRead.
     */
    private String articleGuid;

    /**
     * Set once in onCreate from KEY_ENABLE_RECORD. When false, no timer runs, neither request is
     * sent and the extra menu item is not added.
     */
    private boolean recordEnabled = false;
    /**
     * Share target chosen by the last shareContent call (0, 1, 2, or -1 for any other value);
     * submitShareRecord sends it when the success notification arrives.
     */
    private int shareType = -1;

    /**
     * reading is true while the countdown runs and again while ReadedNews is in flight; uploading
     * is true while ShareNewsInfo is in flight. onBackPressed checks both.
     */
    private boolean reading = false;
    private boolean uploading = false;
    /**
     * Set by onPause only when recording, so onResume restarts the timer only after such a pause.
     */
    private boolean pausedWhileRecording = false;

    /**
     * Monitor held by stopReadTimer while it cancels readTimer and clears the overlay.
     */
    private final Object timerLock = new Object();
    private Timer readTimer;

    /**
     * Wall-clock milliseconds of the previous tick, kept as a double; each tick subtracts the time
     * since then from remainingMillis.
     */
    private double lastTickTime;
    /**
     * Reading time still required, in milliseconds (15000 is 15 seconds). It is written on the
     * timer thread and read on the UI thread, and is volatile so those writes are visible.
     */
    private volatile int remainingMillis = 15000;


    @Override
    protected void closeActivity() {
        // Routes through onBackPressed so the confirmation dialogs also apply to this way of
        // closing.
        onBackPressed();
    }

    @Override
    protected void onExtraMenuItemClick(int menuType) {
        // Item 1 is the icon that onCreate adds only when recording; it opens openNewsUserRead for
        // this article.
        if (menuType == 1) {
            ActivityNavigator.openNewsUserRead(RecordWebActivity.this, articleGuid);
        }
    }

    @Override
    protected void shareContent(int shareType, String title, String body, String actionUrl, byte[] wxImage) {
        // The extra info is a JSON object with the article guid under GUID and the numeric target
        // under SHARETYPE, so a timeline share sends SHARETYPE 1. For a value other than 0, 1 or
        // 2, only the field is set to -1 and nothing is shared.
        ObjectNode node = JacksonMapper.getInstance().createObjectNode();
        node.put("GUID", articleGuid);
        node.put("SHARETYPE", shareType);
        String extInfo = node.toString();
        if (shareType == 0) {
            this.shareType = 0;
            WeChatShare.getInstance(RecordWebActivity.this).shareToSession(title, body, actionUrl, extInfo, wxImage);
        } else if (shareType == 1) {
            this.shareType = 1;
            WeChatShare.getInstance(RecordWebActivity.this).shareToTimeline(title, body, actionUrl, extInfo, wxImage);
        } else if (shareType == 2) {
            this.shareType = 2;
            WeChatShare.getInstance(RecordWebActivity.this).shareToFavorite(title, body, actionUrl, extInfo, wxImage);
        } else {
            this.shareType = -1;
        }
    }

    @Override
    protected void onPageLoaded() {
        // Each page load restarts the countdown. Any existing timer is stopped first, because
        // startReadTimer schedules a new one only when readTimer is null.
        if (recordEnabled) {
            if (readTimer != null) {
                stopReadTimer();
            }
            reading = true;
            remainingMillis = 15000;
            // Reset so the first tick, which runs immediately, subtracts close to zero.
            lastTickTime = System.currentTimeMillis();
            startReadTimer();
            // 开始计算阅读时间...
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Only share-success notifications are handled, and only when recording, so a share made
        // with recording disabled is not reported.
        if (id == NotificationCenter2.shareSucceeded) {
            if (recordEnabled) {
                submitShareRecord();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The upload check comes first: while ShareNewsInfo is pending, the user can wait or
        // leave. Leaving just finishes, and onDestroy then stops the timer.
        if (uploading) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("正在上传此次转发成功记录，退出此页可能会影响到上传，是否现在退出？")
                    .setPositiveButton("再等一会", null)
                    .setNegativeButton("退出此页", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .create().show();
        } else {
            // While the countdown or the ReadedNews request is pending, leaving stops the timer
            // before finishing. The positive button has no listener, so it only closes the dialog.
            if (reading) {
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("没有满足此次阅读时间，退出此页可能会影响到记录，是否现在退出？")
                        .setPositiveButton("再等一会", null)
                        .setNegativeButton("退出此页", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                stopReadTimer();
                                finish();
                            }
                        })
                        .create().show();
            } else {
                // With nothing pending, the superclass's back handling applies.
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with removeObserver in onDestroy.
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.shareSucceeded);
        Intent intent = getIntent();
        articleGuid = intent.getStringExtra("KEY_ARTICLE_GUID");
        recordEnabled = intent.getBooleanExtra("KEY_ENABLE_RECORD", false);
        if (recordEnabled) {
            actionMenu.addItem(1, R.drawable.ic_visibility_grey600_24dp);
        }
    }

    @Override
    public void onDestroy() {
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.shareSucceeded);
        // Cancels the Timer so no further ticks post overlay updates after destruction.
        stopReadTimer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is stopped while in the background, so time spent paused is not counted.
        if (recordEnabled) {
            pausedWhileRecording = true;
            stopReadTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recordEnabled && pausedWhileRecording) {
            pausedWhileRecording = false;
            // Restarts only if time remains, resetting lastTickTime first so the paused interval
            // is not subtracted; once the countdown has reached zero, a resume does nothing.
            if (remainingMillis > 0) {
                lastTickTime = System.currentTimeMillis();
                startReadTimer();
            }
        }
    }

    private void showShareDialog() {
        // Sends the ReadedNews request for this article. reading is set true again so back presses
        // still ask for confirmation until the response clears it.
        reading = true;
        Map<String, Object> args = new FacadeArgs.MapBuilder()
                .put("NEWSGUID", articleGuid)
                .build();

        SimpleRxConnectManager.request(this, RecordWebActivity.class,
                new FacadeProtocol(ServerAddress.getServerUrl(), "handle", "ReadedNews", args).withToken(AuthHeaderCache.getInstance().getHeader()), new RxAckDelegate() {
                    @Override
                    public void onResult(Observable<Pair<Message, Message>> request) {
                        // The response is parsed on a new thread and handled on the main thread;
                        // an RxException thrown in parseResult goes to onFailure instead of
                        // onSuccess.
                        request.observeOn(Schedulers.newThread())
                                .map(new Func1<Pair<Message, Message>, String>() {
                                    @Override
                                    public String call(Pair<Message, Message> ack) {
                                        return parseResult(ack);
                                    }

                                    private String parseResult(Pair<Message, Message> result) {
                                        // A non-null second message counts as failure, and its msg
                                        // becomes the exception text. Otherwise the first
                                        // message's JSON response is read: an ERROR field also
                                        // fails, and RESULT holds the outcome.
                                        if (result.second != null) {
                                            throw new RxException(result.second.msg);
                                        }

                                        JsonNode response = ((ResponseProtocol<JsonNode>) result.first.protocol).getResponse();
                                        if (response.has("ERROR")) {
                                            throw new RxException(response.get("ERROR").asText());
                                        }
                                        return response.get("RESULT").asText();
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<String>() {
                                    @Override
                                    public void call(String result) {
                                        onSuccess(result);
                                    }

                                    private void onSuccess(String result) {
                                        reading = false;
                                        // Only the RESULT text "1" counts as success; any other
                                        // value shows the failure toast. reading is cleared either
                                        // way.
                                        if (!TextUtils.equals("1", result)) {
                                            ToastCell.show(RecordWebActivity.this, "记录此次阅读发生异常!");
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        onFailure(throwable);
                                    }

                                    private void onFailure(Throwable throwable) {
                                        // The failure path also clears reading, so back presses
                                        // stop asking, and the toast appends the exception
                                        // message.
                                        reading = false;
                                        ToastCell.show(RecordWebActivity.this, "记录此次阅读发生异常!原因:" + throwable.getMessage());
                                    }
                                });
                    }
                }
        );
    }

    private void submitShareRecord() {
        // uploading is set and a progress indicator shown before sending; both the success and
        // failure paths hide the progress and clear uploading.
        uploading = true;
        needShowProgress("正在记录转发成功...");

        // SHARETYPE is the value stored by the last shareContent call, and STATE is always "1".
        Map<String, Object> args = new FacadeArgs.MapBuilder()
                .put("SHARETYPE", shareType)
                .put("STATE", "1")
                .put("NEWSGUID", articleGuid)
                .build();
        SimpleRxConnectManager.request(this, RecordWebActivity.class,
                new FacadeProtocol(ServerAddress.getServerUrl(), "handle", "ShareNewsInfo", args).withToken(AuthHeaderCache.getInstance().getHeader()), new RxAckDelegate() {
                    @Override
                    public void onResult(Observable<Pair<Message, Message>> request) {
                        // Parsed like the ReadedNews response: a second message or an ERROR field
                        // becomes an RxException handled by onFailure; otherwise RESULT must equal
                        // "1".
                        request.observeOn(Schedulers.newThread())
                                .map(new Func1<Pair<Message, Message>, String>() {
                                    @Override
                                    public String call(Pair<Message, Message> ack) {
                                        return parseResult(ack);
                                    }

                                    private String parseResult(Pair<Message, Message> result) {
                                        if (result.second != null) {
                                            throw new RxException(result.second.msg);
                                        }

                                        JsonNode response = ((ResponseProtocol<JsonNode>) result.first.protocol).getResponse();
                                        if (response.has("ERROR")) {
                                            throw new RxException(response.get("ERROR").asText());
                                        }
                                        return response.get("RESULT").asText();
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<String>() {
                                    @Override
                                    public void call(String result) {
                                        onSuccess(result);
                                    }

                                    private void onSuccess(String result) {
                                        needHideProgress();
                                        uploading = false;
                                        if (!TextUtils.equals("1", result)) {
                                            ToastCell.show(RecordWebActivity.this, "记录此次转发成功发生异常!");
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        onFailure(throwable);
                                    }

                                    private void onFailure(Throwable throwable) {
                                        needHideProgress();
                                        uploading = false;
                                        ToastCell.show(RecordWebActivity.this, "记录此次转发成功发生异常!原因:" + throwable.getMessage());
                                    }
                                });
                    }
                }
        );
    }

    private void startReadTimer() {
        // Only one timer is kept, and a call while readTimer is non-null does nothing. The task
        // runs at once and then every 1000 ms on the Timer's own thread.
        if (readTimer == null) {
            readTimer = new Timer();
            readTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    double currentTime = System.currentTimeMillis();
                    double diff = currentTime - lastTickTime;
                    // Real elapsed time is subtracted rather than a fixed 1000, so late ticks
                    // still count correctly. The compound assignment narrows the double result
                    // back to int: 15000 minus 1003.0 leaves 13997.
                    remainingMillis -= diff;
                    lastTickTime = currentTime;
                    // The overlay update and the zero check run on the UI thread.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (remainingMillis > 0) {
                                // Splits whole seconds into minutes and seconds: 13997 ms gives 13
                                // s, min 0, sec 13, shown as 0:13; the seconds are padded, so 5 s
                                // shows as 0:05.
                                int min = (remainingMillis / 1000) / 60;
                                int sec = (remainingMillis / 1000) - min * 60;
                                String timeStr = String.format("请继续阅读 %1$d:%2$02d ", min, sec);
                                setActionBarTitleOverlayText(getMyActionBar(), timeStr);
                            } else {
                                // At zero or below, the overlay is cleared, the timer stopped and
                                // reading cleared, before showShareDialog sets reading again for
                                // the request.
                                setActionBarTitleOverlayText(getMyActionBar(), null);
                                stopReadTimer();
                                reading = false;
                                showShareDialog();
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    private void stopReadTimer() {
        try {
            // With no timer running, this only clears the overlay; any exception here is logged
            // instead of thrown.
            synchronized (timerLock) {
                if (readTimer != null) {
                    readTimer.cancel();
                    readTimer = null;
                }
                setActionBarTitleOverlayText(getMyActionBar(), null);
            }
        } catch (Exception e) {
            FileLog.e(e);
        }

    }
}
