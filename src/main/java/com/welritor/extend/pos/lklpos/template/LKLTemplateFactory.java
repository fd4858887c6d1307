/*
 * Turns a sequence of lines into print templates in order, grouping each run of consecutive text
 * lines into one text template and giving each barcode its own template.
 */
package com.welritor.extend.pos.lklpos.template;

import com.welritor.extend.pos.line.BarcodeLine;
import com.welritor.extend.pos.line.TextLine;

import java.util.ArrayList;
import java.util.List;

public class LKLTemplateFactory {
    private final List<IPrintTemplate> templates = new ArrayList<>();

    private IPrintTemplate lastTemplate() {
        int count = templates.size();
        return count <= 0 ? null : templates.get(count - 1);
    }

    public void addBarcodeLine(BarcodeLine barcodeLine) {
        templates.add(new BarCodePrintTemplate(barcodeLine.value));
    }

    public void addTextLine(TextLine textLine) {
        IPrintTemplate lastTemplate = lastTemplate();
        // Example: text, text, barcode, text yields a text template with two items, then the
        // barcode template, then a one-item text template.
        if (lastTemplate == null || lastTemplate.getPrintType() == 1) {
            //如果之前没有打印
            //如果当前模板为条形码
            lastTemplate = new TextPrintTemplate();
            templates.add(((TextPrintTemplate)lastTemplate).newLine(textLine));
        } else if (lastTemplate.getPrintType() == 0) {
            ((TextPrintTemplate)lastTemplate).newLine(textLine);
        }
    }

    public List<IPrintTemplate> create() {
        // Returns the internal list itself, so later add calls change it.
        return templates;
    }
}
