/*
 * Sends error and debug lines to logcat and, after setEnableLog(true), queues them on one
 * background thread that appends to a daily file under the app's files directory. Errors always
 * reach logcat; debug lines are dropped entirely while logging is off. The single-thread executor
 * keeps lines in call order and off the caller's thread.
 */
package com.welritor.android.log;

import android.util.Log;

import com.welritor.android.ApplicationLoader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Logs to logcat and, while enabled, appends each line to files/logs/yyyy-MM-dd.txt.
 */
public class FileLog {

    /**
     * Volatile, so a change made on one thread is seen by loggers on the others.
     */
    private static volatile boolean enableLog = false;
    private static final ExecutorService writer = Executors.newSingleThreadExecutor();

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
        write("E", tag, message);
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, "", e);
        // The file receives the full stack trace text rather than only the message.
        write("E", tag, Log.getStackTraceString(e));
    }

    public static void e(String message) {
        e("tmessages", message);
    }

    public static void e(Throwable e) {
        e("tmessages", e);
    }

    public static void d(String tag, String message) {
        if (enableLog) {
            Log.d(tag, String.valueOf(message));
            write("D", tag, message);
        }
    }

    private static void write(final String level, final String tag, final String message) {
        // Skips file output until the application context has been set.
        if (!enableLog || ApplicationLoader.applicationContext == null) {
            return;
        }
        // Captured now, so the time and the day's file match the call, not the moment the queue
        // reaches it: a call just before midnight still goes to that day's file.
        final Date now = new Date();
        writer.execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(ApplicationLoader.applicationContext.getFilesDir(), "logs");
                dir.mkdirs();
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
                String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
                FileWriter out = null;
                try {
                    // true appends to the file. Write errors are swallowed, so a lost line never
                    // throws.
                    out = new FileWriter(new File(dir, day + ".txt"), true);
                    out.write(time + " " + level + "/" + tag + ": " + message + "\n");
                } catch (IOException ignored) {
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }
}
