/*
 * Reuses GroupListView under a section-oriented name, for inflation from layout XML.
 */
package com.welritor.erp.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List with pinned section headers, for adapters that group rows into sections.
 */
public class SectionListView extends GroupListView {

    /**
     * Adds nothing to GroupSectionAdapter, so any section adapter follows the same header-type
     * rules.
     */
    public interface SectionAdapter extends GroupSectionAdapter {
    }

    /**
     * Only the AttributeSet constructor exists, so this view is meant to be inflated from XML.
     */
    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
