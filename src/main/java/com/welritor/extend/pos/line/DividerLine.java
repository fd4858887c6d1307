/*
 * Builds a centred, content-size text line of spaced dashes that serves as a divider.
 */
package com.welritor.extend.pos.line;

public class DividerLine extends TextLine {

    DividerLine(String value) {
        super(value);
    }

    public static DividerLine create() {
        String value = createDividerText();
        DividerLine line = new DividerLine(value);
        line.setAlign(TextLine.ALIGN_CENTER);
        line.setFontSize(TextLine.FONT_SIZE_CONTENT);
        return line;
    }

    /**
     * Fifteen dashes joined by single spaces, with a space only before each dash after the first,
     * giving 15 + 14 = 29 characters.
     */
    public static String createDividerText() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            if (i != 0) {
                s.append(" ");
            }
            s.append("-");
        }
        return s.toString();
    }
}
