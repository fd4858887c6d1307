/*
 * A settings row that lets the user choose an event type from a fixed list. A tap on the row opens
 * a dialog with three labels. The label the user picks goes through setValue, which stores it
 * through the base class and shows it in the inherited text view.
 */
package com.welritor.erp.chain.ui.cells;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class EventTypeCell extends BaseSettingCell<String> implements View.OnClickListener {

    private Context mContext;

    public EventTypeCell(Context context) {
        super(context);
        mContext = context;
        setOnClickListener(this);
    }

    private void setEventType() {
        final String[] items = {"个人事项", "会员提醒", "企业事项"};
        new AlertDialog.Builder(mContext)
                .setTitle("事项类型")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item, so it always falls within the
                        // three-element array.
                        setValue(items[which], true);
                    }
                }).create().show();
    }

    @Override
    public void onClick(View v) {
        setEventType();
    }

    @Override
    public void setValue(String values, boolean animated) {
        super.setValue(values, animated);
        // textView is inherited from BaseSettingCell and is updated after the base class has
        // stored the value.
        textView.setText(values);
    }
}
