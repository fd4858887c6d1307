/*
 * Opens a to-do page in a web view and, for server items, records that it was read once the user
 * has stayed on the page for ten seconds. After each page load a one-second timer counts down
 * remainingMillis, shows the time left in the action bar, and at zero sends a syncEventStateIsRead
 * request with the to-do GUID. Pausing stops the timer and resuming continues from the time left.
 * While readInProgress is set, leaving asks for confirmation first.
 */
package com.welritor.erp.chain.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.library.session.CloudProtocol;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ToDoWebActivity extends WebActivity {

    /**
     * Set from the intent; when false, no countdown or read request happens and back works
     * normally.
     */
    private boolean isServer = false;
    private String guid;
    /**
     * True from page load until the read request finishes. onBackPressed checks it to decide
     * whether to confirm before leaving.
     */
    private boolean readInProgress = false;
    private boolean wasPaused = false;

    private Timer countdownTimer;
    private final Object lock = new Object();
    /**
     * Volatile because the timer thread decrements it and the UI thread reads it.
     */
    private volatile int remainingMillis = 10000;
    /**
     * Wall-clock time of the previous tick; it must be set just before startCountdown so the first
     * tick subtracts only a few milliseconds.
     */
    private double lastTickTime;

    /**
     * Sends the read record for guid with the app token. A DATA value of "1" counts as success. An
     * error from the connection or from parsing shows its message. readInProgress stays true until
     * the reply arrives, so a back press during the request still asks first.
     */
    private void showShareDialog() {
        readInProgress = true;
        Map<String, Object> params = new FacadeArgs.MapBuilder().put("GUID", guid).build();
        CloudProtocol syncEventStateIsRead = new CloudProtocol(ServerConfig.getServerUrl(), "handle", "syncEventStateIsRead", params);
        syncEventStateIsRead.withToken(AppFacadeToken.getInstance().getToken());
        XConnectionManager.getInstance().sendXRequest(syncEventStateIsRead, new XDelegate() {
            @Override
            public void run(JsonNode response, Exception ex) {
                if (ex == null) {
                    Observable.just(response)
                            .observeOn(Schedulers.newThread())
                            .map(new Func1<JsonNode, String>() {
                                @Override
                                public String call(JsonNode response) {
                                    String data = "";
                                    if (response != null) {
                                        // A missing DATA field leads to get returning null, which
                                        // the error handler reports.
                                        data = response.get("DATA").asText("");
                                    }
                                    return data;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<String>() {
                                @Override
                                public void call(String data) {
                                    readInProgress = false;
                                    if (TextUtils.equals("1", data)) {
                                        ToastCell.show(ToDoWebActivity.this, "记录此次阅读成功!");
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    readInProgress = false;
                                    ToastCell.show(ToDoWebActivity.this, "记录此次阅读发生异常!原因:" + throwable.getMessage());
                                }
                            });
                } else {
                    readInProgress = false;
                    ToastCell.show(ToDoWebActivity.this, "记录此次阅读发生异常!原因:" + ex.getMessage());
                }
            }
        });
    }

    /**
     * Does nothing if a timer is already running, so repeated calls never stack timers.
     */
    private void startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    double newTime = System.currentTimeMillis();
                    // Subtracting real elapsed time keeps the count accurate even when ticks
                    // arrive late. The int -= double assignment narrows the result back to int.
                    double dt = newTime - lastTickTime;
                    remainingMillis -= dt;
                    lastTickTime = newTime;

                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (remainingMillis > 0) {
                                // For 9500 ms left, minutes is 0 and seconds is 9, shown as
                                // "0:09".
                                int minutes = (remainingMillis / 1000) / 60;
                                int seconds = remainingMillis / 1000 - (minutes * 60);
                                String displayText = String.format("请继续阅读 %1$d:%2$02d ", minutes, seconds);
                                setActionBarTitleOverlayText(getMyActionBar(), displayText);
                            } else {
                                setActionBarTitleOverlayText(getMyActionBar(), null);
                                // The timer is stopped before the request so only one read record
                                // is sent.
                                stopCountdown();
                                readInProgress = false;
                                showShareDialog();
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    private void stopCountdown() {
        try {
            // Cancelling and clearing under the lock keeps the timer field consistent. The overlay
            // title is cleared in every case.
            synchronized (lock) {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                setActionBarTitleOverlayText(getMyActionBar(), null);
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    @Override
    protected void closeActivity() {
        onBackPressed();
    }

    @Override
    protected void onPageLoaded() {
        if (isServer) {
            if (countdownTimer != null) {
                stopCountdown();
            }
            readInProgress = true;
            remainingMillis = 10000;
            lastTickTime = System.currentTimeMillis();
            startCountdown();
        }
    }


    @Override
    public void onBackPressed() {
        if (readInProgress) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("没有满足此次阅读时间，退出此页可能会影响到记录，是否现在退出？")
                    .setPositiveButton("再等一会", null)
                    .setNegativeButton("退出此页", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            stopCountdown();
                            finish();
                        }
                    })
                    .create()
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        guid = intent.getStringExtra("KEY_TODO_GUID");
        isServer = intent.getBooleanExtra("KEY_IS_SERVER", false);

        actionMenu.clearItems();
    }

    @Override
    public void onDestroy() {
        stopCountdown();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Time while paused does not count towards reading; remainingMillis is kept as it was.
        if (isServer) {
            wasPaused = true;
            stopCountdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only after a pause of a server page that still has time left. lastTickTime is
        // reset so the paused interval is not subtracted.
        if (isServer && wasPaused) {
            wasPaused = false;
            if (remainingMillis > 0) {
                lastTickTime = System.currentTimeMillis();
                startCountdown();
            }
        }
    }
}
