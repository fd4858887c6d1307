/*
 * Dialog for a plain message passed as a Serializable MessageObject under "MESSAGE_ITEM", showing
 * sender, title and a date with weekday. onCreate reads the argument and onCreateDialog fills the
 * views from it. onActivityCreated then asks MessageReadMarker to mark it read on the server.
 */
package com.welritor.erp.library.ui.message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.model.MessageObject;

public class NormalMessageDialog extends DialogFragment {
    private MessageObject message;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no message nothing is sent, and the dialog's text views were left unfilled.
        if (message != null) {
            String guid = message.guid;
            MessageReadMarker.markRead(getActivity(), guid);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null; a missing key gives a null message, which the later null
        // checks handle.
        message = (MessageObject) getArguments().getSerializable("MESSAGE_ITEM");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the view is handed to the AlertDialog rather than added
        // to a container.
        View dialogView = inflater.inflate(R.layout.dialog_normal_message, null);

        TextView text1 = (TextView) dialogView.findViewById(android.R.id.text1);
        TextView text2 = (TextView) dialogView.findViewById(android.R.id.text2);
        TextView dateText = (TextView) dialogView.findViewById(R.id.normal_message_date);

        if (message != null) {
            text1.setText("来自：" + message.sendname);
            // messagetitle must be non-null here, since toString is called on it.
            text2.setText(message.messagetitle.toString());

            dateText.setText(DateUtils.formatDateTime(getActivity(), message.millis, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_ABBREV_ALL));
        }

        return new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();
    }

}
