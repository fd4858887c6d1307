/*
 * Text line with bold, alignment and font size settings; the setters return the line itself so
 * calls can be chained.
 */
package com.welritor.extend.pos.line;

public class TextLine extends Line {

    /**
     * Align codes that TextPrintTemplate maps to printer alignment; any other value becomes left
     * there.
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_RIGHT = 1;
    public static final int ALIGN_CENTER = 2;

    /**
     * Font sizes are passed unchanged as the printer item's size.
     */
    public static final int FONT_SIZE_HEADER = 12;
    public static final int FONT_SIZE_TITLE = 8;
    public static final int FONT_SIZE_CONTENT = 6;

    private boolean bold = false;
    /**
     * Stays 0 until setFontSize is called.
     */
    private int fontSize;
    private int align = ALIGN_LEFT;

    public TextLine(String value) {
        super(value);
    }

    public TextLine setBold() {
        this.bold = true;
        return this;
    }

    public TextLine setAlign(int align) {
        this.align = align;
        return this;
    }
    public TextLine setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public boolean isBold() {
        return bold;
    }

    public int getAlign() {
        return align;
    }

    public int getFontSize() {
        return fontSize;
    }

    public boolean isBr() {
        return false;
    }
}
