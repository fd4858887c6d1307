/*
 * Base for printable items: each subclass reports a type number and writes its own bytes to a
 * stream, using the shared helpers here for GBK text, line spacing, ESC a alignment commands and
 * line breaks.
 */
package com.welritor.extend.pos.obmpos.template;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public abstract class PrintTemplate {

    private static final byte BR = 0x0A;
    public static final byte[] CMD_ALIGN_LEFT = {0x1B, 0x61, 0};
    public static final byte[] CMD_ALIGN_CENTER = {0x1B, 0x61, 1};
    public static final byte[] CMD_ALIGN_RIGHT = {0x1B, 0x61, 2};

    public static byte[] getBytes(String info) throws UnsupportedEncodingException {
        // Null text becomes an empty string, so it writes nothing instead of throwing.
        String txt = info == null ? "" : info;
        return txt.getBytes("gbk");
    }

    public static void setLineSpace(OutputStream output) throws IOException {
        byte[] setLineSpace = new byte[]{0x1B, 0X33, 12};
        output.write(setLineSpace);
    }

    public static void writeBR(OutputStream outputStream) throws IOException {
        // Writes a carriage return; writeBRByte writes the line-feed byte 0x0A instead.
        outputStream.write(PrintTemplate.getBytes("\r"), 0, PrintTemplate.getBytes("\r").length);
    }

    public static void writeBRByte(OutputStream outputStream) throws IOException {
        outputStream.write(BR);
    }

    public abstract int getPrintType();

    public abstract void print(OutputStream outputStream) throws IOException;
}
