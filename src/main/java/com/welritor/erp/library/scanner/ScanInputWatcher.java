/*
 * Turns the text, hardware keys and keyboard actions of a scan input field into single scan
 * submissions, each posted through ScannerNotification as receiverScanData with the cleaned text.
 * afterTextChanged passes the field's whole text to onScanText, which may clear the submitted flag
 * and then hands the text to processInput. processInput submits when it sees a lone "\n" right
 * after a call with exactly "\r", or a longer text ending in "\n". An Enter key-down and the
 * Search, Next and Done editor actions also submit. While disabled, nothing is tracked or posted.
 */
package com.welritor.erp.library.scanner;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.welritor.extend.scanner.core.ScannerHelper;
import com.welritor.extend.scanner.core.ScannerNotification;

public class ScanInputWatcher implements TextWatcher, View.OnKeyListener, TextView.OnEditorActionListener {
    /**
     * Latest text given to processInput; takeScanText consumes it, and it is null again after each
     * submit.
     */
    private String pendingText;
    /**
     * Set by a submit; it stops a second post, such as an Enter key after a text-triggered submit,
     * until onScanText clears it.
     */
    private boolean submitted = false;
    /**
     * Last result of processInput; false makes the next call reset all input state first.
     */
    private boolean handled = false;
    /**
     * True only while the previous call saw exactly "\r", so that a following "\n" completes a CR
     * LF pair.
     */
    private boolean pendingEnter = false;

    private boolean enabled = true;

    /**
     * Returns false when it submitted and true otherwise. Example: "ABC123\n" has length 7 and
     * ends with "\n", so it submits; a bare "\n" submits only if pendingEnter was set by the call
     * before.
     */
    private boolean processInput(boolean reset, String text) {
        if (reset) {
            pendingText = null;
            pendingEnter = false;
            submitted = false;
        }
        pendingText = text;
        if (TextUtils.equals(text, "\r")) {
            pendingEnter = true;
        } else if (TextUtils.equals(text, "\n")) {
            if (pendingEnter) {
                submitScan();
                return false;
            } else {
                pendingEnter = false;
            }
        } else {
            // The length check keeps a bare "\n" out of this branch, so only the CR LF rule above
            // can submit it.
            if (text.length() > 1 && text.endsWith("\n")) {
                submitScan();
                return false;
            }
            pendingEnter = false;
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Null or empty pending text is cleaned as "", and an empty cleaned result is returned as "",
     * so the posted value is never null.
     */
    private String takeScanText() {
        if (TextUtils.isEmpty(pendingText)) {
            pendingText = "";
        }
        String rawText = ScannerHelper.clearOtherChat(pendingText);
        String scanText = TextUtils.isEmpty(rawText) ? "" : rawText;
        pendingText = null;
        return scanText;
    }

    public void submitScan() {
        if (!enabled) return;
        if (submitted) {
            return;
        }
        // The next onScanText then resets the tracked input instead of continuing the old
        // sequence.
        handled = false;
        String scandata = takeScanText();
        ScannerNotification.getInstance().postNotificationName(ScannerNotification.receiverScanData, scandata);
        submitted = true;
        pendingText = null;
    }

    public void onScanText(String text) {
        if (!enabled) return;

        // submitScan nulls pendingText, so the first text change after any submit always clears
        // the flag.
        if (submitted) {
            if (TextUtils.isEmpty(pendingText)) {
                submitted = false;
            } else if (!TextUtils.equals(pendingText, text)) {
                submitted = false;
            }
        }
        boolean reset = !handled;
        handled = processInput(reset, text);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void afterTextChanged(Editable s) {
        onScanText(s.toString());
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
            // Both key-down and key-up of Enter are consumed so the field does not act on them,
            // but only key-down submits, giving one post per press.
            case KeyEvent.KEYCODE_ENTER: {
                consumed = true;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitScan();
                }
            }
            break;
            case KeyEvent.KEYCODE_TAB:
                // swallow tab so focus does not move away from the scan field
                consumed = true;
                break;
        }
        return consumed;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean consumed = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
            case EditorInfo.IME_ACTION_NEXT:
            // These three keyboard actions are all treated like Enter.
            case EditorInfo.IME_ACTION_DONE: {
                submitScan();
                consumed = true;
            }
            break;
        }
        return consumed;
    }
}
