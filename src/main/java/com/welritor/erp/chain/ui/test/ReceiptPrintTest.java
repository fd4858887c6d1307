/*
 * Builds a fixed receipt and prints it through the shared PosIOManager instance. buildReceiptLines
 * produces the ordered list of text lines with break lines between them, followed by a barcode.
 * printReceipt passes that list to printForOBM along with a callback delegate, and print is the
 * public entry point that runs both steps.
 */
package com.welritor.erp.chain.ui.test;

import android.content.Context;

import com.welritor.extend.pos.PosIOManager;
import com.welritor.extend.pos.PrintDelegate;
import com.welritor.extend.pos.line.BarcodeLine;
import com.welritor.extend.pos.line.BrLine;
import com.welritor.extend.pos.line.Line;
import com.welritor.extend.pos.line.TextLine;

import java.util.ArrayList;
import java.util.List;

public class ReceiptPrintTest extends BaseReceiptTest {


    /**
     * List order is print order. Each content line is followed by a BrLine, and the list also
     * starts with one, so the receipt opens with a break and ends with one after the barcode.
     */
    private List<Line> buildReceiptLines() {
        List<Line> lines = new ArrayList<>();
        lines.add(new BrLine());
        TextLine textLine;
        textLine = new TextLine("欢迎使用星河营业小助手").setFontSize(12).setAlign(2).setBold();
        lines.add(textLine);
        lines.add(new BrLine());
        textLine = new TextLine("您的购物序号:1109").setFontSize(8);
        lines.add(textLine);
        lines.add(new BrLine());
        textLine = new TextLine("此购物序号，在结账时提供给药店营业员进行结算使用").setFontSize(6);
        lines.add(textLine);
        lines.add(new BrLine());

        // The barcode encodes the same digits, 1109, that the shopping-sequence text line above
        // shows.
        BarcodeLine barcodeLine = new BarcodeLine("1109");
        lines.add(barcodeLine);
        lines.add(new BrLine());
        return lines;
    }

    private void printReceipt(Context context) {
        List<Line> lines = buildReceiptLines();
        PrintDelegate printDelegate = new PrintDelegate() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onProgress() {
            }
        };
        PosIOManager.getInstance().printForOBM(context, lines, printDelegate);
    }

    public void print(Context context) {
        printReceipt(context);
    }
}
