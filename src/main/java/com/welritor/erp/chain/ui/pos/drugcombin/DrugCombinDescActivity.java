/*
 * Shows one drug combination. It reads its identifiers from the launching intent and asks the
 * CloudBaseFacade service for GetDrugCombinDescData. The first returned table fills a title and
 * subtitle, and the second goes to DrugCombinDescAdapter for the list. Tapping a row's button
 * opens DrugCombinReplaceFragment with that row's alternatives, and the chosen alternative is
 * written back into the adapter at the same position. A malformed response or a network error
 * closes the screen after a toast, and the request is kept in a field so it can be cancelled when
 * the activity is destroyed.
 */
package com.welritor.erp.chain.ui.pos.drugcombin;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.http.ErpRequests;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.ui.BaseActivity;
import com.welritor.erp.library.ui.TitleSubTitleItems;
import com.welritor.erp.library.ui.callback.ItemActionListener;
import com.welritor.erp.library.ui.spantext.TextSpanHelper;
import com.welritor.erp.library.utils.CellFormatter;
import com.welritor.erp.library.utils.DataFormatUtils;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.RCPDataSet;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DrugCombinDescActivity extends BaseActivity {
    private String cookieKey;
    private String billTemplateGuid;
    private String billDataSourceCode;
    private String drugCombinGuid;

    private TextView titleView;
    private TextView subtitleView;
    private ListView detailListView;

    private DrugCombinDescAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window pans rather than resizes when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_base_action_bar_frame);
        initToolbar();

        ViewGroup root = (ViewGroup) findViewById(R.id.content_frame);
        LayoutInflater inflater = getLayoutInflater();
        // The screen's own layout is inflated into the shared frame's content_frame, so the views
        // looked up later come from activity_drugcombin_desc.
        inflater.inflate(R.layout.activity_drugcombin_desc, root, true);

        initToolbar();
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setTitle("用药组合");

        // Assumes the intent carries extras. Each key falls back to a default, so a missing guid
        // is sent to the service as an empty string.
        Bundle extras = getIntent().getExtras();
        cookieKey = extras.getString("cookie_key", "facade_app");
        billTemplateGuid = extras.getString("billtemplate_guid", "");
        billDataSourceCode = extras.getString("billdatasource_code", "");
        drugCombinGuid = extras.getString("drugcombin_guid", "");
        // Views and adapter must be bound before the request starts, because the success callback
        // writes straight into titleView, subtitleView and adapter.
        initSwipeRefresh();
        updateProgressOffset();
    }

    /**
     * Looks up the header and list views and attaches a DrugCombinDescAdapter whose primary row
     * action opens the replacement dialog; the secondary action is ignored.
     */
    private void initSwipeRefresh() {
        titleView = (TextView) findViewById(R.id.drugcombin_main_title);
        subtitleView = (TextView) findViewById(R.id.drugcombin_main_subtitle);
        detailListView = (ListView) findViewById(R.id.drugcombin_detail_list);

        adapter = new DrugCombinDescAdapter(this, new ItemActionListener() {
            @Override
            public void onAction(int position) {
                showReplaceDialog(position);
            }

            @Override
            public void onSecondaryAction(int position) {

            }
        });
        detailListView.setAdapter(adapter);
    }

    /**
     * Passes the row's position and its replacement candidates to the dialog, and when the user
     * picks one the adapter swaps it into that same position. The list comes from getReplaceList
     * and is null when no non-default row shares the item's replace number.
     */
    private void showReplaceDialog(int position) {
        ArrayList<DrugCombinDescAdapter.DrugCombinItem> replaceList = adapter.getReplaceList(position);

        DrugCombinReplaceFragment fragment = new DrugCombinReplaceFragment();
        Bundle args = new Bundle();
        args.putInt("replace_position", position);
        args.putParcelableArrayList("items", replaceList);
        fragment.setArguments(args);
        fragment.setOnReplaceListener(new DrugCombinReplaceFragment.OnReplaceListener() {
            @Override
            public void onReplace(int position, DrugCombinDescAdapter.DrugCombinItem item) {
                adapter.replaceItem(position, item);
            }
        });
        fragment.show(getSupportFragmentManager(), "replace");
    }

    /**
     * Kept so onDestroy can cancel a request still in flight.
     */
    private FacadeRetryRequest request;

    /**
     * Sends the three identifiers as BILLTEMPLATEGUID, BILLDATASOURCECODE and GUID. The result
     * must hold exactly two tables: table 0 for the header and table 1 for the detail rows.
     */
    private void updateProgressOffset() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("BILLTEMPLATEGUID", billTemplateGuid);
        params.put("BILLDATASOURCECODE", billDataSourceCode);
        params.put("GUID", drugCombinGuid);
        HttpRequestParams httpRequestParams = new HttpRequestParams("CloudBaseFacade", "GetDrugCombinDescData", params);
        request = ErpRequests.request(this, cookieKey, httpRequestParams, new Listener<RCPDataSet>() {
            @Override
            public void onSuccess(RCPDataSet response) {
                // A response with one or three tables is handled like a null one: a toast, then
                // the screen closes.
                if ((response != null) && (response.DataTables.size() == 2)) {
                    RCPDataTable headerTable = response.getTable(0);
                    bindHeader(headerTable);
                    RCPDataTable detailTable = response.getTable(1);
                    bindDetailList(detailTable);
                } else {
                    MessageDialogs.showShortToast(DrugCombinDescActivity.this, "用药组合数据异常");
                    finish();
                }
            }

            @Override
            public void onError(NetroidError error) {
                MessageDialogs.showExceptionToast(DrugCombinDescActivity.this, error);
                finish();
            }
        });
    }

    /**
     * Only row 0 of the header table is shown. For title keys [A, B] the title becomes cell A, a
     * placeholder gap, then cell B, with each cell passed through orPlaceholder; the subtitle is
     * built the same way from subTitleItems. If no layout config can be parsed, the views keep
     * their old text, and an empty table clears both.
     */
    private void bindHeader(RCPDataTable table) {
        TitleSubTitleItems layoutConfig = DataFormatUtils.getColumnFormat(table);
        if (layoutConfig == null) {
            MessageDialogs.showShortToast(this, "解析布局配置参数异常");
        } else if ((table != null) && (table.RowsCount() > 0)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int index;
            index = 0;
            for (String key : layoutConfig.titleItems) {
                if (index > 0) {
                    builder.append(TextSpanHelper.emptyPlaceholder());
                }
                CharSequence cellData = CellFormatter.formatCellByName(table, 0, key, true);
                builder.append(TextSpanHelper.orPlaceholder(cellData));
                index++;
            }
            titleView.setText(builder);
            // The same builder is reused for the subtitle, so it is emptied once the title is set.
            builder.clear();
            index = 0;
            for (String key : layoutConfig.subTitleItems) {
                if (index > 0) {
                    builder.append(TextSpanHelper.emptyPlaceholder());
                }
                CharSequence cellData = CellFormatter.formatCellByName(table, 0, key, true);
                builder.append(TextSpanHelper.orPlaceholder(cellData));
                index++;
            }
            subtitleView.setText(builder);
        } else {
            titleView.setText("");
            subtitleView.setText("");
        }
    }

    /**
     * Replaces all rows at once. The adapter also regroups the alternatives, so earlier swaps are
     * discarded.
     */
    private void bindDetailList(RCPDataTable table) {
        adapter.setData(table);
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancels the pending data request before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (request != null) {
            request.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // The up arrow enabled in onCreate simply closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return (result);
    }
}
