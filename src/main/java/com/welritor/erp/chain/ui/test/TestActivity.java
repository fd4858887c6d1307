/*
 * A debug-only menu of test entries that closes at once in non-debug builds. buildItems gives each
 * entry a row index in a fixed order and sets the row count; both the adapter's labels and the
 * click handler compare the row position against these indices, so reordering the assignments
 * moves rows without editing either. Most rows start another activity, one runs a receipt print
 * test, and one prepares a phone call.
 */
package com.welritor.erp.chain.ui.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welritor.android.network.request.RObject;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.chain.MyApplication;
import com.welritor.erp.chain.action.PstnCallService;
import com.welritor.erp.chain.ui.activity.BaseListActivity;
import com.welritor.erp.chain.ui.activity.ChronicDiseaseActivity;
import com.welritor.erp.chain.ui.activity.TodoEventListActivity;
import com.welritor.erp.chain.ui.member.MemberCardActivity;
import com.welritor.erp.chain.ui.pos.PosGoodsInfoListActivity;
import com.welritor.erp.chain.ui.pos.PosPrintOrderListActivity;
import com.welritor.erp.library.auth.LoginCallbacks;

public class TestActivity extends BaseListActivity {
    /**
     * Number of rows the adapter reports; 0 until buildItems runs.
     */
    private int itemCount;
    private int printTestItem;
    private MenuAdapter adapter;
    private int todoItem;
    private int iconStyleItem;
    private int calendarItem;
    private int chronicItem;
    private int pstnItem;
    private int saleItem;
    private int goodsDetailItem;
    private int printOrderItem;
    private int searchItem;

    /**
     * Example: the order here gives printTestItem 0, iconStyleItem 1 and so on up to searchItem 9,
     * with itemCount 10. notifyDataSetChanged needs adapter to be set, so this runs only after the
     * list adapter is created.
     */
    private void buildItems() {
        int position = 0;
        printTestItem = position++;
        iconStyleItem = position++;
        todoItem = position++;
        calendarItem = position++;
        chronicItem = position++;
        pstnItem = position++;
        saleItem = position++;
        goodsDetailItem = position++;
        printOrderItem = position++;
        searchItem = position++;

        itemCount = position;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before any setup; the return skips the rest, so the list is never built outside
        // debug builds.
        if (!MyApplication.isDebug()) {
            finish();
            return;
        }

        getMyActionBar().setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled, and it finishes the activity.
                if (id == -1) {
                    finish();
                }
            }
        });
        // The menu is a fixed list, so pull-to-refresh is turned off.
        setRefreshEnabled(false);

        ListView listView = getListView();
        // The adapter is stored in the field in the same statement so buildItems can notify it.
        listView.setAdapter(adapter = new MenuAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The indices are all distinct, so at most one branch runs; the iconStyleItem row
                // does nothing when clicked.
                if (position == printTestItem) {
                    ReceiptPrintTest printTest = new ReceiptPrintTest();
                    printTest.print(TestActivity.this);
                } else if (position == iconStyleItem) {
                    // this item has no action
                } else if (position == todoItem) {
                    startActivity(new Intent(TestActivity.this, TodoEventListActivity.class));
                } else if (position == calendarItem) {
                    startActivity(new Intent(TestActivity.this, TestDate.class));
                } else if (position == chronicItem) {
                    startActivity(new Intent(TestActivity.this, ChronicDiseaseActivity.class));
                } else if (position == pstnItem) {
                    // Prepares a call through PstnCallService with a fixed test number; the result
                    // goes to the callback below.
                    PstnCallService.prepareCall(TestActivity.this, "13000000000", new LoginCallbacks.ResultCallback<PstnCallService.CallInfo>() {
                        @Override
                        public void onResult(RObject<PstnCallService.CallInfo> result) {

                        }
                    });
                } else if (position == saleItem) {
                    startActivity(new Intent(TestActivity.this, MemberCardActivity.class));
                } else if (position == goodsDetailItem) {
                    startActivity(new Intent(TestActivity.this, PosGoodsInfoListActivity.class));
                } else if (position == printOrderItem) {
                    startActivity(new Intent(TestActivity.this, PosPrintOrderListActivity.class));
                } else if (position == searchItem) {
                    startActivity(new Intent(TestActivity.this, SwipeTestActivity.class));
                }
            }
        });
        // Runs last, after the adapter exists, so the row count and indices are set before the
        // list first draws its rows.
        buildItems();
    }

    /**
     * Reads the outer activity's index fields each time it is asked, so it reflects whatever
     * buildItems last assigned.
     */
    class MenuAdapter extends BaseFragmentAdapter {
        private Context context;

        public MenuAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }

        @Override
        public int getCount() {
            // The list shows no rows until buildItems has set itemCount.
            return itemCount;
        }

        @Override
        public Object getItem(int i) {
            // No item objects exist; the click handler works only from the row position.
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
            View view = convertView;
            // Every row is a TextSettingsCell, so a recycled view can always be reused.
            if (view == null) {
                view = new TextSettingsCell(context);
            }
            // The cast holds because every view this adapter creates is a TextSettingsCell.
            TextSettingsCell textCell = (TextSettingsCell) view;
            if (position == printTestItem) {
                textCell.setText("测试欧巴马打印", true);
            } else if (position == todoItem) {
                textCell.setText("测试待办事项", true);
            } else if (position == calendarItem) {
                textCell.setText("测试日历控件", true);
            } else if (position == iconStyleItem) {
                textCell.setText("测试单品销售图标样式", true);
            } else if (position == chronicItem) {
                textCell.setText("测试慢病管理", true);
            } else if (position == pstnItem) {
                textCell.setText("测试PSTN", true);
            } else if (position == saleItem) {
                textCell.setText("测试商品售出", true);
            } else if (position == goodsDetailItem) {
                textCell.setText("测试商品详情", true);
            } else if (position == printOrderItem) {
                textCell.setText("测试打印订单", true);
            } else if (position == searchItem) {
                textCell.setText("测试数据搜索", true);
            }
            return view;
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty even while itemCount is 0.
            return false;
        }
    }
}
