/*
 * Dialog that lets the user pick an interval from 0 to 10 and reports the choice through
 * IntervalListener. onCreate takes the starting value from the "content" argument. onCreateView
 * builds a fixed-size panel with a title bar, a number picker and two buttons. Confirm passes the
 * picked value to the listener and dismisses; cancel only notifies the listener.
 */
package com.welritor.erp.chain.im.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.NumberPicker;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;

import rx.functions.Action1;

public class SettingIntervalDialogFragment extends DialogFragment {

    /**
     * Starting value for the picker, read from the arguments in onCreate before onCreateView uses
     * it.
     */
    private int interval;
    private NumberPicker picker;
    private TextView cancelButton;
    private TextView confirmButton;
    /**
     * Both click handlers call this directly, so setListener must be called before the dialog is
     * shown.
     */
    private IntervalListener listener;

    public void setListener(IntervalListener listener) {
        this.listener = listener;
    }

    public interface IntervalListener {
        void onConfirm(int time);

        void onCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must have been set by the caller; Bundle.getInt returns 0 when "content" is
        // absent.
        interval = args.getInt("content");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Removes the dialog's own title bar so only the custom action bar serves as the title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout frameLayout = new FrameLayout(activity);
        FrameLayout linearLayout = new FrameLayout(activity);
        ActionBar actionBar = new ActionBar(activity);
        actionBar.setTitle("设置提醒间隔");
        actionBar.setBackgroundColor(ThemeColors.backgroundColor);
        linearLayout.addView(actionBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));
        picker = new NumberPicker(activity);
        // The picker's range is 0 to 10 inclusive.
        picker.setMaxValue(10);
        picker.setMinValue(0);
        picker.setValue(interval);
        linearLayout.addView(picker, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 16, 8, 16, 8));
        confirmButton = new TextView(activity);
        confirmButton.setText("确定");
        confirmButton.setTextColor(ThemeColors.backgroundColor);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        confirmButton.setClickable(true);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setBackgroundResource(R.drawable.list_selector);
        linearLayout.addView(confirmButton, LayoutHelper.createFrame(70, 30, Gravity.RIGHT | Gravity.BOTTOM, 0, 0, 16, 16));
        cancelButton = new TextView(activity);
        cancelButton.setText("取消");
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cancelButton.setTextColor(0x80000000);
        cancelButton.setClickable(true);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setBackgroundResource(R.drawable.list_selector);
        // Both buttons are anchored bottom-right; the cancel button's right margin of 102 equals
        // the confirm button's 70 width, plus its 16 margin, plus a 16 gap, which puts cancel just
        // left of confirm.
        linearLayout.addView(cancelButton, LayoutHelper.createFrame(50, 30, Gravity.RIGHT | Gravity.BOTTOM, 0, 0, 102, 16));

        // Confirm reports the picker's current value and then closes the dialog.
        RxViewAction.clickNoDouble(confirmButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                listener.onConfirm(picker.getValue());
                dismiss();
            }
        });
        // Cancel only calls onCancel and does not dismiss the dialog here.
        RxViewAction.clickNoDouble(cancelButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                listener.onCancel();
            }
        });

        // The inner panel has a fixed 300 by 280 size inside the outer frame that is returned as
        // the dialog's view.
        frameLayout.addView(linearLayout, LayoutHelper.createFrame(300, 280));

        return frameLayout;
    }
}
