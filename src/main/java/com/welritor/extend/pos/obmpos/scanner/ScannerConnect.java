/*
 * Opens the scanner's serial device when it is constructed and publishes its input stream through
 * a static field until stop closes the port.
 */
package com.welritor.extend.pos.obmpos.scanner;

import com.welritor.android.log.FileLog;
import com.welritor.extend.pos.obmpos.SerialPort;

import java.io.File;
import java.io.InputStream;

/**
 * The terminal's built-in scanner on its serial port; inputStream stays null when the port can't
 * be opened.
 */
public class ScannerConnect {

    private static final String DEVICE = "/dev/ttyHSL0";

    /**
     * Static, so the field is shared by every instance: the last successful constructor sets it,
     * and stop clears it for all.
     */
    public static InputStream inputStream;
    private SerialPort serialPort;

    public ScannerConnect() {
        try {
            serialPort = new SerialPort(new File(DEVICE), 9600, 8, "None", 1, "None");
            inputStream = serialPort.getInputStream();
        } catch (Exception e) {
            FileLog.e("ScannerConnect", e);
        }
    }

    public void stop() {
        // The shared stream is cleared before the port is closed.
        inputStream = null;
        if (serialPort != null) {
            try {
                serialPort.close();
            } catch (Exception e) {
                FileLog.e("ScannerConnect", e);
            }
        }
    }
}
