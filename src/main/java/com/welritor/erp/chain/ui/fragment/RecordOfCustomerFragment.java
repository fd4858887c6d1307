/*
 * Loads a member's purchase records from the ERP service for the past year and shows them in a
 * pull-to-refresh list under a header giving the date range. The member code comes from fragment
 * arguments under a key chosen by the "tag" value. Each load sends a request with the code and
 * range; its callback turns the returned table into record entities, saves them through
 * MessagesStorage and passes them to the inner adapter, or shows an empty-state text. The adapter
 * prepends one header row whose text reads the beginDate and endDate fields set by the latest
 * load.
 */
package com.welritor.erp.chain.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.CustomerRecordEntity;
import com.welritor.erp.chain.ui.cells.CustomerBuyHistoryCell;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordOfCustomerFragment extends Fragment {


    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyView;

    private RecordAdapter adapter;

    /**
     * Stays null when the tag is neither 101 nor 202.
     */
    private String vipCode;

    /**
     * Written by loadRecords and read by the adapter's header row, so the header always shows the
     * range of the latest request.
     */
    private String beginDate, endDate;

    private int tagType;

    /**
     * Each row index of the table becomes one CustomerRecordEntity, and the list is stored before
     * it is shown. A null table or one with zero rows shows the empty text instead and leaves the
     * adapter's current rows as they are.
     */
    private void showRecords(RCPDataTable table) {
        List<CustomerRecordEntity> list = new ArrayList<>();
        if (table != null && table.RowsCount() > 0) {
            int counts = table.RowsCount();
            for (int i = 0; i < counts; i++) {
                CustomerRecordEntity recordEntity = new CustomerRecordEntity(table, i);
                list.add(recordEntity);
            }
            MessagesStorage.getInstance().insertOrUpdateCustomerRecord(list);
            adapter.setRecords(list);
        } else {
            emptyView.setText("无任何消费记录");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void loadRecords(String vipCode) {
        setRefreshing(true);

        Map<String, String> args = new HashMap<>();
        // The range ends today and starts on the same calendar day one year earlier, both
        // formatted as yyyy-MM-dd; Calendar.add moves Feb 29 to Feb 28 when the earlier year has
        // no leap day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        endDate = dateFormat.format(today);
        calendar.add(Calendar.YEAR, -1);
        Date lastYearEndDate = calendar.getTime();
        beginDate = dateFormat.format(lastYearEndDate);
        args.put("VIPCODE", vipCode);
        args.put("BEGINDATE", beginDate);
        args.put("ENDDATE", endDate);

        // Calls the GetVIPBuyRecord operation on CloudBaseFacade with the VIPCODE, BEGINDATE and
        // ENDDATE arguments built above.
        AuthenticatedERPProtocol protocol = AuthenticatedERPProtocol.create("CloudBaseFacade", "GetVIPBuyRecord", args);
        ERPRequestSender.sendRequest(getActivity(), protocol, new ERPDelegate() {
            @Override
            public void run(Object result, Exception exception) {
                // The result is cast before the exception check but is only used when no exception
                // came back; the spinner is cleared in both cases.
                RCPDataTable dataTable = (RCPDataTable) result;
                setRefreshing(false);
                if (exception == null) {
                    showRecords(dataTable);
                } else {
                    Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity parent = getActivity();
        LinearLayout linearLayout = new LinearLayout(parent);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        Bundle bundle = getArguments();
        // getArguments must return a bundle here; tag 101 reads vip_code and tag 202 reads
        // key_member_code, each defaulting to an empty string.
        tagType = bundle.getInt("tag", 0);
        if (tagType == 101) {
            vipCode = bundle.getString("vip_code", "");
        } else if (tagType == 202) {
            vipCode = bundle.getString("key_member_code", "");
        }

        FrameLayout frameLayout = new FrameLayout(parent);
        linearLayout.addView(frameLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Empty-state text shares the FrameLayout with the refresh layout and stays hidden until a
        // load returns no rows.
        emptyView = new TextView(parent);
        emptyView.setTextColor(0xff808080);
        emptyView.setTextSize(20);
        emptyView.setLineSpacing(AndroidUtilities.dp(4), 1.0f);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        frameLayout.addView(emptyView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 16, 0, 16, 0));

        refreshLayout = new SwipeRefreshLayout(parent);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        RefreshLayoutHelper.setRefreshOffset(parent, refreshLayout);
        frameLayout.addView(refreshLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords(vipCode);
            }
        });

        listView = new ListView(parent);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDrawSelectorOnTop(true);
        // The ListView is the refresh layout's single child, so pulling it down fires onRefresh
        // and reloads with the same vipCode.
        refreshLayout.addView(listView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP));

        return linearLayout;
    }

    @Override
    public void onDestroy() {
        ConnectManager.getInstance().destroyInitiator(RecordOfCustomerFragment.class);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Adapter and first load are created here, after onCreateView has assigned the
        // refreshLayout and listView that loadRecords and setRefreshing use.
        adapter = new RecordAdapter(getActivity());
        listView.setAdapter(adapter);
        loadRecords(vipCode);
    }

    /**
     * Adds a header row at position 0 when records exist, shifting every record down by one; with
     * no records it has no rows at all.
     */
    class RecordAdapter extends BaseAdapter {

        private final List<CustomerRecordEntity> records = new ArrayList<>();

        private Context context;

        public RecordAdapter(Context mContext) {
            this.context = mContext;
        }

        /**
         * Copies the entries into its own list, so later changes to the caller's list do not
         * appear; null just clears it.
         */
        public void setRecords(List<CustomerRecordEntity> entityList) {
            records.clear();
            if (entityList != null) {
                records.addAll(entityList);
            }
            notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public int getCount() {
            // Example: 3 records give 4 rows, the header plus three records; 0 records give 0
            // rows, not a lone header.
            return records.size() > 0 ? records.size() + 1 : records.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the record.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the header at position 0 and every other row is a record of type 0. Two
            // view types make ListView recycle header and record views separately, so a reused
            // convertView always matches the cast below.
            return records.size() > 0 ? position == 0 ? 1 : 0 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View view = convertView;
            if (type == 0) {
                if (view == null) {
                    view = new CustomerBuyHistoryCell(context);
                }
                // Subtracting one skips the header; e.g. position 2 binds records.get(1).
                final CustomerRecordEntity record = records.get(position - 1);
                CustomerBuyHistoryCell historyCell = (CustomerBuyHistoryCell) view;
                historyCell.setValue(record, true);
                // The listener is replaced on each bind so a recycled cell opens the record it now
                // shows.
                historyCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openCustomerRecordInfo(context, record.getRecoId());
                    }
                });
            } else if (type == 1) {
                if (view == null) {
                    view = new HeaderCell(context);
                }
                HeaderCell headerCell = (HeaderCell) view;
                // Reads the range fields at bind time, so it reflects the latest loadRecords call.
                headerCell.setText(String.format("%s 至 %s", beginDate, endDate));
            }
            return view;
        }
    }
}
