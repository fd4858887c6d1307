/*
 * Reuses DrugGroupAdapter unchanged; its own Delegate type only names the listener that the
 * sub-group pane expects.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;

/**
 * The right pane of the drug group screen: the sub-groups of the selected root group.
 */
public class DrugSubGroupAdapter extends DrugGroupAdapter {

    public interface Delegate extends DrugGroupClickListener {
    }

    public DrugSubGroupAdapter(Context context, Delegate delegate) {
        super(context, delegate);
    }
}
