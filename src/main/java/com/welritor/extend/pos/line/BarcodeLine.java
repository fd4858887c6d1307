/*
 * Line holding the raw value to print as a barcode.
 */
package com.welritor.extend.pos.line;

public class BarcodeLine extends Line {

    public BarcodeLine(String value) {
        super(value);
    }
}
