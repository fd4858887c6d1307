/*
 * Holds a context fixed at construction and a settable name and display title for one step;
 * subclasses add the behaviour.
 */
package com.welritor.erp.library.ui.input;

import android.content.Context;

public abstract class StepItem {
    private final Context context;
    private String name;
    private CharSequence title;


    public StepItem(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public CharSequence getTitle() {
        return title;
    }
}
