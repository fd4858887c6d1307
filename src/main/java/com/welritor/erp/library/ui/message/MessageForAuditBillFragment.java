/*
 * Shows one message's sender, time and content from a Bundle argument and, for messages of type
 * "4", an approve bar whose buttons either finish the host activity or pass bill identifiers to
 * it. onCreate rebuilds the RmMessage from the arguments and onAttach picks up the host as
 * AuditCallback. onCreateView then reads the message's value bundle to fill the views and wire the
 * buttons, so onCreate must have run first. On OK the message's "config" string is split by
 * MessageUtils2.parseParts and two of its parts go to onConfirm.
 */
package com.welritor.erp.library.ui.message;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.message.MessageUtils2;
import com.welritor.erp.library.model.RmMessage;

public class MessageForAuditBillFragment extends Fragment implements View.OnClickListener {
    private RmMessage message;
    private AuditCallback callback;

    public MessageForAuditBillFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement AuditCallback leaves this null, and then OK does nothing.
        callback = activity instanceof AuditCallback ? (AuditCallback) activity : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.billdetail_audit_cancel) {
            getActivity().finish();
        } else if (id == R.id.billdetail_audit_ok) {
            if (callback != null) {
                // Parts 1 and 2 become the template guid and bill guid, the same positions
                // BillFormDetailActivity reads from this string.
                String[] billInfo = MessageUtils2.parseParts(message.getValue().getString("config"));
                callback.onConfirm(billInfo[1], billInfo[2]);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Arguments must be set; BillFormDetailActivity stores the message's value bundle under
        // this key.
        Bundle msgValue = bundle.getBundle("ARGUMENT_KEY_MESSAGE");

        message = RmMessage.newInstance(msgValue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_billform_aduit, container, false);
        Bundle value = message.getValue();
        TextView sendNameText = (TextView) view.findViewById(R.id.billdetail_audit_sendname);
        sendNameText.setText("来自:" + value.getString("from"));

        TextView dateText = (TextView) view.findViewById(R.id.billdetail_audit_createdate);
        // A missing "time" key reads as 0 millis.
        long millis = value.getLong("time");
        dateText.setText(DateUtils.formatDateTime(getActivity(), millis, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_ABBREV_ALL));

        TextView titleText = (TextView) view.findViewById(R.id.billdetail_audit_msgcontent);
        titleText.setText(value.getString("content"));

        View auditBar = view.findViewById(R.id.message_audit_bar);
        String type = value.getString("type");
        // Only type "4" shows the bar and gets click listeners; for other types the buttons never
        // reach onClick.
        if (TextUtils.equals("4", type)) {
            auditBar.setVisibility(View.VISIBLE);
            view.findViewById(R.id.billdetail_audit_ok).setOnClickListener(this);
            view.findViewById(R.id.billdetail_audit_cancel).setOnClickListener(this);
        } else {
            auditBar.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public interface AuditCallback {
        void onConfirm(String billtemplateguid, String billguid);
    }
}
