/*
 * Text line whose isBr flag makes text templates print a blank row.
 */
package com.welritor.extend.pos.line;

public class BrLine extends TextLine {
    public BrLine() {
        super("\r");
    }

    @Override
    public boolean isBr() {
        return true;
    }
}
