/*
 * A process-wide uncaught-exception handler that saves crash reports as files in app-private
 * storage. init stores the application context and the previous default handler, then installs
 * this singleton. When a crash with a message arrives, a toast is shown on a new looper thread,
 * device info is gathered, and saveCrashInfo2File merges app, device and exception maps into one
 * ordered JSON file. After that the previous handler runs. writeCrash reuses the same save path
 * for a plain message, and readCrashFromFile reads a saved file back as a UTF-8 string.
 */
package com.welritor.erp.extend.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final boolean DEBUG = false;
    public static final String TAG = "CrashHandler";
    public static final String CRASH_REPORTER_EXTENSION = ".crash";
    private static CrashHandler instance;
    /**
     * The handler that was installed before init. Each crash is passed on to it after the report
     * is written.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context appContext;

    private CrashHandler() {
    }

    /**
     * Returns false only for a throwable whose localized message is null, in which case nothing is
     * shown or saved. A null throwable is only logged and still returns true.
     */
    private boolean handleException(final Throwable ex) {
        boolean issut = true;
        if (ex == null) {
            Log.w(TAG, "handleException --- ex==null");
        } else {
            if (ex.getLocalizedMessage() == null) {
                issut = false;
            } else {
                // A toast needs a thread with a Looper, so this thread prepares one and then loops
                // to let the toast display while the crashing thread goes on to write the report.
                new Thread() {
                    public void run() {
                        Looper.prepare();
                        Toast toast = Toast.makeText(appContext, "应用发生无法预测异常,在下一次启动应用时可以使用[报告问题]提交异常报告，感谢您的支持帮助我们改善应用！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Looper.loop();
                    }

                }.start();
                // 获取手机的硬件信息.
                Map<String, String> devMap = collectDevicesInfo(appContext);

                // 存储
                saveCrashInfo2File(appContext, ex, devMap);
                issut = true;
            }
        }
        return issut;
    }

    public static Map<String, String> collectAppsInfo(Context ctx) {

        Map<String, String> appMap = new HashMap<String, String>();
        // 1. 搜集版本信息， 版本的名称，版本的id
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi;
        try {
            // If the package lookup throws, the map is returned empty, without even the package
            // name.
            pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            appMap.put("AppPackageName", ctx.getPackageName());
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                appMap.put("AppVersionName", versionName);
                appMap.put("AppVersionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occured when collect package info", e);
        }

        return appMap;
    }

    public static Map<String, String> collectDevicesInfo(Context ctx) {
        Map<String, String> devMap = new HashMap<String, String>();
        devMap.put("DeviceID", CrashUniqueCode.uniqueID(ctx));
        devMap.put("SDKVersion", "Android" + android.os.Build.VERSION.SDK_INT);
        devMap.put("FirmwareOSVersion", android.os.Build.VERSION.RELEASE);
        devMap.put("PhoneMode", android.os.Build.MODEL);
        TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            devMap.put("RomVersion", manager.getDeviceSoftwareVersion());
            devMap.put("NewworkType", manager.getNetworkOperatorName());
        }
        // Copies every declared field of Build by reflection, keyed by field name. Each field that
        // fails, for example one whose value is null, writes to the same DeviceError key, so only
        // the last failure's message is kept.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                devMap.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                devMap.put("DeviceError", e.getMessage());
            }
        }
        return devMap;
    }

    public static CrashHandler getInstance() {
        if (instance == null)
            instance = new CrashHandler();
        return instance;
    }

    /**
     * Puts a marker key named ext_title with an empty value, then the source entries, so the
     * LinkedHashMap's insertion order groups each map under its title. A key already present from
     * an earlier map is overwritten but keeps its first position.
     */
    public static void putInfo(LinkedHashMap<String, String> bufferTarget, String ext_title, Map<String, String> bufferSRC) {
        if (bufferTarget == null || bufferSRC == null || TextUtils.isEmpty(ext_title)) {
            return;
        }

        Iterable<Map.Entry<String, String>> iterable = bufferSRC.entrySet();
        bufferTarget.put(ext_title, "");
        for (Map.Entry<String, String> entry : iterable) {
            bufferTarget.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 从文件中读取崩溃信息
     *
     * @param file - 崩溃日志文件
     * @return 崩溃信息内容，读取失败时返回 null
     */
    public static final String readCrashFromFile(File file) {
        FileInputStream stream = null;
        String jsonString = null;

        try {
            stream = new FileInputStream(file);

            int length = stream.available();
            byte[] buffer = new byte[length];
            stream.read(buffer);
            jsonString = new String(buffer, Charset.forName("UTF-8"));
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // A failed close discards the content already read, so the method returns
                    // null.
                    jsonString = null;
                }
            }
        }
        return jsonString;
    }

    public static String saveCrashInfo2File(Context ctx, Throwable ex, Map<String, String> devMap) {

        // 1.获取当前程序的版本号. 版本的id
        Map<String, String> appMap = collectAppsInfo(ctx);
        // 2.异常信息
        Map<String, String> exMap = new Hashtable<String, String>();
        exMap.put("Exception", ex.getLocalizedMessage());

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // After the top-level trace, each cause is printed again on its own together with its own
        // chain.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();

        exMap.put("StackTrace", result);
        String fileName;
        try {
            LinkedHashMap<String, String> jmap = new LinkedHashMap<String, String>();
            putInfo(jmap, "AppMap", appMap);
            putInfo(jmap, "DeviceMap", devMap);
            putInfo(jmap, "ExceptionMap", exMap);

            // Fields are packed as decimal digits: hour 14, minute 7 and second 9 give time
            // 140709. Time.month counts from 0, so the date's month digits run one below the
            // calendar month.
            Time t = new Time("GMT+8");
            t.setToNow(); // 取得系统时间。
            int date = t.year * 10000 + t.month * 100 + t.monthDay;
            int time = t.hour * 10000 + t.minute * 100 + t.second;
            fileName = "crash-" + date + "-" + time + CRASH_REPORTER_EXTENSION;

            // MODE_PRIVATE places the file in the app's internal files directory. Any exception in
            // this block makes the method return null instead of a file name.
            final FileOutputStream fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String jstr = gson.toJson(jmap);
            fos.write(jstr.getBytes(Charset.forName("UTF-8")));
            fos.close();
        } catch (Exception e) {
            fileName = null;
            Log.e(TAG, "an error occured while writing file...", e);
        }
        return fileName;
    }


    /**
     * 崩溃记录到日志中
     */
    public static String writeCrash(Context cxt, String message) {
        // The message is wrapped in a new Throwable so the normal report path runs. Its stack
        // trace records where writeCrash was called.
        Map<String, String> devMap = collectDevicesInfo(cxt);
        Throwable tt = new Throwable(message);
        return saveCrashInfo2File(cxt, tt, devMap);
    }

    public void init(Context ctx) {
        // The application context is stored rather than the caller's context, so the long-lived
        // singleton does not hold on to a shorter-lived one such as an Activity.
        appContext = ctx.getApplicationContext();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is attempted first, then the previous handler runs whatever handleException
        // returned.
        handleException(ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
