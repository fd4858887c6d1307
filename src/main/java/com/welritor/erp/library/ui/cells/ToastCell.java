/*
 * Shows short messages as a centred platform Toast whose view is a ToastCell: grey text on a state
 * background drawable. show uses the short duration and hands off to showWithDuration, which
 * builds a fresh cell and Toast on every call.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;

public class ToastCell extends LinearLayout {

    private TextView textView;

    public ToastCell(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(R.drawable.toast_cell_states);

        textView = new TextView(context);
        textView.setTextColor(0xff8a8a8a);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setMinHeight(AndroidUtilities.dp(36));
        addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public static void show(Context context, CharSequence text) {
        // Uses Toast.LENGTH_SHORT; showWithDuration takes any other duration.
        showWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static void showWithDuration(Context context, CharSequence text, int duration) {
        // TextUtils.isEmpty is true for both null and "", so either input shows nothing at all.
        if (!TextUtils.isEmpty(text)) {
            ToastCell cell = new ToastCell(context);
            cell.setText(text);
            // A new Toast carrying a custom view, centred with zero offsets, replaces the
            // platform's default toast layout.
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(duration);
            toast.setView(cell);
            toast.show();
        }
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
