/*
 * A transparent EditText fills the view, and a row of TextView boxes is stacked on top of it. The
 * field holds the real text, and every change to it re-renders the boxes through showPassword. The
 * length filter caps input at the box count, so each character has a box. Tapping the row opens
 * the keyboard for the hidden field, and setPasswordVisibility only switches the boxes between
 * real characters and dots.
 */
package com.welritor.xsupport.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.xsupport.gridpasswordview.imebugfixer.ImeDelBugFixedEditText;

/**
 * A password entered into a row of boxes, one character per box (shown, or as a dot when the
 * password is hidden). The typing goes to an invisible field under the boxes; a tap opens the
 * keyboard.
 */
public class GridPasswordView extends FrameLayout {

    private final ImeDelBugFixedEditText inputView;
    private final TextView[] boxes;
    private boolean passwordVisible;

    public GridPasswordView(Context context, int passwordLength) {
        super(context);
        inputView = new ImeDelBugFixedEditText(context);
        // Typing past passwordLength is refused and longer pasted text is cut, so the text never
        // has more characters than there are boxes.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});
        inputView.setCursorVisible(false);
        // Transparent text and background, with no cursor, leave only the boxes visible while the
        // field still takes input.
        inputView.setTextColor(Color.TRANSPARENT);
        inputView.setBackgroundColor(Color.TRANSPARENT);
        inputView.setLongClickable(false);
        // Added first, so the row added later draws over it.
        addView(inputView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        LinearLayout row = new LinearLayout(context);
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.WHITE);
        // Stroke width is in pixels: the outer border and the dividers are both 1 px wide.
        frame.setStroke(1, 0xffcccccc);
        row.setBackgroundDrawable(frame);
        boxes = new TextView[passwordLength];
        for (int i = 0; i < passwordLength; i++) {
            // Dividers go only between boxes: n boxes get n−1 dividers, for example 6 boxes get 5.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(0xffcccccc);
                row.addView(divider, new LinearLayout.LayoutParams(1, LayoutHelper.MATCH_PARENT));
            }
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextColor(0xff212121);
            boxes[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            // Width 0 with weight 1 splits the width left after the 1 px dividers equally among
            // the boxes.
            row.addView(boxes[i], new LinearLayout.LayoutParams(0, LayoutHelper.MATCH_PARENT, 1f));
        }
        addView(row, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // The row covers the field and takes the taps, so the click handler has to bring up the
        // keyboard for the field itself.
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtilities.showKeyboard(inputView);
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, deletions included, so the boxes always mirror the
                // current text.
                showPassword();
            }
        });
        // The field starts with a number keyboard.
        setPasswordType(PasswordType.NUMBER);
    }

    public void setPasswordType(PasswordType type) {
        // Any type other than TEXT, null included, selects the number class.
        inputView.setInputType(type == PasswordType.TEXT ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
    }

    public void setPasswordVisibility(boolean visible) {
        passwordVisible = visible;
        showPassword();
    }

    /**
     * Returns the typed text, from empty up to passwordLength characters.
     */
    public String getPassWord() {
        return inputView.getText().toString();
    }

    private void showPassword() {
        String password = getPassWord();
        for (int i = 0; i < boxes.length; i++) {
            // Example with 4 boxes, text "12" and the password hidden: the boxes show "●", "●",
            // "", "".
            boxes[i].setText(i >= password.length() ? "" : passwordVisible ? String.valueOf(password.charAt(i)) : "●");
        }
    }
}
