package com.welritor.extend.pos.obmpos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial port opened through its device file; speed, frame and flow control are set with stty.
 * Throws when the device can't be read and written or can't be set up.
 */
public class SerialPort {

    private final FileInputStream inputStream;
    private final FileOutputStream outputStream;

    public SerialPort(File device, int baudrate, int dataBits, String parity, int stopBits, String flowControl)
            throws IOException, InterruptedException {
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("cannot open " + device);
        }
        String frame = "even".equalsIgnoreCase(parity) ? "parenb -parodd"
                : "odd".equalsIgnoreCase(parity) ? "parenb parodd" : "-parenb";
        String flow = "RTS/CTS".equalsIgnoreCase(flowControl) ? "crtscts -ixon -ixoff"
                : "XON/XOFF".equalsIgnoreCase(flowControl) ? "-crtscts ixon ixoff" : "-crtscts -ixon -ixoff";
        String command = "stty -F " + device.getAbsolutePath() + " " + baudrate + " cs" + dataBits + " " + frame
                + (stopBits == 2 ? " cstopb " : " -cstopb ") + flow + " raw -echo";
        if (Runtime.getRuntime().exec(command).waitFor() != 0) {
            throw new IOException("cannot set up " + device);
        }
        inputStream = new FileInputStream(device);
        outputStream = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() throws IOException {
        inputStream.close();
        outputStream.close();
    }
}
