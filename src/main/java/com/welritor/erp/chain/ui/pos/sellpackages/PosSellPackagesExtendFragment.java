/*
 * Shows a dialog that asks how many of the chosen package to add, starting at 1. It reports back
 * through a Handler supplied by the caller. OK sends what 0 with the quantity text as obj, but
 * only after the text passes validation. Cancel sends what 1 with no payload. Both buttons do
 * nothing, and leave the dialog open, until setResultHandler has been called.
 */
package com.welritor.erp.chain.ui.pos.sellpackages;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.utils.MessageDialogs;

import java.util.regex.Pattern;

public class PosSellPackagesExtendFragment extends DialogFragment {

    private EditText quantityInput;
    private Handler resultHandler;

    /**
     * Accepts only text that is all digits and parses to a positive int. Each failure shows its
     * own toast and returns false. For example, "" fails as empty, "1.5" fails the digit pattern,
     * "99999999999" overflows int and fails parsing, and "0" fails as not positive. "007" passes
     * and parses to 7.
     */
    private boolean validateQuantity(String quantity) {
        if (TextUtils.isEmpty(quantity)) {
            MessageDialogs.showShortToast(getActivity(), "数量不能为空");
            return false;
        }
        // matches() tests the whole string, so signs, spaces and decimal points are rejected
        // before parsing is tried.
        if (!Pattern.compile("[0-9]*").matcher(quantity).matches()) {
            MessageDialogs.showShortToast(getActivity(), "输入的数量含有非法字符");
            return false;
        }
        int i;
        try {
            i = Integer.parseInt(quantity);
        } catch (NumberFormatException e) {
            MessageDialogs.showShortToast(getActivity(), "输入的数量过大");
            return false;
        }
        if (i <= 0) {
            MessageDialogs.showShortToast(getActivity(), "输入的数量必须大于零");
            return false;
        }
        return true;
    }

    public void setResultHandler(Handler handler) {
        resultHandler = handler;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().setTitle("组合套餐信息");
        // The default of 1 is fully selected, so the first key typed replaces it.
        quantityInput.setText("1");
        quantityInput.requestFocus();
        quantityInput.selectAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pos_packages_extend, container, false);
        quantityInput = (EditText) view.findViewById(R.id.pos_packages_fcount);

        view.findViewById(R.id.pos_package_extend_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no handler set, the click is ignored and the dialog stays open.
                if (resultHandler != null) {
                    Message.obtain(resultHandler, 1).sendToTarget();
                    dismiss();
                }
            }
        });
        view.findViewById(R.id.pos_package_extend_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String quantity = quantityInput.getText().toString();
                // The receiver parses this text again, so only text that passed validation is
                // sent.
                if (validateQuantity(quantity) && resultHandler != null) {
                    Message.obtain(resultHandler, 0, quantity).sendToTarget();
                    dismiss();
                }
            }
        });

        return view;
    }

}
