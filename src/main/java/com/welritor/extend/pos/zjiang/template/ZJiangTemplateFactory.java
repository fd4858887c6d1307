/*
 * Turns receipt lines into printer templates, in line order, and gives them out through create.
 */
package com.welritor.extend.pos.zjiang.template;

import android.text.TextUtils;

import com.welritor.extend.pos.TemplateFactory;
import com.welritor.extend.pos.line.BarcodeLine;
import com.welritor.extend.pos.line.Line;
import com.welritor.extend.pos.line.TextLine;

import java.util.ArrayList;
import java.util.List;

/**
 * One template per line, in line order; barcodes without a value are skipped.
 */
public class ZJiangTemplateFactory extends TemplateFactory {

    /**
     * The list accumulates across addAll calls and is never cleared here.
     */
    private final List<PrintTemplate> templates = new ArrayList<>();

    public void addAll(List<Line> lines) {
        for (Line line : lines) {
            if (line instanceof TextLine) {
                templates.add(new TextPrintTemplate((TextLine) line));
            } else if (line instanceof BarcodeLine && !TextUtils.isEmpty(line.value)) {
                templates.add(new BarCodePrintTemplate(line.value));
            }
        }
    }

    @Override
    public List<PrintTemplate> create() {
        // The same live list is returned each time, not a copy, so a later addAll also changes
        // lists returned earlier.
        return templates;
    }
}
