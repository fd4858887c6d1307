/*
 * Shows POS sell-out bills in a pull-to-refresh list, fetched with the CloudPosFacade
 * QueryPOSSelloutBill call and an empty argument map. onCreate builds the action bar, refresh
 * layout and list in code, then loads once; every pull loads again. Each row of the returned table
 * becomes a PrintBillEntity inside PrintBillAdapter, which shows one placeholder row when there
 * are no bills. Tapping a real bill opens PosPrintOrderPreviewActivtity with that bill's number
 * under "billno".
 */
package com.welritor.erp.chain.ui.pos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.db.entity.PrintBillEntity;
import com.welritor.erp.chain.ui.pos.cells.PosDataSelectCell;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PosPrintOrderListActivity extends LibDarkActionBarActivity {
    private PrintBillAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar);
        setContentView(container, actionBar);
        actionBar.setTitle("订单列表");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only action-bar id -1 is handled, and it closes the screen.
                if (id == -1) {
                    finish();
                }
            }
        });

        refreshLayout = new SwipeRefreshLayout(this);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        // The refresh layout fills the vertical container below the action bar.
        container.addView(refreshLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        ListView listView = new ListView(this);
        // A null divider with zero height removes the separators between rows.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        refreshLayout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders();
            }
        });
        adapter = new PrintBillAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the empty-state row has no bill behind it
                if (adapter.getItemViewType(position) != 1) {
                    return;
                }
                PrintBillEntity bill = adapter.getBill(position);
                Intent intent = new Intent(PosPrintOrderListActivity.this, PosPrintOrderPreviewActivtity.class);
                intent.putExtra("billno", bill.getBillNo());
                startActivity(intent);
            }
        });
        // The first load runs at once, without waiting for a pull.
        loadOrders();
    }

    @Override
    protected void onDestroy() {
        ConnectManager.getInstance().destroyInitiator(PosPrintOrderListActivity.class);
        super.onDestroy();
    }

    private void loadOrders() {
        // The spinner is also shown for the first load; the callback turns it off on both success
        // and error.
        setRefreshing(true);
        ERPRequestSender.sendRequest(this, "facade_app", AuthenticatedERPProtocol.create("facade_app", "CloudPosFacade", "QueryPOSSelloutBill", new HashMap<String, Object>()), new ERPDelegate() {
            @Override
            public void run(Object result, Exception error) {
                onOrdersLoaded((RCPDataTable) result, error);
            }

            public void onOrdersLoaded(RCPDataTable result, Exception error) {
                setRefreshing(false);
                if (error == null) {
                    // A null table is shown as the empty placeholder.
                    showBills(result);
                } else {
                    // On error the current rows stay in place and the error message is shown as a
                    // toast.
                    ToastCell.show(PosPrintOrderListActivity.this, error.getMessage());
                }
            }
        });
    }

    private void showBills(RCPDataTable table) {
        // Example: a 3-row table gives entities built from rows 0, 1 and 2; a null table gives an
        // empty list and therefore the placeholder.
        int size = table == null ? 0 : table.RowsCount();
        List<PrintBillEntity> bills = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            bills.add(new PrintBillEntity(table, i));
        }
        adapter.setBills(bills);
    }

    private void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    class PrintBillAdapter extends BaseAdapter {
        private Context context;
        /**
         * Owns its own list and copies in what setBills passes, so the caller's list is not shared
         * with the adapter.
         */
        private List<PrintBillEntity> bills = new ArrayList<>();

        public PrintBillAdapter(Context context) {
            this.context = context;
        }

        public PrintBillEntity getBill(int position) {
            return bills.get(position);
        }

        public void setBills(List<PrintBillEntity> bills) {
            // Old rows are always cleared; a null or empty input leaves the adapter empty, so it
            // shows the placeholder.
            this.bills.clear();
            if (bills != null && bills.size() > 0) {
                this.bills.addAll(bills);
            }
            notifyDataSetChanged();
        }

        // one placeholder row when there are no bills
        @Override
        public int getCount() {
            return bills.size() > 0 ? bills.size() : 1;
        }

        @Override
        public Object getItem(int position) {
            return getBill(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the ListView recycle placeholder cells and bill cells separately.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether there are any bills, not on the position: every row
            // is type 1, or the single placeholder row is type 0.
            return bills.size() > 0 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            int type = getItemViewType(position);
            // The ListView passes back only recycled views of the same type, so each cast below
            // matches the cell class that created the view.
            if (type == 0) {
                if (view == null) {
                    view = new TextInfoCell(context);
                }
                TextInfoCell infoCell = (TextInfoCell) view;
                infoCell.setText("暂无数据");
            }
            if (type == 1) {
                if (view == null) {
                    view = new PosDataSelectCell(context);
                }
                PosDataSelectCell selectCell = (PosDataSelectCell) view;
                PrintBillEntity bill = bills.get(position);
                selectCell.setTextAndValue(bill, true);
            }
            return view;
        }
    }
}
