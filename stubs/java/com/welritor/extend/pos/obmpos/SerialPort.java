// Stand-in for the OBM POS terminal's serial-port library (native code on the device, not served): opens no device
// file; the bytes written to a port are kept per device path and readable through received(path) (the printer is
// /dev/ttyHSL1), and a port sends nothing back. The terminal's GPIO pins (OBMPos.nativeSetGPIO, native) are answered
// under the host by src/test/resources/robolectric.properties, which instruments this package: each call returns 0.
package com.welritor.extend.pos.obmpos;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SerialPort {
    private static final Map<String, ByteArrayOutputStream> RECEIVED = new HashMap<>();

    private final InputStream inputStream = new ByteArrayInputStream(new byte[0]);
    private final OutputStream outputStream;

    public SerialPort(File device, int baudrate, int dataBits, String parity, int stopBits, String flowControl) {
        outputStream = received(device.getPath());
    }

    /** What the device on this path has been sent so far. */
    public static synchronized ByteArrayOutputStream received(String path) {
        ByteArrayOutputStream port = RECEIVED.get(path);
        if (port == null) {
            port = new ByteArrayOutputStream();
            RECEIVED.put(path, port);
        }
        return port;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
    }
}
