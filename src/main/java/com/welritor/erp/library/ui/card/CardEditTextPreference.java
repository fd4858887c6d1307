/*
 * Edits a string in a dialog that holds one EditText. The EditText lives as long as the preference
 * and is moved into a fresh container each time the dialog opens. The stored text changes only
 * when the dialog closes with the positive button and the change listener accepts the typed value.
 */
package com.welritor.erp.library.ui.card;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.welritor.android.ui.Components.LayoutHelper;

/**
 * Text value edited in a dialog; the value is shown as the summary.
 */
public class CardEditTextPreference extends CardDialogPreference {
    private final EditText mEditText;
    private String mText;

    public CardEditTextPreference(Context context) {
        super(context);
        mEditText = new EditText(context);
        mEditText.setId(android.R.id.edit);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setText(String text) {
        mText = text;
        setSummary(text);
    }

    public String getText() {
        return mText;
    }

    @Override
    protected View onCreateDialogView() {
        // The same EditText is reused across dialogs, and a view can have only one parent, so it
        // is detached from the previous container before it is added again.
        ViewParent oldParent = mEditText.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(mEditText);
        }
        mEditText.setText(getText());
        // Places the cursor after the last character.
        mEditText.setSelection(mEditText.getText().length());
        FrameLayout container = new FrameLayout(getContext());
        container.addView(mEditText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 20, 8, 20, 0));
        return container;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            String value = mEditText.getText().toString();
            // A rejected value leaves the stored text and the summary unchanged. The field keeps
            // the typed text until the next open reloads it from getText.
            if (callChangeListener(value)) {
                setText(value);
            }
        }
    }
}
