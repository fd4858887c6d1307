/*
 * A shared LinkMovementMethod that keeps the platform's link handling, logs any exception it
 * throws and clears the selection when a gesture ends.
 */
package com.welritor.android.ui.Components;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welritor.android.log.FileLog;

/**
 * Link clicks for text views. A link that fails to open (no app for the URL) is logged instead
 * of crashing, and the link highlight is dropped when the touch ends.
 */
public class URLLinkMovementMethod extends LinkMovementMethod {

    /**
     * Created on the first getInstance call and then shared by every text view that uses it;
     * creation is not synchronized.
     */
    private static URLLinkMovementMethod instance;

    public static URLLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new URLLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            boolean result = super.onTouchEvent(widget, buffer, event);
            // LinkMovementMethod selects a link while it is pressed, so removing the selection on
            // up or cancel ends that highlight.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Selection.removeSelection(buffer);
            }
            return result;
        } catch (Exception e) {
            FileLog.e("tmessages", e);
        }
        return false;
    }
}
