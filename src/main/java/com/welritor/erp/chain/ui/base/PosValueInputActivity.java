/*
 * Base for screens that edit one number. A subclass implements onConfirm and may extend
 * readArguments, which runs before any view is built. The decimal limit chosen there drives both
 * the keyboard type and an input filter that trims extra decimals. The done item and the
 * keyboard's done action both call onConfirm; the bar's back button calls onBackPressed.
 */
package com.welritor.erp.chain.ui.base;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;

/**
 * Screen that edits one number of a POS line: a numeric field allowing the "decimal" argument's
 * number of decimals, a message line under it, and a done item (or the keyboard's done) that
 * calls onConfirm.
 */
public abstract class PosValueInputActivity extends BaseActionBarActivityWithAnalytics {

    /**
     * Exposed so that subclasses can read or prefill the value in onConfirm and onCreate.
     */
    protected EditText inputView;
    protected TextView messageView;
    /**
     * The number of digits allowed after the point; it stays 0 when the argument is absent.
     */
    private int decimal;

    protected abstract void onConfirm();

    /**
     * Called before the field is built, so an override must call super, or decimal stays 0 and no
     * point is allowed.
     */
    protected void readArguments(Bundle args) {
        decimal = args.getInt("decimal", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        // Without extras an empty Bundle is passed, so readArguments never receives null.
        readArguments(args != null ? args : new Bundle());

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        container.setBackgroundColor(0xffffffff);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), 0);
        container.addView(content, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        inputView = new EditText(this);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        inputView.setSingleLine(true);
        // With decimal 0 the decimal flag is left off, so the numeric keyboard offers no point.
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER | (decimal > 0 ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
        inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputView.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Builds the text as it would be after this edit, then counts the digits past the
                // first point beyond the limit. That many characters are trimmed from the end of
                // the inserted text. For example, with decimal 2, typing "34" after "1.2" gives
                // "1.234" and excess 1, so only "3" is kept and the text becomes "1.23". Returning
                // null accepts the input unchanged.
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
                int point = result.indexOf('.');
                int excess = point < 0 ? 0 : result.length() - point - 1 - decimal;
                if (excess <= 0) {
                    return null;
                }
                // When the excess is larger than the inserted text, the whole insertion is
                // rejected; existing characters are never removed.
                return end - excess >= start ? source.subSequence(start, end - excess) : "";
            }
        }});
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onConfirm();
                    return true;
                }
                return false;
            }
        });
        content.addView(inputView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        messageView = new TextView(this);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        messageView.setTextColor(0xff757575);
        content.addView(messageView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 4, 8, 4, 0));

        // Called only after the form is complete, with the bar passed so the base layout can
        // manage it.
        setContentView(container, actionBar);
        // Item id 1 is the done item; the click handler checks for the same id.
        actionBar.createMenu().addItemWithWidth(1, R.drawable.ic_done_white_24dp, AndroidUtilities.dp(56));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                } else if (id == 1) {
                    onConfirm();
                }
            }
        });
    }
}
