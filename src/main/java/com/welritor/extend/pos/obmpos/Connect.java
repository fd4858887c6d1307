/*
 * Opens a serial device on a background thread, exposes its streams through the public is and os
 * fields, and writes a fixed five-byte sequence once the port is up. The constructor returns
 * before the port is open, so is and os stay null until that thread assigns them; OBMPos.print
 * polls os before writing. stop() closes the port and then both streams.
 */
package com.welritor.extend.pos.obmpos;

import com.welritor.android.log.FileLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Connect {

    public InputStream is;
    public OutputStream os;
    private SerialPort comSerialport;

    public Connect() {
        openPort();
    }

    private void openPort() {
        new Thread() {
            public void run() {
                try {
                    comSerialport = new SerialPort(new File("/dev/ttyHSL1"), 115200, 8, "None", 1, "None");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                is = comSerialport.getInputStream();
                os = comSerialport.getOutputStream();
                byte[] buff = new byte[]{(byte) 0x1B, (byte) 0x40, (byte) 0x1B, (byte) 0x52, 0x00};
                try {
                    // A failed write is only printed; is and os stay assigned, so callers still
                    // see an open port.
                    os.write(buff, 0, buff.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    public void stop() {
        try {
            comSerialport.close();
            is.close();
            os.close();
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

}
