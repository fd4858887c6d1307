/*
 * Base class whose hooks do nothing or return defaults (empty header name, next button shown, back
 * button hidden), so each step overrides only what it needs.
 */
package com.welritor.android.ui.Components;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * One step of a step-by-step screen (login, wizards). The host shows one step at a time, asks it
 * for its title and buttons, and forwards next/back presses and state saving to it.
 */
public class SlideView extends LinearLayout {

    public SlideView(Context context) {
        super(context);
    }

    public String getHeaderName() {
        return "";
    }

    public void setParams(Bundle params) {
    }

    public void onNextPressed() {
    }

    public void onBackPressed() {
    }

    public void onShow() {
    }

    public void onDestroyActivity() {
    }

    public boolean needBackButton() {
        return false;
    }

    public boolean needNextButton() {
        // Defaults to true, so a step with no next button must override this.
        return true;
    }

    public void saveStateParams(Bundle bundle) {
    }

    public void restoreStateParams(Bundle bundle) {
    }
}
