/*
 * Shows one stored customer record as a scrolling list of caption and value rows. onCreate reads
 * the record id from the launching intent and builds an action bar above a frame that stacks a
 * centered message view under a list. Only after that does it call loadRecord, which fetches the
 * entity from MessagesStorage and hands its key-value map to the adapter. The adapter copies that
 * map, snapshots its keys into an array and renders one row per key; the message view stays hidden
 * unless loading throws.
 */
package com.welritor.erp.chain.ui.pos;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.CustomerRecordEntity;

import java.util.HashMap;
import java.util.Map;

public class CustomerRecordInfoActivity extends BaseActionBarActivity {
    /**
     * Comes from the "key_record_id" intent extra and is null when the extra is absent; loadRecord
     * passes it to storage unchanged.
     */
    String recordId;
    private TextView emptyView;
    private CustomerRecordValueAdapter recordAdapter;

    /**
     * Must run after emptyView and recordAdapter exist, since both paths use them. A null entity
     * leaves the list empty and the message hidden, while any exception from the lookup or from
     * getValues shows the failure text and a short toast instead.
     */
    private void loadRecord() {
        try {
            CustomerRecordEntity customerRecordEntity = MessagesStorage.getInstance().getCustomerRecordById(recordId);
            if (customerRecordEntity != null) {
                Map<String, String> value = customerRecordEntity.getValues();
                recordAdapter.setValues(value);
            }
        } catch (Exception ex) {
            emptyView.setText("加载数据失败");
            emptyView.setVisibility(View.VISIBLE);
            Toast.makeText(this, "数据解析错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordId = getIntent().getStringExtra("key_record_id");

        ActionBarLayout.LinearLayoutContainer linearLayoutContainer = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        linearLayoutContainer.addView(actionBar);
        setContentView(linearLayoutContainer, actionBar);
        actionBar.setTitle("消费记录详情");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled here, and it closes the activity.
                if (id == -1) {
                    finish();
                }
            }
        });
        FrameLayout layout = new FrameLayout(this);
        linearLayoutContainer.addView(layout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        emptyView = new TextView(this);
        emptyView.setTextColor(0xff808080);
        emptyView.setTextSize(20);
        emptyView.setLineSpacing(AndroidUtilities.dp(4), 1);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        layout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER,
                16, 0, 16, 0));

        // Added after emptyView, so the list is drawn on top of it within the frame.
        final ListView listView = new ListView(this);
        listView.setSelector(R.drawable.transparent);
        layout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        recordAdapter = new CustomerRecordValueAdapter(this);
        listView.setAdapter(recordAdapter);
        loadRecord();

    }

    /**
     * Holds a private copy of the values map plus a key array taken from it; getCount and getView
     * stay consistent only because setValues sets both together.
     */
    static class CustomerRecordValueAdapter extends BaseAdapter {
        private Map<String, String> values = new HashMap<>();
        private Context context;
        private Object[] keys;

        public CustomerRecordValueAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies rather than keeps the caller's map, so later changes to that map don't reach the
         * list, and a null argument clears all rows. The key array is rebuilt before
         * notifyDataSetChanged so the redraw reads the new keys.
         */
        public void setValues(Map<String, String> values) {
            this.values.clear();
            if (values != null) {
                this.values.putAll(values);
            }
            keys = this.values.keySet().toArray();
            notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reverses the row order against the key array, which follows HashMap iteration order:
            // with 3 keys, row 0 reads keys[2] and row 2 reads keys[0].
            position = keys.length - position - 1;
            Object key = keys[position];
            String value = values.get(key.toString());
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_simple_caption_value_1, parent, false);
            }
            ViewHolders.ViewHolder holder = ViewHolders.getHolder(convertView);
            holder.titleView.setText(key.toString());
            holder.valueView.setText(value);

            return convertView;
        }

        /**
         * Caches the two text views in the row's tag so a recycled row skips findViewById; the
         * inflated layout must contain views with ids android.R.id.text1 and text2.
         */
        static class ViewHolders {
            public static ViewHolder getHolder(View convertView) {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ViewHolder();
                    holder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
                    holder.valueView = (TextView) convertView.findViewById(android.R.id.text2);
                    convertView.setTag(holder);
                }
                return holder;
            }

            public static class ViewHolder {
                public TextView titleView;
                public TextView valueView;
            }
        }
    }
}
