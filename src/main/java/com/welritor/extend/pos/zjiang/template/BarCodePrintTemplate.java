/*
 * Sends one barcode: it centres the output, applies barcode settings, then issues the CODE128
 * command with the code's bytes and ends the line.
 */
package com.welritor.extend.pos.zjiang.template;

import com.zj.wfsdk.WifiCommunication;

/**
 * A centred CODE128 barcode (GS k 73, code set B) with its digits printed below it.
 */
public class BarCodePrintTemplate extends PrintTemplate {

    private final String barcode;

    public BarCodePrintTemplate(String barcode) {
        this.barcode = barcode;
    }

    @Override
    public void print(WifiCommunication printer) {
        // getBytes uses the platform default charset, so the code should be plain digits or ASCII.
        byte[] data = barcode.getBytes();
        printer.sndByte(align(2));
        printer.sndByte(new byte[]{0x1D, 0x48, 2, 0x1D, 0x68, 80, 0x1D, 0x77, 2});
        // The length byte counts the two code-set bytes sent ahead of the data: "123456" is 6
        // bytes, so 8 is sent.
        printer.sndByte(new byte[]{0x1D, 0x6B, 73, (byte) (data.length + 2), 0x7B, 0x42});
        printer.sndByte(data);
        printer.sndByte(LF);
    }
}
