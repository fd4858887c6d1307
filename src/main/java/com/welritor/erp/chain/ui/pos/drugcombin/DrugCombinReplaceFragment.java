/*
 * Dialog listing the alternatives for one visible drug-combination row, sorted by price through
 * two radio buttons. onCreate reads the row position and alternatives from the arguments and
 * builds the list adapter, and onCreateView finds the views. onViewCreated attaches the sort
 * listeners, and only then does onActivityCreated set the adapter and check the ascending button.
 * Picking a row reports it, with the original position, to the OnReplaceListener and closes the
 * dialog.
 */
package com.welritor.erp.chain.ui.pos.drugcombin;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.ui.callback.ItemActionListener;

import java.util.ArrayList;

public class DrugCombinReplaceFragment extends DialogFragment {
    private RadioButton priceAscButton;
    private RadioButton priceDescButton;

    private DrugCombinListAdapter replaceAdapter;
    private ListView listView;
    private int replacePosition;
    private OnReplaceListener replaceListener;

    /**
     * Must be set before the user picks a row, because the listener is held only in this field.
     */
    public void setOnReplaceListener(OnReplaceListener listener) {
        this.replaceListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle("用药替换");

        listView.setAdapter(replaceAdapter);

        // Checking the button here fires the listener attached in onViewCreated, so the list
        // starts in order 0.
        priceAscButton.setChecked(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments carrying replace_position and items, as put there by
        // DrugCombinDescActivity.
        final Bundle args = getArguments();
        replacePosition = args.getInt("replace_position");
        ArrayList<DrugCombinDescAdapter.DrugCombinItem> items = args.getParcelableArrayList("items");
        replaceAdapter = new DrugCombinListAdapter(getActivity(), new ItemActionListener() {
            @Override
            public void onAction(int position) {
                if (replaceListener != null) {
                    DrugCombinDescAdapter.DrugCombinItem item = replaceAdapter.getItemAt(position);
                    // Reports the position from the arguments, not the tapped index, so the caller
                    // replaces the row that opened the dialog.
                    replaceListener.onReplace(replacePosition, item);
                    dismiss();
                }
            }

            @Override
            public void onSecondaryAction(int position) {

            }
        });
        replaceAdapter.setItems(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_drug_combin_replace, container, false);
        listView = (ListView) root.findViewById(android.R.id.list);
        // The back view closes the dialog without choosing anything.
        root.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        priceAscButton = (RadioButton) root.findViewById(R.id.drug_combin_replace_sort_price_asc);
        priceDescButton = (RadioButton) root.findViewById(R.id.drug_combin_replace_sort_price_desc);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        priceAscButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Order 0 goes with the ascending-price button and 1 with the descending one.
                    replaceAdapter.setSortOrder(0);
                }
            }
        });
        priceDescButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    replaceAdapter.setSortOrder(1);
                }
            }
        });
    }

    /**
     * Receives the position of the row being replaced and the alternative chosen for it.
     */
    public interface OnReplaceListener {
        void onReplace(int position, DrugCombinDescAdapter.DrugCombinItem newItem);
    }
}
