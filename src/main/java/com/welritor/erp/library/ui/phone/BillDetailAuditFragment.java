/*
 * Audit panel for a bill. onCreateView keeps the three text views and wires both buttons;
 * onActivityCreated then fills them from BillAuditDetailParams and resolves the result listener.
 * OK reports onResult(true) and Cancel finishes the host activity.
 */
package com.welritor.erp.library.ui.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.bill.common.BillAuditDetailParams;

public class BillDetailAuditFragment extends Fragment implements View.OnClickListener {
    /**
     * params is handed in by setParams; listener falls back to the activity. params must be set before
     * onActivityCreated, which dereferences it.
     */
    private BillAuditDetailParams params;

    private TextView sendNameView;
    private TextView createDateView;
    private TextView contentView;

    private AuditResultCallback listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A listener is only taken from the host activity, and only if none is held; nothing else
        // in this class sets it, so a host without AuditResultCallback makes OK do nothing.
        if (listener == null && getActivity() instanceof AuditResultCallback) {
            listener = (AuditResultCallback) getActivity();
        }
        // A sender value S shows as 来自[S]:.
        String sendname = String.format("来自[%s]:", params.getValue("MESSAGE_SENDNAME"));
        sendNameView.setText(sendname);
        // The creation time is shown as the stored string, with no date formatting.
        createDateView.setText(params.getValue("MESSAGE_CREATETIME"));
        contentView.setText(params.getValue("MESSAGE_CONTENT"));
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.billdetail_audit_ok) {
            if (listener != null) {
                // Only true is ever reported from this class; Cancel finishes instead of calling
                // the listener.
                listener.onResult(true);
            }
        } else if (vid == R.id.billdetail_audit_cancel) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_billform_aduit, container, false);
        sendNameView = (TextView) view.findViewById(R.id.billdetail_audit_sendname);
        createDateView = (TextView) view.findViewById(R.id.billdetail_audit_createdate);
        contentView = (TextView) view.findViewById(R.id.billdetail_audit_msgcontent);
        // Both buttons are wired whatever the message content.
        view.findViewById(R.id.billdetail_audit_ok).setOnClickListener(this);
        view.findViewById(R.id.billdetail_audit_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setParams(BillAuditDetailParams params) {
        this.params = params;
    }

    /**
     * Implemented by the host activity to receive the OK outcome.
     */
    public interface AuditResultCallback {
        void onResult(boolean pass);
    }
}
