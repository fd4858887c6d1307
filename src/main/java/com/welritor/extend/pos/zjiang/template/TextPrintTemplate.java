/*
 * Prints one TextLine by setting alignment, emphasis and size, then writing the text, with a feed
 * at the end in every case.
 */
package com.welritor.extend.pos.zjiang.template;

import com.welritor.extend.pos.line.TextLine;
import com.zj.wfsdk.WifiCommunication;

/**
 * One text line: alignment, bold (ESC E) and size (GS !: the header size prints double), then the
 * text and a line feed. A break line sends the line feed only.
 */
public class TextPrintTemplate extends PrintTemplate {

    private final TextLine line;

    public TextPrintTemplate(TextLine line) {
        this.line = line;
    }

    @Override
    public void print(WifiCommunication printer) {
        if (!line.isBr()) {
            printer.sndByte(align(line.getAlign()));
            // Bold is sent on every line, off included, so a previous bold line doesn't carry its
            // style over.
            printer.sndByte(new byte[]{0x1B, 0x45, (byte) (line.isBold() ? 1 : 0)});
            // Smaller sizes send 0, which resets the double size a previous header line left on
            // the printer.
            printer.sndByte(new byte[]{0x1D, 0x21, (byte) (line.getFontSize() >= TextLine.FONT_SIZE_HEADER ? 0x11 : 0)});
            // The text is encoded as GBK, so the printer must be set to that code page.
            printer.sendMsg(line.value, "GBK");
        }
        printer.sndByte(LF);
    }
}
