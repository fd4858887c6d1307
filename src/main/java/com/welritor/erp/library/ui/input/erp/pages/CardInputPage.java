/*
 * Contract for a card input page: besides the PageSource members it exposes editability, a
 * required flag, a hint, a generic value, its SearchKeyGroup config, and an init call taking
 * context, facade name, filter, key, column, extra parameters and a ValueSelectListener.
 */
package com.welritor.erp.library.ui.input.erp.pages;

import android.content.Context;

import com.welritor.erp.library.ui.input.erp.SearchKeyGroup;
import com.welritor.erp.library.ui.input.erp.ValueSelectListener;

import java.util.HashMap;

public interface CardInputPage extends PageSource {
    boolean isEditable();

    SearchKeyGroup getConfig();

    <E> E getValue();

    boolean isRequired();

    CharSequence getHint();

    void init(Context context, String facadeName, String filter, String key, String column, HashMap<String, String> otherParams, ValueSelectListener valueSelectListener);
}
