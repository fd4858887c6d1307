/*
 * Integer codes for a template entry's kind: text, barcode or QR code.
 */
package com.welritor.extend.pos;

public class PrintTemplateType {
    public static final int TYPE_TEXT = 0;//文字
    public static final int TYPE_BARCODE = 1;//条码
    public static final int TYPE_CODE = 2;//二维码
}
