/*
 * Settings screen with a single switch that toggles the bill preview tip kept by
 * BillPreviewTipSettings. refreshItems lays out the rows by handing out consecutive positions from
 * itemCount, giving the header 0 and the switch 1, and then notifies the adapter. SettingAdapter
 * uses those same position fields to pick each row's view type and decide which rows can be
 * clicked. Tapping the switch row toggles the setting and rebuilds the rows, so the check mark
 * shows the new value.
 */
package com.welritor.erp.library.ui.bill;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.erp.library.ui.input.cells.TextCheckCell;
import com.welritor.erp.library.ui.base.BaseListActivity;

public class BillSettingActivity extends BaseListActivity {

    private int headerPosition;
    private int switchPosition;
    private int itemCount = 0;

    private SettingAdapter adapter;

    private void refreshItems() {
        // Each position takes the next value of itemCount, so a new row needs one more itemCount++
        // here and handling of its position in the adapter.
        itemCount = 0;
        headerPosition = itemCount++;
        switchPosition = itemCount++;

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(int item) {
        if (item == switchPosition) {
            // getView reads the setting again, so calling refreshItems after the toggle is what
            // redraws the switch.
            BillPreviewTipSettings.togglePreviewTip(this);
            refreshItems();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getMyActionBar();
        setActionBarTitle(actionBar, "单据设置");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // An id of -1 closes the activity; other ids are ignored.
                if (id == -1) {
                    finish();
                }
            }
        });
        adapter = new SettingAdapter(this);
        getListView().setAdapter(adapter);
        // refreshItems must run after the adapter exists because it calls notifyDataSetChanged on
        // it.
        refreshItems();
    }

    class SettingAdapter extends BaseFragmentAdapter {

        private Context context;

        public SettingAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            // Only the switch row responds to clicks; the header is disabled.
            return i == switchPosition;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            // Recycled views come back within the same view type, so each cast below matches the
            // type from getItemViewType.
            if (viewType == 0) {
                if (convertView == null) {
                    convertView = new HeaderCell(context);
                }
                HeaderCell cell = (HeaderCell) convertView;
                if (position == headerPosition) {
                    cell.setText("个性化");
                }
            } else if (viewType == 1) {
                if (convertView == null) {
                    convertView = new TextCheckCell(context);
                }
                TextCheckCell cell = (TextCheckCell) convertView;
                if (position == switchPosition) {
                    cell.setTextAndCheck("开启单据卡片提示", BillPreviewTipSettings.isPreviewTipEnabled(context), true);
                }
            } else if (viewType == 2) {
                if (convertView == null) {
                    convertView = new ShadowSectionCell(context);
                }
            }
            return convertView;
        }

        /**
         * Type 0 is the header, 1 the switch, and 2 a section shadow for any other position.
         */
        @Override
        public int getItemViewType(int i) {
            if (i == headerPosition) {
                return 0;
            } else if (i == switchPosition) {
                return 1;
            }
            return 2;
        }

        @Override
        public int getViewTypeCount() {
            return 6;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }
}
