/*
 * Extends the input page source with the values a data select query needs and whether more than
 * one record may be picked.
 */
package com.welritor.erp.library.ui.input.erp.pages;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Source of a data select page: where to query, what to query, which other columns a pick fills
 * and the quote values sent along.
 */
public interface DataSelectPageModel extends InputPageModel {
    String getFacadeName();

    String getSourceCode();

    HashMap<String, String> getOtherParams();

    Bundle getQuoteBundle();

    boolean isMultiSelect();
}
