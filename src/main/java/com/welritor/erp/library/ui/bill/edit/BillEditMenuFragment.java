/*
 * List fragment that shows BillMenuCommand entries and reports the one tapped to a
 * BillMenuListener. bindMenus must be called before onCreate, because onCreate builds the
 * BillMenuAdapter from that list. onViewCreated then attaches the click handler, and onItemClick
 * looks the tapped position up in the same list.
 */
package com.welritor.erp.library.ui.bill.edit;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.bill.adapter.BillMenuAdapter;
import com.welritor.erp.library.ui.bill.command.BillMenuCommand;
import com.welritor.erp.library.ui.bill.command.BillMenuListener;

import java.util.List;

public class BillEditMenuFragment extends ListFragment implements AdapterView.OnItemClickListener {
    private List<BillMenuCommand> mBillMenuCommands;
    private BillMenuListener mListener;

    public void bindMenus(List<BillMenuCommand> billMenuCommands) {
        mBillMenuCommands = billMenuCommands;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillMenuAdapter adapter = new BillMenuAdapter(getActivity());
        adapter.setCommands(mBillMenuCommands);
        this.setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getListView in onViewCreated needs this layout to contain a ListView with the id
        // android:id/list, as ListFragment requires.
        return (ViewGroup) inflater.inflate(R.layout.lib_layout_bill_edit_menu, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored until setBillMenuListener supplies a listener.
        if (mListener != null) {
            BillMenuCommand command = mBillMenuCommands.get(position);
            mListener.onCommandSelected(command);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = this.getListView();
        listView.setOnItemClickListener(this);
    }

    public void setBillMenuListener(BillMenuListener listener) {
        mListener = listener;
    }
}
