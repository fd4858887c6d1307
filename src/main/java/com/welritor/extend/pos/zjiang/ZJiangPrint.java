/*
 * Drives a printer over WiFi through the zj WifiCommunication SDK, which is given this handler;
 * handleMessage acts on message codes 0, 1, 2, 4 and 6. connect opens a socket on port 9100 and
 * marks state 1. handleMessage starts a polling ReceiverThread on code 0 and resets the state on
 * codes 2 and 4. It passes each outcome to the optional PrintDelegate. print turns lines into
 * templates via ZJiangTemplateFactory and writes them in order.
 */
package com.welritor.extend.pos.zjiang;

import android.os.Handler;
import android.os.Message;

import com.welritor.extend.pos.line.Line;
import com.welritor.extend.pos.zjiang.template.PrintTemplate;
import com.welritor.extend.pos.zjiang.template.ZJiangTemplateFactory;
import com.zj.wfsdk.WifiCommunication;

import java.util.List;

public class ZJiangPrint extends Handler {

    private WifiCommunication wifiCommunication = null;
    /**
     * 0 means idle. 1 is set as soon as connect starts and again on message 0, so isConnected is
     * also true while an attempt is still pending.
     */
    private int connectState = 0;
    private ReceiverThread receiverThread = null;
    private PrintDelegate printDelegate;

    public ZJiangPrint() {
        wifiCommunication = new WifiCommunication(this);
    }

    public void close() {
        wifiCommunication.close();
        connectState = 0;
    }

    /**
     * In state 1 this goes through restConnect, which closes, resets to 0 and connects again, yet
     * this method still returns false in that case.
     */
    public boolean connect(String ipAddress, PrintDelegate delegate) {
        boolean state = false;
        if (connectState == 0) {
            this.printDelegate = delegate;
            connectState = 1;
            wifiCommunication.initSocket(ipAddress, 9100);
            state = true;
        } else {
            restConnect(ipAddress, delegate);
        }
        return state;
    }

    public void destroy() {
        close();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                connectState = 1;
                /*调用接收线程*/
                receiverThread = new ReceiverThread();
                receiverThread.start();

                if (printDelegate != null) {
                    printDelegate.onConnectPrinterSuccess();
                }
                break;
            case 1:
                receiverThread.interrupt();
                if (printDelegate != null) {
                    printDelegate.onDisconnectPrinterSuccess();
                }
                break;
            case 2:
                connectState = 0;
                if (printDelegate != null) {
                    printDelegate.onConnectPrinterError("无法连接到打印机");
                }
                break;
            case 4:
                connectState = 0;
                receiverThread.interrupt();
                if (printDelegate != null) {
                    printDelegate.onFailForSendData("发送数据异常");
                }
                break;
            case 6:
                // message.obj holds the int posted by ReceiverThread; its string form is parsed
                // back and narrowed to a byte.
                byte data = (byte) Integer.parseInt(message.obj.toString());
                // bit 6 of the status byte reported by the printer
                int statePrinter = data >> 6 & 0x01;

                // For example, a status of 0x40 gives 1 and calls onNoFindPinter, while 0x20 gives
                // 0 and does nothing.
                if (statePrinter == 1) {
                    if (printDelegate != null) {
                        printDelegate.onNoFindPinter();
                    }
                }
                break;
            default:
                break;
        }
    }

    public boolean isConnected() {
        return connectState == 1;
    }

    public void print(List<Line> itemLines) {
        ZJiangTemplateFactory

                factory = new ZJiangTemplateFactory();
        factory.addAll(itemLines);
        List<PrintTemplate> templateList = factory.create();
        // Templates are written in list order straight to wifiCommunication, whatever connectState
        // holds.
        for (PrintTemplate ojBaseTemplate : templateList) {
            ojBaseTemplate.print(wifiCommunication);
        }
    }

    /**
     * Closes first, so it also drops a working link; the fresh connect then sees state 0 and
     * returns true.
     */
    public boolean restConnect(String ipAddress, PrintDelegate delegate) {
        close();
        boolean state = false;
        if (connect(ipAddress, delegate)) {
            state = true;
        }
        return state;
    }


    /*打印机接收线程*/
    class ReceiverThread extends Thread {

        @Override
        public void run() {
            try {
                while (true) {
                    // Any value other than -1 is posted to the handler as message 6; the loop
                    // polls every 20 ms.
                    int n_err_state = wifiCommunication.revByte();
                    if (n_err_state != -1) {

                        Message message = obtainMessage(6);
                        message.obj = n_err_state;
                        sendMessage(message);
                    }
                    sleep(20);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every callback does nothing by default, so callers override only the events they need;
     * handleMessage invokes them.
     */
    public static abstract class PrintDelegate {
        public void onFailForSendData(String message) {

        }

        public void onNoFindPinter() {

        }

        public void onConnectPrinterError(String message) {

        }

        public void onConnectPrinterSuccess() {

        }

        public void onDisconnectPrinterSuccess() {

        }
    }
}
