/*
 * Drives a printer and a barcode scanner through native pin writes and serial streams. Each
 * getPrintOBMPos() call builds a new printer instance, while the scanner is one shared instance
 * made on first use by getScannerInstance(). A scan key seen by onKeyDown starts scan(), which
 * toggles pins and reads the scanner's stream on a new thread, then plays a sound on the main
 * thread and hands the text to each receiver marked active. Receivers get a UUID key from
 * registerScanReceiver, and startScanner or pauseScanner with that key switch delivery on or off.
 */
package com.welritor.extend.pos.obmpos;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.log.FileLog;
import com.welritor.android.rx.RxObservable;
import com.welritor.extend.pos.NativeLoader;
import com.welritor.extend.pos.PrintDelegate;
import com.welritor.extend.pos.R;
import com.welritor.extend.pos.obmpos.scanner.ScannerConnect;
import com.welritor.extend.pos.obmpos.template.PrintTemplate;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OBMPos {
    static {
        // Runs once when the class loads, so the native library behind nativeSetGPIO is in place
        // before any instance is built.
        NativeLoader.initNativeLibs(ApplicationLoader.applicationContext, "obm-pos");
    }

    private static final int LEVEL_LOW = 0;
    private static final int LEVEL_HIGH = 1;
    /**
     * readScanner polls this many times, 150 ms apart, so a scan waits at most 25 × 150 = 3750 ms
     * for data.
     */
    private static final int SCAN_COUNT = 25;
    private static final int TYPE_PRINT = 1;
    private static final int TYPE_SCANNER = 2;

    public static final int KEY_LEFT_SCAN = 222;//左扫描键
    public static final int KEY_RIGHT_SCAN = 223;//右扫描键
    /**
     * isScanKey accepts any of these three codes.
     */
    public static final int[] KEY_SCAN = new int[]{KEY_LEFT_SCAN, KEY_RIGHT_SCAN, 224};
    /**
     * Both statics are volatile so the double-checked locking in getScannerInstance sees a fully
     * built instance; scannerConnect is shared and reset to null by destroy() so the next scan()
     * builds it again.
     */
    private static volatile ScannerConnect scannerConnect = null;
    private static volatile OBMPos scannerInstance = null;

    private Connect connect = null;
    private int type = TYPE_PRINT;
    /**
     * Both maps use the same UUID keys: scanReceiver holds the callback, scanReceiverState whether
     * it currently gets data. A key appears in scanReceiverState only after startScanner or
     * pauseScanner is called with it.
     */
    private final HashMap<String, ScannerDelegate> scanReceiver;
    private final HashMap<String, Boolean> scanReceiverState;

    /**
     * Cleared on the worker thread when a scan starts and set again on the main thread or on
     * error, so a key press during a running scan does nothing.
     */
    private boolean canScan;
    /**
     * Receives a single read of up to 1025 bytes; scan() zeroes it before each read.
     */
    private final byte[] scanResponseData;
    private String scanData;

    /**
     * Played after each non-empty scan; stays null if the ringtone lookup failed.
     */
    private Ringtone radio = null;

    private OBMPos(int type) {
        this.type = type;
        this.canScan = true;
        this.scanReceiverState = new HashMap<>();
        this.scanReceiver = new HashMap<>();
        this.scanResponseData = new byte[1025];
        if (this.type == TYPE_SCANNER) {
            initScannerConnect(ApplicationLoader.applicationContext);
        } else {
            // The pin raise, the 10 ms settle and the port open all run off the caller's thread.
            // connect stays null until this thread gets past the sleep; print() waits for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeSetGPIO(88, LEVEL_HIGH);
                        Thread.sleep(10);
                        connect = new Connect();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Clears the singleton after releasing its hardware, so the next getScannerInstance() builds a
     * fresh one.
     */
    public static void destroyScanner() {
        if (scannerInstance != null) {
            scannerInstance.destroy();
            scannerInstance = null;
        }
    }

    /**
     * Discards whatever a single read of up to 1024 bytes returns, so stale bytes are not taken as
     * the new scan result.
     */
    private void flushUartBuffer() {
        int originSize = 1024;
        byte[] tmp = new byte[originSize];
        try {
            ScannerConnect.inputStream.read(tmp);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static OBMPos getPrintOBMPos() {
        return new OBMPos(TYPE_PRINT);
    }

    /**
     * The local copy reads the volatile field once on the fast path; the second check inside the
     * lock stops two threads from both building an instance.
     */
    public static OBMPos getScannerInstance() {
        OBMPos localInstance = scannerInstance;
        if (localInstance == null) {
            synchronized (OBMPos.class) {
                localInstance = scannerInstance;
                if (localInstance == null) {
                    scannerInstance = localInstance = new OBMPos(TYPE_SCANNER);
                }
            }
        }
        return localInstance;
    }

    /**
     * Raises pin 9, opens the scanner stream, loads the raw sound, then lowers pin 8; a ringtone
     * failure is logged and leaves radio null without stopping setup.
     */
    private void initScannerConnect(Context context) {
        nativeSetGPIO(9, LEVEL_HIGH);
        scannerConnect = new ScannerConnect();
        try {
            radio = RingtoneManager.getRingtone(context, Uri
                    .parse("android.resource://"
                            + context.getPackageName() + "/" + R.raw.wet));
        } catch (Exception e) {
            FileLog.e("OBMPos", e.getMessage());
        }
        nativeSetGPIO(8, LEVEL_LOW);
    }

    public static boolean isScanKey(int keyCode) {
        for (int code : KEY_SCAN) {
            if (code == keyCode) {
                return true;
            }
        }
        return false;
    }

    /**
     * The keyCode argument is ignored and the code comes from the event; true (key consumed) is
     * returned only when a scanner instance exists and the key is a scan key, otherwise the caller
     * handles the key.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        int code;
        if (scannerInstance != null) {
            code = event.getKeyCode();
            event.getScanCode();
            if (isScanKey(code)) {
                scannerInstance.scan();
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the main thread; each key set to true must also be in scanReceiver, since its
     * callback is looked up there.
     */
    private void postScanReceiver(final String value) {
        for (Map.Entry<String, Boolean> entry : scanReceiverState.entrySet()) {
            if (entry.getValue()) {
                scanReceiver.get(entry.getKey()).onScanData(value);
            }
        }
    }

    /**
     * Polls available() every 150 ms until bytes appear or 25 polls pass, then does one read into
     * scanResponseData and returns the count. Example: data arriving 400 ms after the trigger is
     * seen on the third poll at 450 ms. A result of 0 or less means nothing arrived; an exception
     * while polling returns the last size seen.
     */
    private int readScanner() {
        int scanTime = SCAN_COUNT;
        int size = 0;
        while (scanTime-- > 0) {
            try {
                Thread.sleep(150);
                size = ScannerConnect.inputStream.available();
                if (size <= 0) {
                    continue;
                }
                break;
            } catch (Exception e) {
                e.printStackTrace();
                return size;
            }
        }
        if (size <= 0) {
            return size;
        }
        try {
            return ScannerConnect.inputStream.read(scanResponseData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public boolean containsScanReceiver(final String key) {
        return scanReceiver.containsKey(key);
    }

    /**
     * The printer branch lowers pin 88 before closing the serial port; the scanner branch closes
     * the stream, lowers pins 8 and 9 and clears scannerConnect so scan() reinitialises it. Any
     * exception, such as connect not yet set, is logged.
     */
    public void destroy() {
        try {
            if (type == TYPE_PRINT) {
                nativeSetGPIO(88, LEVEL_LOW);
                connect.stop();
            } else {
                scannerConnect.stop();
                nativeSetGPIO(8, LEVEL_LOW);
                nativeSetGPIO(9, LEVEL_LOW);
                scannerConnect = null;
            }
        } catch (Exception ex) {
            FileLog.e("OBMPos", ex.getMessage());
        }
    }

    public native int nativeSetGPIO(int port, int value);

    /**
     * A null or empty key only lowers the pins. Pins 8 and 9 are shared, so this lowers them for
     * every receiver, while other receivers' states stay true.
     */
    public synchronized void pauseScanner(String fd) {
        if (!TextUtils.isEmpty(fd)) {
            scanReceiverState.put(fd, false);
        }
        nativeSetGPIO(8, LEVEL_LOW);
        nativeSetGPIO(9, LEVEL_LOW);
    }

    /**
     * Blocks its caller for the whole job, so OBMPrintController calls it from a worker thread. A
     * null info, which createForLevel returns at level 20 or below, is reported as an error. With
     * level 100 (con 0, speed 0x04) the bytes sent are {0x10, 0xd2, 0x00} then {0x10, 0xd1, 0x04},
     * then each template with 50 ms between them. onComplete follows a 550 ms pause; any exception
     * goes to onError.
     */
    public void print(PrintDeviceInfo printDeviceInfo, List<PrintTemplate> templates, PrintDelegate delegate) {
        if (printDeviceInfo == null || templates == null || templates.size() <= 0) {
            delegate.onError("打印数据不能为空");
            return;
        }
        try {
            // Blocks the calling thread, polling every 100 ms, until the thread above sets connect
            // and the opener thread in Connect sets the stream.
            while (connect == null || connect.os == null) {
                Thread.sleep(100);
            }

            if (null != connect.os) {
                byte[] data;
                int con = printDeviceInfo.con;
                int speed = printDeviceInfo.speed;

                data = new byte[]{0x10, (byte) 0xd1, (byte) speed};
                byte[] config = new byte[]{0x10, (byte) 0xd2, (byte) con};

                connect.os.write(config, 0, config.length);
                connect.os.write(data, 0, data.length);
                PrintTemplate.writeBR(connect.os);
                for (PrintTemplate template : templates) {
                    template.print(connect.os);
                    Thread.sleep(50);
                }
                PrintTemplate.writeBRByte(connect.os);
                PrintTemplate.writeBRByte(connect.os);

                connect.os.flush();
            }
            Thread.sleep(550);

            delegate.onComplete();
        } catch (Exception e) {
            if (delegate != null) {
                delegate.onError(e.getMessage());
            }
        }
    }

    /**
     * Uses the level-100 settings, so this overload never reports the low-battery error.
     */
    public void print(List<PrintTemplate> templates, PrintDelegate delegate) {
        print(PrintDeviceInfo.createForLevel(), templates, delegate);
    }

    /**
     * Adding a receiver does not enable delivery; startScanner must be called with the returned
     * key.
     */
    public String registerScanReceiver(ScannerDelegate receiver) {
        String key = UUID.randomUUID().toString();
        scanReceiver.put(key, receiver);
        return key;
    }

    /**
     * synchronized covers only building the subscription; the hardware work runs on a new thread.
     * When canScan is false nothing is emitted and canScan is left unchanged.
     */
    protected synchronized void scan() {
        RxObservable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                if (canScan) {
                    if (scannerConnect == null) {
                        initScannerConnect(ApplicationLoader.applicationContext);
                    } else {
                        // Puts an existing connection back in the same pin state
                        // initScannerConnect leaves it in.
                        nativeSetGPIO(9, LEVEL_HIGH);
                        nativeSetGPIO(8, LEVEL_LOW);
                    }
                    canScan = false;
                    Arrays.fill(scanResponseData, (byte) 0);
                    flushUartBuffer();
                    // The stream is cleared before pin 8 goes high so only bytes produced by this
                    // trigger are read; pin 8 goes low again after the read.
                    nativeSetGPIO(8, LEVEL_HIGH);
                    int size = readScanner();
                    String value = "";
                    if (size > 0) {
                        // The text is decoded with the platform default charset; an empty string
                        // is emitted when no bytes arrived.
                        value = new String(scanResponseData, 0, size);
                    }
                    nativeSetGPIO(8, 0);
                    subscriber.onNext(value);
                }
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String value) {
                        // Reset before anything else so an empty or failed result still lets the
                        // next key press start a scan.
                        canScan = true;
                        scanData = value;
                        if (!TextUtils.isEmpty(scanData)) {
                            try {
                                if (radio != null) {
                                    // Stopping first restarts the sound when a previous scan's
                                    // sound is still playing.
                                    if (radio.isPlaying()) {
                                        radio.stop();
                                    }
                                    radio.play();
                                }
                            } catch (Exception ex) {
                                FileLog.e("OBMPos", ex.getMessage());
                            }
                            postScanReceiver(scanData);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        FileLog.e("OBMPos", throwable);
                        canScan = true;
                    }
                });
    }

    /**
     * Has no effect on a scanner instance; likewise stopPrintGPIO.
     */
    public void startPrintGPIO() {
        if (type == TYPE_PRINT) {
            nativeSetGPIO(88, 1);
        }
    }

    /**
     * Enables delivery for this key and sets pins 9 high and 8 low, the idle state scan() expects
     * before raising pin 8.
     */
    public synchronized void startScanner(String fd) {
        scanReceiverState.put(fd, true);
        nativeSetGPIO(9, 1);
        nativeSetGPIO(8, 0);
    }

    public void stopPrintGPIO() {
        if (type == TYPE_PRINT) {
            nativeSetGPIO(88, 0);
        }
    }

    /**
     * Removes the key from both maps so neither delivery nor its state remains.
     */
    public void unregisterScanReceiver(final String key) {
        if (!TextUtils.isEmpty(key)) {
            scanReceiverState.remove(key);
            scanReceiver.remove(key);
        }
    }

    /**
     * Holds the two values print() writes before any template: con goes in the 0xd2 command, speed
     * in the 0xd1 command.
     */
    public static class PrintDeviceInfo {
        public final int con;
        public final int speed;

        PrintDeviceInfo(int con, int speed) {
            this.con = con;
            this.speed = speed;
        }

        public static PrintDeviceInfo createForLevel() {
            return createForLevel(100);
        }

        /**
         * Above 30 gives (0, 0x04), 21 to 30 gives (1, 0x07), and 20 or less gives null, which
         * print() reports through onError. The no-argument overload passes 100, the level
         * OBMPrintController assumes until a battery broadcast arrives.
         */
        public static PrintDeviceInfo createForLevel(int level) {
            if (level > 30) {
                return new PrintDeviceInfo(0, 0x04);
            } else if (level > 20) {
                return new PrintDeviceInfo(1, 0x07);
            } else {
                return null;
            }
        }
    }

    public static interface ScannerDelegate {
        public void onScanData(String value);
    }

}
