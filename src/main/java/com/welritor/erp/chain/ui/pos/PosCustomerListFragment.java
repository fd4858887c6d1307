/*
 * Single-choice list of customer strings with three action buttons from the inflated layout. The
 * buttons report the checked entry to the host activity, remove the checked entry, or empty the
 * list. Each change rebuilds the adapter through refreshAdapter. The host receives selections only
 * if it implements OnCustomerSelectedListener.
 */
package com.welritor.erp.chain.ui.pos;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welritor.erp.chain.R;

import java.util.ArrayList;
import java.util.List;

public class PosCustomerListFragment extends ListFragment implements View.OnClickListener {

    private List<String> items = new ArrayList<>();
    private OnCustomerSelectedListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that do not implement the interface leave listener null, and the "active" button
        // then reports nothing.
        if (activity instanceof OnCustomerSelectedListener) {
            listener = (OnCustomerSelectedListener) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView lv = getListView();
        lv.setItemsCanFocus(false);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pos_customer_list_bar_active:
                if (items != null) {
                    // Reports the checked entry only when a row is checked and a listener exists.
                    int position = getListView().getCheckedItemPosition();
                    if (position != ListView.INVALID_POSITION && listener != null) {
                        String customer = items.get(position);
                        listener.onItemSelected(customer);
                    }
                }
                break;
            case R.id.pos_customer_list_bar_remove:
                int position = getListView().getCheckedItemPosition();
                if (position != ListView.INVALID_POSITION) {
                    // Without a checked row nothing is removed, but the adapter is still rebuilt.
                    items.remove(position);
                }
                refreshAdapter();
                break;
            case R.id.pos_customer_list_bar_remove_all:
                items.clear();
                refreshAdapter();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.fragment_pos_left, container, false);

        v.findViewById(R.id.pos_customer_list_bar_remove_all).setOnClickListener(this);
        v.findViewById(R.id.pos_customer_list_bar_remove).setOnClickListener(this);
        v.findViewById(R.id.pos_customer_list_bar_active).setOnClickListener(this);

        return v;
    }

    /**
     * Builds a new ArrayAdapter over the same items list on each call, so the list view shows the
     * list's current contents.
     */
    public void refreshAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, items);
        setListAdapter(adapter);
    }

    public interface OnCustomerSelectedListener {
        void onItemSelected(String customer);
    }
}
