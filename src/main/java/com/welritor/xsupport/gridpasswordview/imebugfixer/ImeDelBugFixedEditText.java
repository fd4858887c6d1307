/*
 * An EditText that turns IME backspaces into a callback. onCreateInputConnection wraps the default
 * input connection. A one-character backward delete from the keyboard is replayed as DEL key down
 * and key up events. When a listener is set, the DEL key-down is handed to it and consumed. With
 * no listener, every event passes on to the wrapped connection unchanged.
 */
package com.welritor.xsupport.gridpasswordview.imebugfixer;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class ImeDelBugFixedEditText extends AppCompatEditText {

    private DelKeyEventListener delKeyListener;

    public ImeDelBugFixedEditText(Context context) {
        super(context);
    }

    public ImeDelBugFixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeDelBugFixedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The wrapper is created with mutable set to true, so InputConnectionWrapper allows its
        // target to be replaced later through setTarget.
        return new DelKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public void setDelKeyEventListener(DelKeyEventListener listener) {
        delKeyListener = listener;
    }

    public interface DelKeyEventListener {
        void onDelKeyPressed();
    }

    private class DelKeyInputConnection extends InputConnectionWrapper {

        public DelKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A single backward delete is turned into DEL key down/up events
            if (beforeLength == 1 && afterLength == 0) {
                // The calls go through this wrapper's own sendKeyEvent, so the key-down can reach
                // the listener. Because of the short-circuit, key-up is sent only if key-down
                // returned true.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                    sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            // Other deletes, such as (2, 0) or (0, 1), reach the wrapped connection untouched.
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only key-down is intercepted, so one press fires the listener once, and the matching
            // key-up still goes to the wrapped connection.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_DEL && delKeyListener != null) {
                delKeyListener.onDelKeyPressed();
                return true;
            }
            return super.sendKeyEvent(event);
        }
    }

}
