/*
 * Data-select page contract joining the input and data-select models with a facade name, source
 * code, extra parameters, quote bundle and multi-select flag.
 */
package com.welritor.erp.library.ui.input.erp.pages;

import android.os.Bundle;

import java.util.HashMap;

public interface DataSelectPage2 extends InputPage2, DataSelectPageModel {
    String getFacadeName();

    String getSourceCode();

    HashMap<String, String> getOtherParams();

    Bundle getQuoteBundle();

    boolean isMultiSelect();

}
