/*
 * Shows a screen offering a new app version, downloads its APK into the app's external files
 * directory and hands the file to the system package installer. onCreate reads the version details
 * from the launching intent's extras and builds the cells. If an APK for this version name and
 * code is already on disk, it also shows the install cell. A click on the update cell either
 * starts the download or, once one has finished, opens the installer, as chosen by the state
 * field. Downloader runs the OkHttp request on a new thread and streams the body to the file,
 * while ProgressResponseBody reports each read through DownloadListener, whose progress and error
 * callbacks move to the UI thread and are skipped once cancelDownload has set the cancelled flag.
 */
package com.welritor.erp.library.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.welritor.android.rx.RxException;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextInfoPrivacyCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Keeps the download's UI state in fields shared by the click handlers and the download callbacks;
 * these run on the UI thread, except that downloadCall is assigned on the download thread.
 */
public class NewVersionDownload extends LibLightActionBarActivity {
    /**
     * Main action cell; its label and value follow the state field, showing start, progress, retry
     * or install text.
     */
    private TextSettingsCell updateCell;
    /**
     * Made visible by resetUpdateState(false) when a download starts, and hidden again on finish,
     * failure or cancellation.
     */
    private TextSettingsCell cancelCell;
    /**
     * Shown when an APK for this version already exists at start-up; hidden again once a new
     * download starts.
     */
    private TextSettingsCell installCell;

    private int versionCode;
    private String versionName;
    private String versionDesc;
    private String downloadLink;
    /**
     * Target file built by buildApkPath; null when the directory could not be created, which
     * ensureCacheDirAndDownload treats as a failure to retry.
     */
    private String apkPath;

    /**
     * Set by Downloader.download so that cancelDownload can unsubscribe the running download.
     */
    private Subscription downloadSubscription;
    /**
     * Assigned on the download thread just before execute, so it may still be null if a cancel
     * comes earlier, hence the null check in cancelDownload.
     */
    private Call downloadCall;
    /**
     * True from startDownload until completion, failure or cancel; onBackPressed asks for
     * confirmation only while it is set, and cancelDownload does nothing when it is false.
     */
    private boolean downloading = false;
    /**
     * Set by cancelDownload so that progress and error callbacks already queued on the UI thread
     * no longer touch the cells.
     */
    private Boolean cancelled = false;
    /**
     * Decides what a click on updateCell does: FIND starts a download, FINISH opens the installer,
     * and PROGRESS ignores the click.
     */
    private DownloadState state = DownloadState.FIND;

    /**
     * The path embeds this version's name and code, so only a file left by an earlier run of the
     * same version is offered for install.
     */
    private void showInstallIfDownloaded() {
        if (!TextUtils.isEmpty(apkPath)) {
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                showInstallButton();
            }
        }
    }

    /**
     * Called for every progress report, so state stays PROGRESS during the transfer and clicks on
     * updateCell do nothing.
     */
    private void showProgress(String text) {
        state = DownloadState.PROGRESS;
        updateCell.setTextAndValue("下载中...", text, true);
    }

    /**
     * Clears the flags before the request so that a cancel from an earlier run cannot filter this
     * run's callbacks; resetUpdateState(false) also shows the cancel cell.
     */
    private void startDownload(String url, final String savedFile) {
        downloading = true;
        cancelled = false;
        resetUpdateState(false);
        final String fullUrl = url.startsWith("http") ? url : "http://" + url;
        new Downloader().download(fullUrl, savedFile, new DownloadListener() {
            @Override
            public void onProgress(final long totalRead, final long totalSize, final boolean completed) {
                // Progress comes from ProgressResponseBody on the download thread, so the cells
                // are updated through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (cancelled) {
                            if (!cancelled) {
                                // The last report has completed true when the source returns -1,
                                // which clears downloading before onSuccess runs.
                                downloading = !completed;
                                // With a known length, 512000 of 2048000 bytes gives
                                // 100*512000/2048000 = 25, shown as "25%"; when contentLength is
                                // -1 (unknown), 307200 bytes read show as "300KB".
                                String progressStr = totalSize > 0 ? String.format("%d%%", (int) (100 * totalRead / totalSize)) : String.format("%dKB", totalRead / 1024);
                                showProgress(progressStr);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (cancelled) {
                            if (!cancelled) {
                                // Shows the message passed by Downloader, then turns updateCell
                                // into a retry button with state FIND, so a click starts over.
                                ToastCell.show(NewVersionDownload.this, error);
                                onDownloadFinished(true);
                            }
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final String outPath) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (cancelled) {
                            // Sets state to FINISH before launching the installer, so that after
                            // returning, a click on updateCell reopens the installer instead of
                            // downloading again.
                            onDownloadFinished(false);
                            openInstaller(outPath);
                        }
                    }
                });
            }
        });
    }

    /**
     * hideCancel is false when a download starts and true after a cancel; the install cell is
     * hidden in both cases.
     */
    private void resetUpdateState(boolean hideCancel) {
        state = DownloadState.FIND;
        updateCell.setTextAndValue("更新此版本", "开始更新", true);
        cancelCell.setVisibility(hideCancel ? View.GONE : View.VISIBLE);
        installCell.setVisibility(View.GONE);
    }

    private void showInstallButton() {
        cancelCell.setVisibility(View.GONE);
        installCell.setVisibility(View.VISIBLE);
    }

    private void openInstaller(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * on set to true means failure: state goes back to FIND with a retry label. False means
     * success: state FINISH with an install label. Both paths hide the cancel cell and clear
     * downloading.
     */
    private void onDownloadFinished(boolean on) {
        downloading = false;
        if (on) {
            state = DownloadState.FIND;
            cancelCell.setVisibility(View.GONE);
            updateCell.setTextAndValue("下载发生异常", "重新下载", true);
        } else {
            state = DownloadState.FINISH;
            cancelCell.setVisibility(View.GONE);
            updateCell.setTextAndValue("下载完成", "点击安装", true);
        }
    }

    /**
     * An empty apkPath means buildApkPath failed; the retry button rebuilds the path and calls
     * this method again, so the dialog returns until the directory exists, while the cancel button
     * closes the activity.
     */
    private void ensureCacheDirAndDownload() {
        if (TextUtils.isEmpty(apkPath)) {
            new AlertDialog.Builder(this)
                    .setTitle("更新")
                    .setMessage("创建更新下载的缓存目录异常！")
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            apkPath = buildApkPath();
                            dialog.dismiss();
                            ensureCacheDirAndDownload();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).create().show();
        } else {
            startDownload(downloadLink, apkPath);
        }
    }

    /**
     * Used for back navigation; when nothing is downloading, cancelDownload does nothing and this
     * just finishes the activity.
     */
    private void exitDownload() {
        cancelDownload();
        finish();
    }

    private void cancelDownload() {
        // Sets cancelled before stopping the transfer, so any progress or error callback still
        // queued is dropped by the checks in those callbacks.
        if (downloading) {
            synchronized (cancelled) {
                cancelled = true;
                downloading = false;
                try {
                    // Deletes the partly written file so that showInstallIfDownloaded cannot later
                    // offer it as a complete APK.
                    File saveFile = new File(apkPath);
                    // 下载中，则取消正在下载的文件
                    if (saveFile != null && saveFile.exists()) {
                        saveFile.delete();
                    }
                } catch (Exception e) {
                }

                // Unsubscribing stops delivery to the Action1 handlers, and cancelling the call
                // stops the transfer itself on the download thread.
                if (downloadSubscription != null && !downloadSubscription.isUnsubscribed()) {
                    downloadSubscription.unsubscribe();
                }
                if (downloadCall != null && !downloadCall.isCanceled()) {
                    try {
                        downloadCall.cancel();
                    } catch (Exception e) {
                    }
                }
                resetUpdateState(true);
            }
        }
    }

    /**
     * Builds <external files>/Welritor/<package>_<versionName><versionCode>.apk and creates only
     * one directory level with mkdir; for example, name "2.1" and code 21 give "..._2.121.apk".
     * Returns null if the directory neither exists nor can be made.
     */
    private String buildApkPath() {
        String Parent = String.format("%s/Welritor/", getExternalFilesDir(null).getPath());
        File dir = new File(Parent);
        if (dir.exists() || dir.mkdir()) {
            String filePath = String.format("%s/%s_%s%d.apk", Parent, getPackageName(), versionName, versionCode);
            return filePath;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // While a download runs, the positive button only closes the dialog so the download
        // continues; the negative button cancels and leaves.
        if (downloading) {
            new AlertDialog.Builder(this)
                    .setTitle("更新")
                    .setMessage("更新文件还未下载完成，是否取消下载？")
                    .setPositiveButton("继续下载", null)
                    .setNegativeButton("中止下载", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            exitDownload();
                        }
                    }).create().show();
        } else {
            exitDownload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must supply these four extras; versionName and versionCode also
        // make up the APK file name.
        versionCode = bundle.getInt("KEY_VERSION_CODE");
        versionName = bundle.getString("KEY_VERSION_NAME");
        versionDesc = bundle.getString("KEY_VERSION_DESC");
        downloadLink = bundle.getString("KEY_VERSION_LINK");
        ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        root.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(root, actionBar);
        setActionBarTitle(actionBar, "更新");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // An id of -1 is handled as back and routed through onBackPressed, so a running
                // download still gets the confirmation dialog.
                if (id == -1) {
                    onBackPressed();
                }
            }
        });

        LinearLayout bodyLayout = new LinearLayout(this);
        bodyLayout.setBackgroundColor(0xfff0f0f0);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(bodyLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        TextSettingsCell newVersionCell = new TextSettingsCell(this);
        newVersionCell.setBackgroundColor(Color.WHITE);
        newVersionCell.setTextAndValue("发现新版本", String.format("%s %d", versionName, versionCode), true);
        bodyLayout.addView(newVersionCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        updateCell = new TextSettingsCell(this);
        updateCell.setBackgroundColor(Color.WHITE);
        updateCell.setTextAndValue("更新此版本", "开始更新", true);
        bodyLayout.addView(updateCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        updateCell.setClickable(true);
        // The action branches on state, so this one cell acts as the start, retry and install
        // button.
        RxViewAction.clickNoDouble(updateCell).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                if (state == DownloadState.FIND) {
                    ensureCacheDirAndDownload();
                } else if (state == DownloadState.FINISH) {
                    openInstaller(apkPath);
                }
            }
        });

        cancelCell = new TextSettingsCell(this);
        cancelCell.setTextColor(getResources().getColor(com.welritor.erp.library.R.color.md_red_500));
        cancelCell.setTextAndValue("取消下载", "", true);
        bodyLayout.addView(cancelCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        cancelCell.setBackgroundColor(Color.WHITE);
        cancelCell.setClickable(true);
        RxViewAction.clickNoDouble(cancelCell).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                cancelDownload();
            }
        });
        // Stays hidden until startDownload calls resetUpdateState(false).
        cancelCell.setVisibility(View.GONE);

        installCell = new TextSettingsCell(this);
        installCell.setTextAndValue("已下载，是否安装？", "安装", true);
        bodyLayout.addView(installCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        installCell.setBackgroundColor(Color.WHITE);
        installCell.setClickable(true);
        RxViewAction.clickNoDouble(installCell).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                openInstaller(apkPath);
            }
        });
        installCell.setVisibility(View.GONE);

        TextInfoPrivacyCell infoCell = new TextInfoPrivacyCell(this);
        infoCell.setText(versionDesc);
        bodyLayout.addView(infoCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        //初始化
        apkPath = buildApkPath();
        // Must run after apkPath is set and every cell exists, because it reads the path and
        // toggles cancelCell and installCell.
        showInstallIfDownloaded();
    }

    /**
     * FIND means idle or failed and ready to start, PROGRESS means a transfer is running, and
     * FINISH means the file is written and ready to install.
     */
    private enum DownloadState {
        FIND,
        PROGRESS,
        FINISH
    }

    /**
     * onProgress is called on the download thread; onSuccess and onError arrive on the main thread
     * because of observeOn.
     */
    interface DownloadListener {
        void onProgress(long totalRead, long totalSize, boolean completed);

        void onError(String error);

        void onSuccess(String outPath);
    }

    /**
     * An inner class so it can store the subscription and call in the activity's fields for
     * cancelDownload.
     */
    public class Downloader {

        public void download(final String url, final String saveFile, final DownloadListener listener) {
            downloadSubscription = RxObservable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> sub) {
                    int mSDKVersion = Build.VERSION.SDK_INT;
                    String brand = String.format("%s_%s", Build.MANUFACTURER, Build.MODEL);
                    String release = Build.VERSION.RELEASE;
                    // Forms a User-Agent such as MANUFACTURER_MODEL Android <SDK_INT>
                    // Build/<RELEASE>.
                    String device = String.format("%s Android %d Build/%s", brand, mSDKVersion, release);

                    final Request request = new Request.Builder()
                            .url(url)
                            .header("Charset", "UTF-8")
                            .header("User-Agent", device)
                            .build();

                    // The network interceptor replaces the response body with a
                    // ProgressResponseBody, so the plain copy loop below produces the progress
                    // reports as it reads.
                    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1000, TimeUnit.MINUTES)
                            .readTimeout(1000, TimeUnit.MINUTES)
                            .writeTimeout(1000, TimeUnit.MINUTES)
                            .addNetworkInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Chain chain) throws IOException {
                                    Response originalResponse = chain.proceed(chain.request());
                                    return originalResponse.newBuilder()
                                            .body(new ProgressResponseBody(originalResponse.body(), listener))
                                            .build();
                                }
                            }).build();

                    Response response;
                    try {
                        downloadCall = client.newCall(request);
                        response = downloadCall.execute();
                    } catch (IOException e) {
                        sub.onError(e);
                        return;
                    }
                    // A non-success status stops here before any file is created.
                    if (!response.isSuccessful()) {
                        throw new RxException("Unexpected code " + response);
                    }
                    // Copies 2 KB at a time; each read pulls from the wrapped source and triggers
                    // onProgress.
                    byte[] buffer = new byte[2 * 1024];

                    InputStream in = response.body().byteStream();
                    File destinationFile = new File(saveFile);
                    try {
                        FileOutputStream out = new FileOutputStream(destinationFile);
                        int len = 0;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                        // Emits the path only if the file exists; observeOn delivers it to
                        // onSuccess on the main thread.
                        if (destinationFile.exists()) {
                            sub.onNext(destinationFile.getPath());
                        }
                    } catch (FileNotFoundException e) {
                        sub.onError(e);
                    } catch (IOException e) {
                        sub.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String path) {
                            listener.onSuccess(path);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Only the throwable's message reaches the listener, which shows it as
                            // a toast.
                            listener.onError(throwable.getMessage());
                        }
                    });
        }
    }

    /**
     * Passes length and type through to the wrapped body and counts bytes as the caller reads the
     * source.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private final DownloadListener listener;
        /**
         * Created once so that every read goes through the same counting source, which keeps a
         * running total in bytesRead.
         */
        private BufferedSource cachedSource;

        public ProgressResponseBody(ResponseBody responseBody, DownloadListener listener) {
            super();
            this.responseBody = responseBody;
            this.listener = listener;
        }

        private Source wrapSource(Source origin) {
            return new ForwardingSource(origin) {
                long bytesRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long currentBytesRead = super.read(sink, byteCount);
                    // End of stream (-1) adds nothing; for example, reads of 8192 and 4096 bytes
                    // report 8192, then 12288, then 12288 again with completed true.
                    bytesRead += currentBytesRead != -1 ? currentBytesRead : 0;
                    // contentLength may be -1 when the server sends no length, and startDownload
                    // then shows kilobytes instead of a percentage.
                    listener.onProgress(bytesRead, responseBody.contentLength(), currentBytesRead == -1);
                    return currentBytesRead;
                }
            };
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public BufferedSource source() {
            if (cachedSource == null) {
                cachedSource = Okio.buffer(wrapSource(responseBody.source()));
            }
            return cachedSource;
        }
    }
}
