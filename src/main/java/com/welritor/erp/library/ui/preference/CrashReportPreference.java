/*
 * Shows the ".crash" files in the app's private files directory and lets the user view one, upload
 * all, or delete all. An upload reads each file through CrashHandler and packs the non-empty
 * contents into a JSON map keyed by file name. It sends that map with the device id and package
 * name to "PostAppCrash" through the "facade_terminal" sender. A reply with an empty error string
 * deletes the files and refreshes the list. The pending request is kept so it can be cancelled
 * when the fragment is destroyed.
 */
package com.welritor.erp.library.ui.preference;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welritor.erp.extend.crash.CrashHandler;
import com.welritor.erp.extend.view.dialog.HtmlDialog;
import com.welritor.erp.extend.web.CrashJsInterface;
import com.welritor.erp.library.R;
import com.welritor.erp.library.account.DeviceIdProvider;
import com.welritor.erp.library.http.ErpRequestSender;
import com.welritor.erp.library.http.StringRetryRequest;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;
import com.welritor.rcp.utils.JsonUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class CrashReportPreference extends ListFragment {

    /**
     * crashAdapter is rebuilt on each refresh, and progressDialog is replaced every time progress
     * is shown.
     */
    private ArrayAdapter<String> crashAdapter;
    private ProgressDialog progressDialog;
    private StringRetryRequest postRequest;

    /**
     * Returns null when nothing is sent, either because there are no crash files or because every
     * file read back empty; callers treat null as no request started.
     */
    public static StringRetryRequest postAllCrashes(final Context context, Listener listener) {
        String[] list = listCrashFiles(context);
        if (list != null && list.length > 0) {
            Map<String, String> postParams;

            Map<String, String> stacks = new HashMap<>();
            TreeSet<String> fileNames = new TreeSet<>();
            fileNames.addAll(Arrays.asList(list));

            for (String fileName : fileNames) {
                File file = new File(context.getFilesDir(), fileName);
                String crashContent = CrashHandler.readCrashFromFile(file);
                if (!TextUtils.isEmpty(crashContent)) {
                    stacks.put(fileName, crashContent);
                }
            }
            if (stacks != null && stacks.size() > 0) {
                postParams = new HashMap<>();
                postParams.put("DeviceId", DeviceIdProvider.getDeviceId(context));
                postParams.put("Package", context.getPackageName());
                // Crash is a JSON object from file name to content, such as {"a.crash": "..."}.
                postParams.put("Crash", new Gson().toJson(stacks));

                HttpRequestParams httpRequestParams = new HttpRequestParams("PostAppCrash.aspx", "PostAppCrash", postParams);
                // The request is returned so the caller can cancel it.
                return ErpRequestSender.create("facade_terminal").send(context, httpRequestParams, listener);
            }
        }
        return null;
    }

    /**
     * Sends a single named file in the same format as postAllCrashes; an empty name or empty
     * content returns null and sends nothing.
     */
    public static StringRetryRequest postCrashReport(final Context context, String fileName, Listener listener) {
        if (!TextUtils.isEmpty(fileName)) {
            Map<String, String> postParams;
            Map<String, String> stacks = new HashMap<>();

            File file = new File(context.getFilesDir(), fileName);
            String crashContent = CrashHandler.readCrashFromFile(file);
            if (!TextUtils.isEmpty(crashContent)) {
                stacks.put(fileName, crashContent);
            }
            if (stacks != null && stacks.size() > 0) {
                postParams = new HashMap<>();
                postParams.put("DeviceId", DeviceIdProvider.getDeviceId(context));
                postParams.put("Package", context.getPackageName());
                postParams.put("Crash", new Gson().toJson(stacks));

                HttpRequestParams httpRequestParams = new HttpRequestParams("PostAppCrash.aspx", "PostAppCrash", postParams);
                return ErpRequestSender.create("facade_terminal").send(context, httpRequestParams, listener);
            }
        }
        return null;
    }

    private void submitReport() {
        // Progress is shown before sending; a null return means no request exists and no callback
        // will come, so it is hidden at once.
        setProgressShown(true);
        postRequest = postAllCrashes(getActivity(), new Listener() {
            public void handleResponse(String response) {
                setProgressShown(false);

                // The body is read as a JSON string: empty or null means success, and anything
                // else is the server's error text.
                String rcpError = JsonUtil.fromJson(response, new TypeToken<String>() {
                });
                if (TextUtils.isEmpty(rcpError)) {
                    // This deletes every ".crash" file present now, including any written after
                    // the upload started.
                    clearCrashes(getActivity());
                    refreshList();
                } else {
                    MessageDialogs.showShortToastMessage(getActivity(), "提交BUG异常:" + rcpError);
                }
            }

            @Override
            public void onError(NetroidError error) {
                setProgressShown(false);
                MessageDialogs.showShortToastMessage(getActivity(), "提交BUG异常:" + error.toString());
            }

            @Override
            public void onSuccess(Object response) {
                handleResponse(((String) response));
            }
        });
        if (postRequest == null) {
            setProgressShown(false);
        }
    }

    /**
     * Deletes every ".crash" file currently in the files directory; the delete results are
     * ignored.
     */
    public static void clearCrashes(final Context context) {
        final String[] list = listCrashFiles(context);
        deleteCrashFiles(context, list);
    }

    private static void deleteCrashFiles(final Context context, String[] fileNames) {
        for (String fileName : fileNames) {
            File file = new File(context.getFilesDir(), fileName);
            file.delete();
        }
    }

    /**
     * Opens the bundled crash.html asset in an HtmlDialog and hands the content to the page
     * through CrashJsInterface.
     */
    private void showCrashDialog(String title, String content) {
        HtmlDialog dialog = new HtmlDialog.Builder(getFragmentManager()).
                setUrl("file:///android_asset/crash.html").
                setTitle(title).
                setShowPositiveButton(true).
                setPositiveButtonText("返回").
                build();
        dialog.show(new CrashJsInterface(getActivity(), content));
    }

    /**
     * Showing always creates a new dialog that outside touches cannot dismiss; hiding dismisses
     * only the latest one, and only if it is still showing.
     */
    private void setProgressShown(boolean shown) {
        if (shown) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("正在上传错误报告到服务器,请稍候...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A new adapter is built from the names on disk, so the list reflects deletions and new files.
     */
    private void refreshList() {
        String[] list = listCrashFiles(getActivity());
        crashAdapter = new ArrayAdapter<>(getActivity(), R.layout.fragment_crash_report_list_item, android.R.id.text1, list);
        setListAdapter(crashAdapter);
    }

    /**
     * Names are relative to the files directory, so callers rebuild each File with getFilesDir().
     */
    private static final String[] listCrashFiles(Context context) {
        File filesDir = context.getFilesDir();
        return filesDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".crash");
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_crash_report, container, false);
        rootView.findViewById(R.id.post_crash_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });
        rootView.findViewById(R.id.post_crash_report_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCrashes(getActivity());
                refreshList();
            }
        });
        return rootView;

    }

    /**
     * Cancels an upload still in flight; postRequest stays null if nothing was ever sent.
     */
    @Override
    public void onDestroy() {
        if (postRequest != null) {
            postRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The file name is used both as the dialog title and as the content handed to the
                // page.
                String item = crashAdapter.getItem(position);
                showCrashDialog(item, item);
            }
        });
    }

}
