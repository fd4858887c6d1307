/*
 * Collects print templates in the order lines are added. Barcode lines become CodePrintTemplate
 * items, and each text line gets its own single-line TextPrintTemplate.
 */
package com.welritor.extend.pos.obmpos.template;

import com.welritor.extend.pos.TemplateFactory;
import com.welritor.extend.pos.line.BarcodeLine;
import com.welritor.extend.pos.line.TextLine;

import java.util.ArrayList;
import java.util.List;

public class OBMTemplateFactory extends TemplateFactory {

    private final List<PrintTemplate> printTemplates = new ArrayList<>();

    public void addBarcodeLine(BarcodeLine barcodeLine) {
        printTemplates.add(new CodePrintTemplate(barcodeLine));
    }

    public void addTextLine(TextLine textLine) {
        printTemplates.add(new TextPrintTemplate().newLine(textLine));
    }

    @Override
    public List<PrintTemplate> create() {
        // Returns the live list itself, so templates added after this call also appear in it.
        return printTemplates;
    }

}
