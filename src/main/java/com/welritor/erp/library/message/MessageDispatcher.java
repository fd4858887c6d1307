/*
 * Routes one RmMessage by the "type" key of its Bundle. One branch starts BillFormDetailActivity
 * with the whole Bundle as the "target_message" extra. Every other message has its fields copied
 * into a MessageObject, which is shown in a NormalMessageDialog on the activity's support fragment
 * manager.
 */
package com.welritor.erp.library.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.welritor.erp.library.model.MessageObject;
import com.welritor.erp.library.model.RmMessage;
import com.welritor.erp.library.ui.message.NormalMessageDialog;
import com.welritor.erp.library.ui.phone.BillFormDetailActivity;

/**
 * Opens a tapped message: a bill audit message (type "4") opens the bill with its audit bar, any
 * other message shows in a dialog.
 */
public class MessageDispatcher {
    private final FragmentActivity activity;

    public MessageDispatcher(FragmentActivity activity) {
        this.activity = activity;
    }

    public void dispatch(RmMessage message) {
        Bundle value = message.getValue();
        // TextUtils.equals accepts a missing type (null) without throwing, and such a message
        // takes the dialog branch.
        if (TextUtils.equals("4", value.getString("type"))) {
            Intent intent = new Intent(activity, BillFormDetailActivity.class);
            intent.putExtra("target_message", value);
            activity.startActivity(intent);
        } else {
            MessageObject object = new MessageObject();
            object.guid = value.getString("guid");
            object.sendname = value.getString("from");
            // Missing content becomes empty text in the dialog, while a missing guid or sender
            // stays null and a missing time reads as 0.
            object.messagetitle = value.getString("content", "");
            object.millis = value.getLong("time");
            Bundle args = new Bundle();
            args.putSerializable("MESSAGE_ITEM", object);
            NormalMessageDialog dialog = new NormalMessageDialog();
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), "message");
        }
    }
}
