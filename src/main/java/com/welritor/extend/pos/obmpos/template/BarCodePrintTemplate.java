/*
 * Builds a barcode print item: the constructor renders the line's value into a bitmap once, and
 * print writes a carriage return, then the bitmap through PicFromPrintUtils, or a row of asterisks
 * when no bitmap was produced, then another carriage return.
 */
package com.welritor.extend.pos.obmpos.template;

import android.graphics.Bitmap;

import com.welritor.extend.pos.line.BarcodeLine;
import com.welritor.extend.pos.obmpos.PicFromPrintUtils;

import java.io.IOException;
import java.io.OutputStream;

public class BarCodePrintTemplate extends PrintTemplate {

    private final String barcode;
    private final Bitmap bitmap;

    public BarCodePrintTemplate(BarcodeLine line) {
        this.barcode = line.value;
        this.bitmap = createBarCode(line.value);
    }

    public static Bitmap createBarCode(String barcode) {
        Bitmap bitmap = null;
        // Any exception from creating or compressing the code leaves the result null, and print
        // then writes asterisks instead.
        try {
            bitmap = PicFromPrintUtils.CreateOneDCode(barcode);
            bitmap = PicFromPrintUtils.compressonePic(bitmap);
        } catch (Exception e) {
        }
        return bitmap;
    }

    @Override
    public int getPrintType() {
        return 1;
    }

    @Override
    public void print(OutputStream outputStream) throws IOException {
        writeBR(outputStream);
        if (bitmap != null) {
            PicFromPrintUtils.writeBit(bitmap, outputStream);
        } else {
            outputStream.write(getBytes("*********"), 0, getBytes("*********").length);
        }
        writeBR(outputStream);
    }
}
