package com.welritor.extend.pos.obmpos.template;

import android.text.TextUtils;

import com.welritor.extend.pos.line.BarcodeLine;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends the barcode as printer command bytes rather than as an image. A null or empty value prints
 * only the two line breaks.
 */
public class CodePrintTemplate extends PrintTemplate {

    private final String barcode;

    public CodePrintTemplate(BarcodeLine line) {
        this.barcode = line.value;
    }

    @Override
    public int getPrintType() {
        return 2;
    }

    @Override
    public void print(OutputStream outputStream) throws IOException {
        writeBR(outputStream);
        if (!TextUtils.isEmpty(barcode)) {
            sendCode(outputStream, barcode);
        }
        writeBR(outputStream);
    }


    public void sendCode(OutputStream os, String code) {
        try {
            byte[] CODE128 = {0x1D, 0x6B, 73};
            // Uses the platform default charset, unlike getBytes("gbk") in PrintTemplate.
            byte[] bytes = code.getBytes();
            byte[] A = {0x7B, 0x42};
            byte[] HRI = {0x1D, 0x68, 80};
            byte[] weith = {0x1d, 0x77, 0x02};

            os.write(HRI, 0, HRI.length);
            os.write(weith, 0, weith.length);
            os.write(CODE128, 0, CODE128.length);
            // The count is the data bytes plus the two bytes of A. For example, "123" gives
            // 3 + 2 = 5. write(int) keeps only the low 8 bits, so the count wraps once the sum
            // passes 255.
            os.write(bytes.length + A.length);
            os.write(A);
            os.write(bytes);
            os.write(0x0A);
            os.flush();

        } catch (Exception e) {
            // Failures are only logged, and print() still writes the trailing break.
            e.printStackTrace();
        }
    }
}
