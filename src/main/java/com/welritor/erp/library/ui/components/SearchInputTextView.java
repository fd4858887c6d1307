/*
 * Builds a white search row from an EditText and a search icon button, with both triggers
 * funnelled into the single private search method. search passes the current text to the delegate
 * and hides the keyboard only when the delegate returns true. Until setDelegate is called, neither
 * trigger has any effect.
 */
package com.welritor.erp.library.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;

/**
 * Search field with a search button. The keyboard's search key and the button both hand the text
 * to the delegate; the keyboard closes when the delegate takes the search.
 */
public class SearchInputTextView extends LinearLayout {

    /**
     * A delegate returns true when it accepts the search, which closes the keyboard. Returning
     * false leaves the keyboard open, for example so the user can correct the text.
     */
    public interface Delegate {
        boolean onSearchPressed(String text);
    }

    public final EditText inputEditText;
    private Delegate delegate;

    public SearchInputTextView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);

        inputEditText = new EditText(context);
        inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        inputEditText.setTextColor(0xff212121);
        inputEditText.setSingleLine(true);
        // The search action makes the keyboard show a search key. The listener below reacts only
        // to that action.
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so that their default handling still runs. The
                // search action is reported as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        // The zero width with weight 1 gives the field all the width the 48dp button does not use.
        addView(inputEditText, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL, 16, 4, 0, 4));

        ImageView searchButton = new ImageView(context);
        searchButton.setScaleType(ImageView.ScaleType.CENTER);
        searchButton.setImageResource(R.drawable.ic_search_grey600_24dp);
        searchButton.setBackgroundResource(R.drawable.list_selector);
        // The button and the keyboard's search key run the same path, so both follow the same
        // delegate and keyboard rules.
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        addView(searchButton, LayoutHelper.createLinear(48, 48, Gravity.CENTER_VERTICAL, 0, 0, 8, 0));
    }

    /**
     * Passing null turns both search triggers into no-ops again.
     */
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    private void search() {
        // The text is passed exactly as typed, including when it is empty. With no delegate the
        // call does nothing and the keyboard stays open.
        if (delegate != null && delegate.onSearchPressed(inputEditText.getText().toString())) {
            AndroidUtilities.hideKeyboard(inputEditText);
        }
    }
}
