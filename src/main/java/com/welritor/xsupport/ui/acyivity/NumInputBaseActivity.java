/*
 * A base screen for entering a fixed-length code. Subclasses supply the length, input type,
 * visibility, texts and submit handler through the abstract methods. onCreate sets pan mode for
 * the soft keyboard and then builds a vertical column: action bar, title, GridPasswordView,
 * message and a confirm button. Each abstract getter is read once while the views are built, so
 * values that change later are not shown. A click on the confirm button passes the grid's current
 * text to onPasswordSubmitted.
 */
package com.welritor.xsupport.ui.acyivity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.erp.library.R;
import com.welritor.xsupport.gridpasswordview.GridPasswordView;
import com.welritor.xsupport.gridpasswordview.PasswordType;

import rx.functions.Action1;

public abstract class NumInputBaseActivity extends BaseActionBarActivity {
    /**
     * Exposed to subclasses so they can read or change the grid. It is null until onCreate has run
     * initViews.
     */
    protected GridPasswordView passwordView;
    private ActionBar actionBar;
    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;

    private void initViews() {
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        actionBar = new ActionBar(this);
        setContentView(container, actionBar);
        // The action bar is added first, so it is the top child of the column.
        container.addView(actionBar);

        container.setBackgroundColor(0xfff0f0f0);

        actionBar.setTitle(getActionBarTitle());
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Only item id -1 closes the screen. Any other id goes only to the base handler.
                if (id == -1) {
                    finish();
                }
            }
        });

        titleView = new TextView(this);
        titleView.setText(getTitleText());
        titleView.setTextColor(getResources().getColor(R.color.text_primary));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        container.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 24, 16, 8));

        passwordView = new GridPasswordView(this, getPasswordLength());
        passwordView.setPasswordType(getPasswordType());
        passwordView.setPasswordVisibility(isPasswordVisible());

        // The grid's height is 30 by default and 40 when the large_layout resource flag is true.
        // It is given in whatever unit createLinear takes.
        int height = 30;
        if (getResources().getBoolean(R.bool.large_layout)) {
            height = 40;
        }
        container.addView(passwordView,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, height, 16, 0, 16, 16));

        messageView = new TextView(this);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        messageView.setTextColor(getResources().getColor(R.color.md_grey_600));
        messageView.setText(getMessageText());
        // Weight 1.0 lets the message take the leftover height in the column, which keeps the
        // confirm button at the bottom.
        container.addView(messageView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f, 16, 0, 16, 16));

        confirmButton = new TextView(getApplicationContext());
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setBackgroundResource(R.drawable.btn_primary);
        confirmButton.setText(getButtonText());
        container.addView(confirmButton,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 8, 0, 8, 8));

        // The grid text is read at click time, and no length check happens here, so a partly
        // filled grid is also submitted.
        RxViewAction.clickNoDouble(confirmButton).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onPasswordSubmitted(passwordView.getPassWord());
            }
        });
    }

    /**
     * This and the getters below are called exactly once, from initViews during onCreate.
     */
    protected abstract int getPasswordLength();

    protected abstract PasswordType getPasswordType();

    protected abstract boolean isPasswordVisible();

    protected abstract String getActionBarTitle();

    protected abstract String getTitleText();

    protected abstract String getMessageText();

    protected abstract String getButtonText();

    /**
     * Called with the grid's current text on each confirm click that passes clickNoDouble.
     */
    protected abstract void onPasswordSubmitted(String password);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the views are built. Pan mode shifts the window to keep the focused field
        // visible instead of resizing the weighted layout.
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initViews();
    }
}
