/*
 * Runs the app-version step of a login guide. On activity creation it asks the server for version
 * info, then either moves on to login or shows the new version's name and HTML notes with download
 * and skip buttons. Downloads go through the system DownloadManager into the app's external files
 * directory under one fixed APK name, and the enqueued id is kept in downloadId. Progress reaches
 * the screen two ways: a ContentObserver registered between onResume and onPause, and a completion
 * receiver registered from onCreate to onDestroy. Both call updateProgress, which posts the status
 * to a Handler that redraws the progress area.
 */
package com.welritor.erp.library.ui.verify;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.chain.model.AppNewVersion;
import com.welritor.erp.library.update.AppUpdateHelper;
import com.welritor.erp.library.utils.DownloadHelper;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.NetworkUtils;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

public class LoginAppVersionFragment extends GuideFragment {

    /**
     * Prints at most two decimals and drops trailing zeros, so 1.5 stays "1.5" and 2.0 becomes
     * "2".
     */
    static final DecimalFormat sizeFormat = new DecimalFormat("0.##");
    private AppNewVersion newVersion;

    private DownloadHelper downloadHelper;
    private DownloadManager downloadManager;
    /**
     * Holds the id returned by enqueue. It stays at the field default of zero until startDownload
     * runs, and progress queries and removals use whatever value it holds.
     */
    private long downloadId;

    private DownloadCompleteReceiver downloadReceiver;
    private VersionObserver downloadObserver;
    private DownloadProgressHandler progressHandler;
    private FacadeRetryRequest versionRequest;

    private View container;
    private TextView newVersionText;
    private TextView newVersionDescText;
    private View progressView;
    private View downloadProgressContainer;

    private ProgressBar downloadProgressBar;
    private TextView downloadSizeText;
    private TextView downloadStateText;
    private Button downloadCancelButton;

    private View toolsView;
    private Button downloadButton;
    private Button cancelButton;
    private Button installButton;

    /**
     * Picks the largest 1024-based unit the size reaches. For example 1572864 bytes gives "1.5M",
     * 1536 gives "1.5K", 512 gives "512B", and zero or a negative size gives "0M".
     */
    public static CharSequence formatSize(long size) {
        if (size <= 0) {
            return "0M";
        } else if (size >= 1024 * 1024) {
            return new StringBuilder(16).append(sizeFormat.format(size / (1024 * 1024.0))).append("M");
        } else if (size >= 1024) {
            return new StringBuilder(16).append(sizeFormat.format(size / 1024.0)).append("K");
        }
        return size + "B";
    }

    /**
     * Truncates to a whole percent, so 1 of 3 gives "33%". A current value above the total is
     * clamped to "100%", and a zero or negative value on either side gives "0%" without dividing.
     */
    public static String formatPercent(long currentProgress, long totalProgress) {
        int percent = 0;
        if (currentProgress > 0 && totalProgress > 0) {
            percent = currentProgress > totalProgress ? 100 : (int) ((currentProgress / (double) totalProgress) * 100);
        }
        StringBuilder builder = new StringBuilder(16).append(percent).append("%");
        return builder.toString();
    }

    /**
     * A null result or one without a new version skips straight to the login step. Otherwise the
     * title gets the version name and the description is rendered from HTML.
     */
    private void showNewVersion(AppNewVersion newVersion) {
        if (newVersion == null || !newVersion.hasNewVersion) {
            proceedToLogin();
        } else {
            notifyProgress(false);

            newVersionText.setText(String.format("新版本 (%s)", newVersion.getNewVersionName()));
            Spanned ss = Html.fromHtml(newVersion.getNewVersionDesc());
            newVersionDescText.setText(ss);
        }
    }

    /**
     * Running, paused and pending count as in progress. Success, failure and any other status make
     * the handler hide the progress area.
     */
    public static boolean isDownloadInProgress(int status) {
        return status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING;
    }

    /**
     * The intent only fires if the file exists, is a regular file and is non-empty; otherwise it
     * returns false and starts nothing. FLAG_ACTIVITY_NEW_TASK lets this start from a Context that
     * is not an Activity.
     */
    public static boolean installApk(Context context, String filePath) {
        boolean isSuccess = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(filePath);
        if (apkFile != null && apkFile.length() > 0 && apkFile.exists() && apkFile.isFile()) {
            intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * True shows only the install button; false shows download and cancel and hides install.
     */
    public void setActionButtonsVisible(boolean installVisible) {
        downloadButton.setVisibility(installVisible ? View.GONE : View.VISIBLE);
        cancelButton.setVisibility(installVisible ? View.GONE : View.VISIBLE);
        installButton.setVisibility(installVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The progress bar is reset to zero either way. When not downloading, the tool buttons come
     * back only if a new version is known.
     */
    private void setDownloadingUi(boolean downloading) {
        downloadProgressContainer.setVisibility(downloading ? View.VISIBLE : View.GONE);
        downloadProgressBar.setProgress(0);
        if (!downloading) {
            if (newVersion != null && newVersion.hasNewVersion) {
                toolsView.setVisibility(View.VISIBLE);
            } else {
                toolsView.setVisibility(View.GONE);
            }
        } else {
            toolsView.setVisibility(View.GONE);
        }
    }

    /**
     * Content and tools show only when loading has ended and a new version exists. This means the
     * first call from onActivityCreated, made while newVersion is still null, hides both.
     */
    private void setLoadingUi(boolean loading) {
        if (hasNewVersion()) {
            container.setVisibility(loading ? View.GONE : View.VISIBLE);
            toolsView.setVisibility(loading ? View.GONE : View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
            toolsView.setVisibility(View.GONE);
        }
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the bar's max back to zero before the handler applies each new max and progress, and
     * keeps the cancel button visible.
     */
    private void resetDownloadProgress() {
        downloadProgressBar.setMax(0);
        downloadProgressBar.setProgress(0);
        downloadCancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * On Wi-Fi the download starts at once. Otherwise a dialog warns about mobile data and offers
     * three buttons: one only dismisses, one opens Wi-Fi settings, and "继续下载" starts the download.
     * Backing out of the cancelable dialog starts nothing.
     */
    private void confirmDownload() {
        if (!NetworkUtils.isWifiConnected(getActivity())) {
            new AlertDialog.Builder(getActivity()).setMessage("检测到当前使用的网络模式不是WIFI模式,下载可能会消耗流量,是否继续下载?").setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setNeutralButton("设置WIFI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    NetworkUtils.openWifiSettings(getActivity());
                }
            }).setNegativeButton("继续下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startDownload();
                }
            }).setCancelable(true).create().show();
        } else {
            startDownload();
        }
    }

    /**
     * A null or empty update URL makes this return silently with no download and no message.
     */
    private void startDownload() {
        String downloadUrl = newVersion.getNewVersionUpdateUrl();
        if (!TextUtils.isEmpty(downloadUrl)) {
            // Clears the same fixed path that installDownloadedApk later reads, since every
            // download reuses one file name.
            deleteOldApk();
            Uri uri = Uri.parse(downloadUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDestinationInExternalFilesDir(getActivity(), null, "ExampleAppUpdate.apk");
            request.setVisibleInDownloadsUi(true);
            request.setTitle(getString(R.string.app_name));
            request.setDescription(newVersion.getNewVersionName());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // The id is also saved through AppUpdateHelper. The immediate progress query switches
            // the screen to the progress area without waiting for the observer.
            downloadId = downloadManager.enqueue(request);
            AppUpdateHelper.saveDownloadReference(getActivity(), downloadId);
            updateProgress();
        }
    }

    private void deleteOldApk() {
        // This path must match the one built in installDownloadedApk, or the installer would read
        // a different file.
        String filePath = new StringBuilder(getActivity().getExternalFilesDir(null).getAbsolutePath()).append(File.separator).append("ExampleAppUpdate.apk").toString();
        File apkFile = new File(filePath);
        if (apkFile.exists()) {
            apkFile.delete();
        }
    }

    private void cancelDownload() {
        // remove returns how many downloads were removed. Zero means the id matched nothing, which
        // shows the "未知异常,无法取消" toast.
        int rowsEffect = downloadManager.remove(downloadId);
        if (rowsEffect > 0) {
            setDownloadingUi(false);
        } else {
            MessageDialogs.showShortToast(getActivity(), "未知异常,无法取消");
        }
    }

    /**
     * Installs only when the download's status is STATUS_SUCCESSFUL, clearing the saved reference
     * first. The returned flag follows that status, not installApk's own result.
     */
    private boolean installDownloadedApk() {
        boolean isSuccess = false;
        int status = downloadHelper.getDownloadStatus(downloadId);
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            String filePath = new StringBuilder(getActivity().getExternalFilesDir(null).getAbsolutePath()).append(File.separator).append("ExampleAppUpdate.apk").toString();
            AppUpdateHelper.clearDownloadReference(getActivity());
            installApk(getActivity(), filePath);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Reached from the cancel button as a second chance. "查看更新" leads into the network check and
     * download, while the other button goes on to login.
     */
    private void showUpdateDialog() {
        new AlertDialog.Builder(getActivity()).setMessage("应用有新版本，是否更新？\n注：不更新继续登录可能会影响部分功能使用").setPositiveButton("查看更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                confirmDownload();
            }
        }).setNegativeButton("不更新，登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                proceedToLogin();
            }
        }).setCancelable(true).create().show();
    }

    private void proceedToLogin() {
        notifyNext();
    }

    private boolean hasNewVersion() {
        return newVersion != null && newVersion.hasNewVersion;
    }

    /**
     * Cancels any earlier request before starting a new one.
     */
    private void requestVersion() {
        if (versionRequest != null) {
            versionRequest.cancel();
        }
        setLoadingUi(true);
        versionRequest = AppUpdateHelper.checkAppUpdate(getActivity(), new Listener<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> result) {
                // newVersion must be set before setLoadingUi(false), because that method reads
                // hasNewVersion to decide whether the content shows.
                newVersion = new AppNewVersion(result);
                setLoadingUi(false);
                showNewVersion(newVersion);
            }

            @Override
            public void onError(NetroidError error) {
                // On failure the loading spinner is hidden, the error is shown as a toast, and the
                // step ends through notifyFinish.
                setLoadingUi(false);
                MessageDialogs.showExceptionToast(getActivity(), error);
                notifyFinish();
            }
        });
    }

    public void updateProgress() {
        // The array is read as bytes so far, total bytes and status. The status goes into msg.obj
        // as a boxed Integer, which the handler casts back.
        final int[] pairs = downloadHelper.getDownloadProgress(downloadId);

        // Sending through the handler moves the redraw onto the handler's looper. This matters
        // because the observer and receiver both call this method.
        progressHandler.sendMessage(progressHandler.obtainMessage(DownloadProgressHandler.UPDATE_PROGRESS, pairs[0], pairs[1], pairs[2]));
    }

    public void loadNewVersion() {
        requestVersion();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // newVersion is still null here, so this hides content and tools and shows the download
        // and cancel buttons by default before the request starts.
        setLoadingUi(false);
        setActionButtonsVisible(false);

        loadNewVersion();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is built first because the observer created below delivers its callbacks on
        // it.
        progressHandler = new DownloadProgressHandler();

        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadHelper = new DownloadHelper(downloadManager);
        downloadReceiver = new DownloadCompleteReceiver();
        // Registered for the fragment's whole life and unregistered in onDestroy, so completions
        // are caught even while paused.
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        downloadObserver = new VersionObserver(progressHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is looked up here, and the UI helpers dereference them, so they must
        // not run before this.
        View view = inflater.inflate(R.layout.fragment_login_app_version, container, false);

        this.container = view.findViewById(R.id.login_app_version_container);
        newVersionText = (TextView) view.findViewById(R.id.app_new_version);
        newVersionDescText = (TextView) view.findViewById(R.id.app_new_version_desc);

        progressView = view.findViewById(R.id.login_app_version_progress);
        downloadProgressContainer = view.findViewById(R.id.login_app_version_download_progress_container);
        downloadProgressBar = (ProgressBar) view.findViewById(R.id.login_app_version_download_progress);
        downloadSizeText = (TextView) view.findViewById(R.id.login_app_version_download_progress_size);
        downloadStateText = (TextView) view.findViewById(R.id.login_app_version_download_progress_state);
        downloadCancelButton = (Button) view.findViewById(R.id.login_app_version_download_cancel);
        downloadCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDownload();
            }
        });

        toolsView = view.findViewById(R.id.login_app_version_tools);
        downloadButton = (Button) view.findViewById(R.id.btn_login_app_version_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasNewVersion()) {
                    confirmDownload();
                }
            }
        });

        cancelButton = (Button) view.findViewById(R.id.btn_login_app_version_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdateDialog();
            }
        });

        installButton = (Button) view.findViewById(R.id.btn_login_app_version_install);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installDownloadedApk();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the pending version request and drops the receiver registered in onCreate.
        if (versionRequest != null) {
            versionRequest.cancel();
        }
        if (downloadReceiver != null) {
            getActivity().unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so progress callbacks only arrive while the
        // fragment is resumed.
        getActivity().getContentResolver().unregisterContentObserver(downloadObserver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Watches the downloads URI and its descendants. The immediate refresh shows the current
        // state when the screen returns.
        getActivity().getContentResolver().registerContentObserver(DownloadHelper.myDownloadsUri, true, downloadObserver);

        if (isAdded()) {
            updateProgress();
        }
    }

    class DownloadProgressHandler extends Handler {

        public static final int UPDATE_PROGRESS = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPDATE_PROGRESS:
                    int status = (Integer) msg.obj;
                    if (isDownloadInProgress(status)) {
                        setDownloadingUi(true);
                        resetDownloadProgress();
                        // A negative total means the size is not yet known, so the bar goes
                        // indeterminate with placeholder text.
                        if (msg.arg2 < 0) {
                            downloadProgressBar.setIndeterminate(true);
                            downloadStateText.setText("0%");
                            downloadSizeText.setText("0M/0M");
                        } else {
                            downloadProgressBar.setIndeterminate(false);
                            downloadProgressBar.setMax(msg.arg2);
                            downloadProgressBar.setProgress(msg.arg1);
                            downloadStateText.setText(formatPercent(msg.arg1, msg.arg2));
                            downloadSizeText.setText(formatSize(msg.arg1) + "/" + formatSize(msg.arg2));
                        }
                    } else {
                        // Any finished or unknown status hides the progress area, but only failure
                        // adds a toast.
                        setDownloadingUi(false);
                        if (status == DownloadManager.STATUS_FAILED) {
                            MessageDialogs.showShortToast(getActivity(), "下载失败");
                        }
                    }
                    break;
            }
        }
    }

    class VersionObserver extends ContentObserver {

        /**
         * onChange runs on the given handler's looper, which is the fragment's
         * DownloadProgressHandler.
         */
        public VersionObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateProgress();
        }
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast arrives for every completed download on the device, so only the id
            // saved in downloadId is acted on. A missing extra reads as -1.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (referenceId == downloadId) {
                updateProgress();
                // installDownloadedApk returns true only after a successful download, so the
                // install button appears then; otherwise the download and cancel buttons stay.
                setActionButtonsVisible(installDownloadedApk());
            }
        }
    }
}
