package com.welritor.android.ui.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;
import com.welritor.android.ui.base.BaseActionBarActivity;

/**
 * Screen with one text field and a help line under it. Back (-1) goes to onBackPressed, every
 * other menu id to processActionBarSelect, where the subclass returns the text.
 */
public abstract class EditTextActivity extends BaseActionBarActivity {

    private MaterialEditText inputField;
    private TextView helpField;

    protected abstract void processActionBarSelect(int id);

    protected MaterialEditText getInputField() {
        return inputField;
    }

    protected TextView getHelpField() {
        return helpField;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        container.setBackgroundColor(0xffffffff);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        container.addView(content, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        inputField = new MaterialEditText(this);
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        content.addView(inputField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        helpField = new TextView(this);
        helpField.setTextColor(0xff757575);
        helpField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        content.addView(helpField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 0));

        // The base class styles the bar here and may give it a back-only listener; the listener
        // set next replaces it, so other ids reach processActionBarSelect.
        setContentView(container, actionBar);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button's id, the same one the base class's default listener
                // handles.
                if (id == -1) {
                    onBackPressed();
                } else {
                    processActionBarSelect(id);
                }
            }
        });
    }
}
