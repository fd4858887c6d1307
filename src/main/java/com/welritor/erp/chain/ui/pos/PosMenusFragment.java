/*
 * Builds the POS side menu from two parts: list entries supplied by PosMenuAdapter, and fixed
 * buttons and checkboxes inflated from fragment_pos_menu. Each checkbox starts from a PosSettings
 * value and writes every change straight back to PosSettings. The submit buttons and list taps
 * build PosMenuItem objects and pass them to the host activity, but only when that host implements
 * PosMenuActionListener. The host must also be a PosActivity, because the adapter is built with
 * that cast.
 */
package com.welritor.erp.chain.ui.pos;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welritor.erp.chain.R;
import com.welritor.extend.scanner.core.ScannerHelper;

public class PosMenusFragment extends ListFragment implements AdapterView.OnItemClickListener {
    /**
     * Stays null when the host does not implement PosMenuActionListener; every menu action is then
     * dropped.
     */
    private PosMenuActionListener listener;
    private PosMenuAdapter menuAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_pos_menu, container, false);
        // The click handlers wired here run before onActivityCreated sets listener, so they read
        // listener at click time rather than capturing it.
        initViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getListView needs the view returned from onCreateView, so the item listener is attached
        // here and not during inflation.
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Throws ClassCastException if the fragment is hosted by an activity other than
        // PosActivity.
        menuAdapter = new PosMenuAdapter((PosActivity) getActivity());
        setListAdapter(menuAdapter);
        if (getActivity() instanceof PosMenuActionListener) {
            listener = (PosMenuActionListener) getActivity();
        }
    }

    private void initViews(View container) {
        {
            // Each block is wrapped in its own braces to keep its local variables separate from
            // the next block.
            container.findViewById(R.id.pos_menu_setting_bluetooth_scanner).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScannerHelper.openScannerSetting(getActivity());
                }
            });
        }
        {
            CheckBox isBatchNo = (CheckBox) container.findViewById(R.id.pos_menu_setting_isbatchno);
            // The stored value is applied before the listener is attached, so this initial
            // setChecked does not write back to PosSettings.
            isBatchNo.setChecked(PosSettings.isBatchMode(getActivity()));
            isBatchNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PosSettings.setBatchMode(getActivity(), isChecked);
                }
            });
        }
        {
            CheckBox isShowGoodsZeroCount = (CheckBox) container.findViewById(R.id.pos_menu_setting_isshowgoods_zero_count);
            // Same order as above: the stored value is set first and the change listener is
            // attached after it.
            isShowGoodsZeroCount.setChecked(PosSettings.isShowZeroCountGoods(getActivity()));
            isShowGoodsZeroCount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PosSettings.setShowZeroCountGoods(getActivity(), isChecked);
                }
            });
        }
        {
            CheckBox isShowSales = (CheckBox) container.findViewById(R.id.pos_menu_setting_isshow_relatedsales);
            isShowSales.setChecked(PosSettings.isShowRelatedSales(getActivity()));
            isShowSales.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PosSettings.setShowRelatedSales(getActivity(), isChecked);
                }
            });
        }
        {
            container.findViewById(R.id.pos_menu_submit_preview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The submit buttons build PosMenuItem objects with a null second argument
                        // and send them through the same listener as the list entries.
                        PosMenuItem menuItem = new PosMenuItem("pos_submit_preview", null);
                        listener.onMenuAction(menuItem);
                    }
                }
            });
        }
        {
            container.findViewById(R.id.pos_menu_submit_order).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        PosMenuItem menuItem = new PosMenuItem("pos_submit_order", null);
                        listener.onMenuAction(menuItem);
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The tapped position is mapped to the adapter's menu item before it is dispatched.
            PosMenuItem menuItem = menuAdapter.getMenuItem(position);
            listener.onMenuAction(menuItem);
        }
    }

    /**
     * Implemented by the host activity to receive every menu action, whether it comes from a list
     * entry or a button.
     */
    public interface PosMenuActionListener {
        void onMenuAction(PosMenuItem menuItem);
    }

}
