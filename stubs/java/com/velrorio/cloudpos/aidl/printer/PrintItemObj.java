// Stand-in for the POS terminal AIDL device service (not served): one printed line: text, font size, bold, alignment.
package com.velrorio.cloudpos.aidl.printer;

public class PrintItemObj {
    public enum ALIGN {LEFT, CENTER, RIGHT}

    public final String text;
    public final int fontSize;
    public final boolean bold;
    public final ALIGN align;

    public PrintItemObj(String text) {
        this(text, 8, false, ALIGN.LEFT);
    }

    public PrintItemObj(String text, int fontSize, boolean bold, ALIGN align) {
        this.text = text;
        this.fontSize = fontSize;
        this.bold = bold;
        this.align = align;
    }

    @Override
    public String toString() {
        return text;
    }
}
