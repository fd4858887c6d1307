/*
 * Loads a named native library once per process, trying System.loadLibrary in several steps until
 * one succeeds. initNativeLibs is synchronized and sets the shared volatile loaded flag on the
 * first success, so later calls return at once. A failed call leaves the flag false, so a later
 * call tries again. Between attempts it picks an ABI folder name and checks the app's data and
 * native library directories for the library file. Each branch still loads by name, so these
 * checks only choose which attempt runs and what is logged.
 */
package com.welritor.extend.pos;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.welritor.android.log.FileLog;

import java.io.File;
import java.lang.reflect.Field;

public class NativeLoader {

    private static volatile boolean loaded;

    /**
     * Reads ApplicationInfo.nativeLibraryDir by reflection; if that throws or context is null it
     * falls back to dataDir/lib, and it returns null when the chosen path is not an existing
     * directory.
     */
    private static File findNativeLibDir(Context context) {
        File f = null;
        try {
            if (context != null) {
                Field field = ApplicationInfo.class.getField("nativeLibraryDir");
                f = new File((String) field.get(context.getApplicationInfo()));
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (f == null) {
            f = new File(context.getApplicationInfo().dataDir, "lib");
        }
        return !f.isDirectory() ? null : f;
    }

    /**
     * Maps a library name to its file name, e.g. "foo" gives "libfoo.so".
     */
    private static String libFileName(String libName) {
        return "lib" + libName + ".so";
    }

    public synchronized static void initNativeLibs(Context context, String libName) {
        if (!loaded) {
            try {
                System.loadLibrary(libName);
                loaded = true;
            } catch (Error e) {
                FileLog.e("NativeLoader", e);
            }

            if (!loaded) {
                try {
                    String folder;

                    try {
                        // Maps the device's primary ABI to a folder name; an unknown ABI falls
                        // back to armeabi and is logged.
                        if (Build.CPU_ABI.equalsIgnoreCase("armeabi-v7a")) {
                            folder = "armeabi-v7a";
                        } else if (Build.CPU_ABI.equalsIgnoreCase("armeabi")) {
                            folder = "armeabi";
                        } else if (Build.CPU_ABI.equalsIgnoreCase("x86")) {
                            folder = "x86";
                        } else if (Build.CPU_ABI.equalsIgnoreCase("mips")) {
                            folder = "mips";
                        } else {
                            folder = "armeabi";
                            FileLog.e("tmessages", "Unsupported arch: " + Build.CPU_ABI);
                        }
                    } catch (Exception e) {
                        FileLog.e("NativeLoader", e);
                        folder = "armeabi";
                    }
                    String javaArch = System.getProperty("os.arch");
                    // A JVM arch such as "i686" overrides the folder to x86 whatever Build.CPU_ABI
                    // reported.
                    if (javaArch != null && javaArch.contains("686")) {
                        folder = "x86";
                    }

                    String libFileName = libFileName(libName);
                    File libFile = new File(context.getApplicationInfo().dataDir + "/lib/" + folder, libFileName);
                    if (!libFile.exists()) {
                        try {
                            System.loadLibrary(libName);
                            loaded = true;
                            return;
                        } catch (Error e) {
                            FileLog.e("NativeLoader", e);
                        }
                    } else {
                        FileLog.d("NativeLoader", "Load normal lib");
                        try {
                            System.loadLibrary(libName);
                            loaded = true;
                            return;
                        } catch (Error e) {
                            FileLog.e("NativeLoader", e);
                        }
                    }
                    // Whether or not the ABI folder held the file, the native library directory is
                    // checked next and, if it holds the file, another load is tried.
                    File f = findNativeLibDir(context);
                    if (f != null && new File(f, libFileName).exists()) {
                        FileLog.d("NativeLoader", "load normal lib");
                        try {
                            System.loadLibrary(libName);
                            loaded = true;
                            return;
                        } catch (Error e) {
                            FileLog.e("NativeLoader", e);
                        }
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }

                try {
                    System.loadLibrary(libName);
                    loaded = true;
                } catch (Error e) {
                    FileLog.e("NativeLoader", e);
                }
            }
        }
    }
}
