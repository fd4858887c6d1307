// Stand-in for the zj WiFi receipt printer SDK (not served): opens no socket; "connecting" reports success
// (message 0) to the handler and every byte sent is kept, readable through sentBytes().
package com.zj.wfsdk;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class WifiCommunication {
    public static final int WFPRINTER_CONNECTED = 0;
    public static final int WFPRINTER_DISCONNECTED = 1;
    private static final ByteArrayOutputStream SENT = new ByteArrayOutputStream();
    private final Handler handler;
    private boolean connected;

    public WifiCommunication(Handler handler) {
        this.handler = handler;
    }

    public static synchronized byte[] sentBytes() {
        return SENT.toByteArray();
    }

    public void initSocket(String address, int port) {
        connected = true;
        handler.sendEmptyMessage(WFPRINTER_CONNECTED);
    }

    public void close() {
        if (connected) {
            connected = false;
            handler.sendEmptyMessage(WFPRINTER_DISCONNECTED);
        }
    }

    public void sndByte(byte[] data) {
        synchronized (WifiCommunication.class) {
            SENT.write(data, 0, data.length);
        }
    }

    public void sendMsg(String msg, String charset) {
        try {
            sndByte(msg.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(charset, e);
        }
    }

    /** The printer's status byte; -1 while it has sent none. */
    public int revByte() {
        return -1;
    }
}
