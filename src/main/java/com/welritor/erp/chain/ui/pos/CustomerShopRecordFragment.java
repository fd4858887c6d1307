/*
 * Lists the customer shop records kept in local storage inside a dialog, each row pairing a
 * customer code with an hour:minute time, and reports a tapped record to a listener. onCreateView
 * inflates the layout and wires the action bar and click handler, and onViewCreated attaches a
 * fresh adapter. onActivityCreated runs after both and calls loadTodayRecords. That method first
 * asks storage to delete older records, then loads what remains and either fills the adapter or
 * shows the empty-state text.
 */
package com.welritor.erp.chain.ui.pos;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.CustomerShopRecordEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomerShopRecordFragment extends DialogFragment {
    private ShopRecordAdapter adapter;
    private ListView listView;
    private OnRecordSelectedListener listener;
    private TextView emptyText;

    /**
     * Depends on adapter and emptyText already existing, which holds once onActivityCreated is
     * reached. A null or empty result leaves the adapter untouched and shows the message instead.
     */
    public void loadTodayRecords() {
        MessagesStorage.getInstance().deleteAgoShopRecordData();
        List<CustomerShopRecordEntity> records = MessagesStorage.getInstance().loadAllShopRecordData();
        if (records != null && records.size() > 0) {
            adapter.setRecords(records);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("今天暂无数据");
        }
    }

    /**
     * Should be set before the user can tap a row, because the click handler calls the listener
     * directly.
     */
    public void setRecordListener(OnRecordSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadTodayRecords();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the dialog's title bar; a window feature has to be requested before the dialog's
        // content is set, which is why this runs while the view is still being built.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.custom_today_shoprecord, container, false);
        ActionBar actionBar = (ActionBar) view.findViewById(R.id.vip_shopRe_actionbar);
        actionBar.setTitleColor(0xff212121);
        actionBar.setTitle("今天购物客户记录");
        actionBar.setBackgroundResource(R.drawable.btn_normal);
        actionBar.setBackButtonImage(R.drawable.ic_close_black_24dp);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    dismiss();
                }
            }
        });
        listView = (ListView) view.findViewById(R.id.custome_shoprecord_list);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the adapter's list index because rows are not
                // reordered.
                listener.onRecordSelected(adapter.getRecord(position));
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ShopRecordAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    public interface OnRecordSelectedListener {
        void onRecordSelected(CustomerShopRecordEntity record);
    }

    static class ShopRecordAdapter extends BaseAdapter {
        private Context context;
        private List<CustomerShopRecordEntity> records = new ArrayList<>();
        /**
         * Formats only hour and minute in the default time zone, so a record stamped at 14:05
         * shows "14:05".
         */
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        public ShopRecordAdapter(Context context) {
            this.context = context;
        }

        public CustomerShopRecordEntity getRecord(int position) {
            return records.get(position);
        }

        /**
         * Copies the given list and redraws; a null argument clears all rows.
         */
        public void setRecords(List<CustomerShopRecordEntity> records) {
            this.records.clear();
            if (records != null) {
                this.records.addAll(records);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return getRecord(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomerShopRecordEntity record = records.get(position);
            if (convertView == null) {
                convertView = new TextSettingsCell(context);
            }
            // getCurrentTime is read as milliseconds since the epoch, which is what the Date
            // constructor expects.
            Date date = new Date(record.getCurrentTime());
            ((TextSettingsCell) convertView).setTextAndValue(record.getCustomerCode(), timeFormat.format(date), true);
            return convertView;
        }
    }

}
