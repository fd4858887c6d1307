/*
 * Looks up sales bills by an entered or scanned serial number and opens the monitor-code upload
 * screen for the chosen bill. The search button, the Enter key and onScanData2 all end in
 * queryRecords, which clears the input and the shared records list, shows the progress bar and
 * sends a QueryPosSellOut request. Its callback hides the progress bar and then either passes the
 * returned table to showResults or shows the error as a toast. showResults turns each row into a
 * BillRecord for BillAdapter. A tap on a row, or a result with exactly one row, opens the upload
 * screen with that bill number.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.cells.DoubleCodeCell;
import com.welritor.erp.library.bluetooth.ui.ScannerActivity;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.erp.library.utils.MessageDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitorCodeCollectionActivity extends ScannerActivity {
    private ScannerInputView inputView;
    private TextView titleView;
    private ProgressBar progressBar;
    private TextView emptyView;

    /**
     * Backing list shared by BillAdapter, the row click listener and showResults; queryRecords
     * empties it and showResults only appends, so it holds the rows of one query at a time.
     */
    private List<BillRecord> records;
    private BillAdapter resultAdapter;

    /**
     * Base hint with the search-icon span, kept so setEmptyHintVisible can rebuild the message
     * with or without the not-found line in front.
     */
    private CharSequence emptyHintText;
    private String lastQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        root.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(root, actionBar);
        actionBar.setTitle("电子监管码采集");

        // The listener is installed before the menu item exists; id -1 closes the screen and id 0
        // is the camera item added next.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    openQrScanner();
                }
            }
        });
        actionBar.createMenu().addItem(0, R.drawable.ic_camera_alt_white_24dp);

        FrameLayout searchLayout = new FrameLayout(this);
        root.addView(searchLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        inputView = new ScannerInputView(this);
        inputView.setBaseColor(0xff212121);
        inputView.setPrimaryColor(ThemeColors.backgroundColor);
        inputView.setFloatingLabel(0);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        inputView.setMaxLines(1);
        inputView.setSingleLine(true);
        inputView.setHint("请输入或者扫描小票流水号");
        inputView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The 64dp right margin leaves room for the 56dp search button laid over the same frame at
        // its right edge.
        searchLayout.addView(inputView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 8, 64, 8));

        ImageButton searchBtn = new ImageButton(this);
        searchBtn.setImageResource(R.drawable.ic_search_grey600_24dp);
        searchBtn.setBackgroundResource(R.drawable.list_selector);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read here because queryRecords empties the field.
                lastQuery = inputView.getText().toString();
                queryRecords(lastQuery);
            }
        });
        searchLayout.addView(searchBtn, LayoutHelper.createFrame(56, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 8, 0, 8));

        titleView = new TextView(this);
        titleView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(4), AndroidUtilities.dp(16), AndroidUtilities.dp(4));
        titleView.setTextColor(0x8a000000);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setText("检索的单据结果");
        titleView.setBackgroundColor(0xfff0f0f0);
        root.addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        FrameLayout listViewLayout = new FrameLayout(this);
        root.addView(listViewLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        ListView resultListView = new ListView(this);
        resultListView.setDivider(null);
        resultListView.setDividerHeight(0);
        resultListView.setVerticalScrollBarEnabled(false);
        resultListView.setSelector(R.drawable.list_selector);
        listViewLayout.addView(resultListView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP));

        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        listViewLayout.addView(progressBar, LayoutHelper.createFrame(48, 48, Gravity.CENTER));

        emptyView = new TextView(this);
        emptyView.setTextColor(0xff808080);
        emptyView.setTextSize(20);
        emptyView.setLineSpacing(AndroidUtilities.dp(4), 1.0f);
        emptyView.setGravity(Gravity.CENTER);
        SpannableString emptyHintText = new SpannableString("手工输入单据流水号点击 # 进行搜索\n同时支持 星禾一体机 扫描输入");
        // the "#" placeholder is shown as the search icon
        emptyHintText.setSpan(new ImageSpan(this, R.drawable.ic_search_grey600_24dp), 12, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.emptyHintText = emptyHintText;
        // At start the view shows only the base hint, without the not-found line.
        emptyView.setText(emptyHintText);
        listViewLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 16, 0, 16, 0));

        records = new ArrayList<>();
        resultAdapter = new BillAdapter(this);
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list has no header rows, so the click position indexes records directly.
                ActivityNavigator.openMonitorCodeUpload(MonitorCodeCollectionActivity.this, records.get(i).getBillNo());
            }
        });
        bindInputField(inputView);
    }

    /**
     * A null table counts as zero rows and shows the not-found hint. Each row's GUID, BILLNO,
     * BILLDATE and BILLTIME columns are copied into a new BillRecord and appended, since
     * queryRecords already cleared the list. With one row the upload screen opens at once; with,
     * say, three rows they are only listed and wait for a tap.
     */
    private void showResults(RCPDataTable table) {
        setEmptyHintVisible(table == null || table.RowsCount() == 0);
        int rowsSize = (table == null) ? 0 : table.RowsCount();
        BillRecord billRecord;
        for (int i = 0; i < rowsSize; i++) {
            billRecord = new BillRecord();
            billRecord.setGuid(CellFormatter.getTypedValue(table, i, "GUID"));
            billRecord.setBillNo(CellFormatter.getTypedValue(table, i, "BILLNO"));
            billRecord.setBillDate(CellFormatter.getTypedValue(table, i, "BILLDATE"));
            billRecord.setBillTime(CellFormatter.getTypedValue(table, i, "BILLTIME"));
            records.add(billRecord);
        }
        resultAdapter.notifyDataSetChanged();
        if (records.size() == 1) {
            BillRecord record = records.get(0);
            ActivityNavigator.openMonitorCodeUpload(MonitorCodeCollectionActivity.this, record.getBillNo());
        }
    }

    private void setLoading(boolean load) {
        progressBar.setVisibility(load ? View.VISIBLE : View.GONE);
    }

    /**
     * Order matters: the field is emptied and the keyboard hidden, then old results are cleared
     * and the adapter notified so no stale bills show during the request, and the empty hint is
     * hidden while the progress bar is up. The query text arrives as keychar, so emptying the
     * field first loses nothing.
     */
    private void queryRecords(final String keychar) {
        inputView.setText("");
        AndroidUtilities.hideKeyboard(inputView);
        records.clear();
        resultAdapter.notifyDataSetChanged();
        setEmptyHintVisible(false);
        setLoading(true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("INPUTINFO", keychar);
        // Sends the facade_app session request to the CloudPosFacade service's QueryPosSellOut
        // method with INPUTINFO set to the query; run casts the result to RCPDataTable and hands
        // it to handleResult along with any error.
        ERPRequestSender.sendRequest(this, "facade_app", AuthenticatedERPProtocol.create("facade_app", "CloudPosFacade", "QueryPosSellOut", params), new ERPDelegate() {
            public void handleResult(RCPDataTable rcpDataTable, Exception err) {
                setLoading(false);
                if (err == null) {
                    showResults(rcpDataTable);
                } else {
                    // On failure the list stays empty from queryRecords and the hint is shown with
                    // the not-found line.
                    MessageDialogs.showShortToastMessage(MonitorCodeCollectionActivity.this, err.getMessage());
                    setEmptyHintVisible(true);
                }
            }

            @Override
            public void run(Object result, Exception err) {
                handleResult((RCPDataTable) result, err);
            }
        });

    }

    /**
     * Builds fresh text on each call. True puts the not-found line above the base hint and shows
     * the view; false drops that line and hides the view, so the line is only seen after an empty
     * result or an error.
     */
    private void setEmptyHintVisible(boolean showMissingStateHint) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (showMissingStateHint) {
            ssb.append("没有检索到相关单据信息\n\n");
        }
        ssb.append(emptyHintText);
        emptyView.setText(ssb);
        emptyView.setVisibility(showMissingStateHint ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onScanData2(String barCode) {
        // The code is shown in the field and passed on; queryRecords empties the field again
        // before sending the request.
        inputView.setText(barCode);
        AndroidUtilities.hideKeyboard(inputView);
        queryRecords(barCode);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean res = false;
        // Any Enter key event is used up here; its key-up starts a query with the current input.
        // It never reaches the input view.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Only key-up starts the query, so one press with its down and up events sends one
            // request.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                lastQuery = inputView.getText().toString();
                queryRecords(lastQuery);
            }
            res = true;
        } else {
            res = super.dispatchKeyEvent(event);
        }
        return res;
    }

    /**
     * Reads the outer records list directly and keeps no copy, so every change to records in this
     * class is followed by notifyDataSetChanged.
     */
    public class BillAdapter extends BaseAdapter {
        private Context context;

        public BillAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not a BillRecord; code here reads rows from records
            // instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View root;
            // A recycled view is reused as is; the cast below holds because this adapter only ever
            // creates DoubleCodeCell rows.
            if (view == null) {
                root = new DoubleCodeCell(context);
            } else {
                root = view;
            }
            ((DoubleCodeCell) root).setValue(records.get(i).getBillNo(), R.drawable.ic_add_grey600_24dp, true);
            return root;
        }
    }

    /**
     * Holds the four columns copied from one result row; only the bill number is read back, for
     * the row label and the upload screen.
     */
    public class BillRecord {
        private String billDate;
        private String billTime;
        private String billNo;
        private String guid;

        public String getBillNo() {
            return billNo;
        }

        public void setBillTime(String billTime) {
            this.billTime = billTime;
        }

        public void setBillDate(String billDate) {
            this.billDate = billDate;
        }

        public void setBillNo(String billNo) {
            this.billNo = billNo;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }
    }
}
