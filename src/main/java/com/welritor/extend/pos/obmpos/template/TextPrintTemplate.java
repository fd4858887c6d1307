/*
 * Holds text lines and prints them in the order they were added: it sets the line spacing once,
 * then for each line sends an alignment command, the GBK bytes of its value and a carriage return.
 */
package com.welritor.extend.pos.obmpos.template;

import com.welritor.extend.pos.line.TextLine;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TextPrintTemplate extends PrintTemplate {

    private final List<TextLine> printItems = new ArrayList<>();


    private void changeTextAlign(OutputStream outputStream, int align) throws IOException {
        // Any align value other than center or right, including unknown ones, falls back to left
        // alignment.
        if (align == TextLine.ALIGN_CENTER) {
            outputStream.write(CMD_ALIGN_CENTER);
        } else if (align == TextLine.ALIGN_RIGHT) {
            outputStream.write(CMD_ALIGN_RIGHT);
        } else {
            outputStream.write(CMD_ALIGN_LEFT);
        }
    }

    public void addPrintItem(TextLine item) {
        printItems.add(item);
    }

    @Override
    public int getPrintType() {
        return 0;
    }

    public TextPrintTemplate newLine() {
        addPrintItem(new TextLine("\r"));
        return this;
    }

    /**
     * Returns this so calls can be chained, as OBMTemplateFactory does when it creates and fills a
     * template in one expression.
     */
    public TextPrintTemplate newLine(TextLine line) {
        addPrintItem(line);
        return this;
    }

    @Override
    public void print(OutputStream outputStream) throws IOException {
        setLineSpace(outputStream);
        for (TextLine textLine : printItems) {
            changeTextAlign(outputStream, textLine.getAlign());
            outputStream.write(getBytes(textLine.value), 0, getBytes(textLine.value).length);
            writeBR(outputStream);
        }
    }
}
