/*
 * Base for receipt pieces, with the helpers they share for alignment and line feeds.
 */
package com.welritor.extend.pos.zjiang.template;

import com.zj.wfsdk.WifiCommunication;

/**
 * One piece of a receipt, sent to the WiFi printer as ESC/POS commands (text in GBK).
 */
public abstract class PrintTemplate {

    static final byte[] LF = {0x0A};

    static byte[] align(int textLineAlign) {
        // ESC a n: 0 left, 1 centre, 2 right
        int n = textLineAlign == 2 ? 1 : textLineAlign == 1 ? 2 : 0;
        return new byte[]{0x1B, 0x61, (byte) n};
    }

    public abstract void print(WifiCommunication printer);
}
