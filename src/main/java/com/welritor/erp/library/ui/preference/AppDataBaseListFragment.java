/*
 * Lets the user pick an account set from the server registered as "facade_app" and reports the
 * choice to a SelectionListener. It sends the "login"/"GetAccountInfo" call, takes the second
 * table of the returned RCPDataSet, turns each row into a bundle with TITLE and SUBTITLE, and
 * loads those bundles into the list adapter. The static loadAccountInfo path fetches the same
 * table without any UI and hands back only its first row. The dialog reloads its rows once its
 * activity exists and closes itself after an item is clicked.
 */
package com.welritor.erp.library.ui.preference;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.welritor.android.network.BaseClient;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.rcp.RCPDataSet;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.parser.FacadeParser;
import com.welritor.android.network.protocol.RCPProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.session.FacadeUrls;
import com.welritor.erp.library.utils.MessageDialogs;

import java.util.ArrayList;
import java.util.List;

public class AppDataBaseListFragment extends PreferenceSingChoiceListDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Maps one row to the bundle shape that the adapter and listeners read: the NAME column goes
     * into TITLE and the CODE column into SUBTITLE, both formatted by CellFormatter.
     */
    public static Bundle rowToBundle(RCPDataTable table, int rowIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", CellFormatter.getCellString(table, rowIndex, "NAME"));
        bundle.putString("SUBTITLE", CellFormatter.getCellString(table, rowIndex, "CODE"));
        return bundle;
    }

    /**
     * Delivers only the first row: a table with 3 rows yields row 0's bundle. The listener gets
     * null when the table has no rows, when fewer than two tables come back, or when the request
     * fails. The listener may itself be null.
     */
    public static void loadAccountInfo(final Context context, final SelectionListener listener) {
        RCPProtocol protocol = new RCPProtocol(FacadeUrls.resolveUrl("facade_app"), "login", "GetAccountInfo", null);

        FacadeClient.requestFacade(context, new Message.MessageBuilder()
                .withProtocol(protocol)
                .withParser(new FacadeParser<RCPDataSet>())
                .build(), new BaseClient.Callback() {

            @Override
            public void onResult(Message request, Message response) {
                // A null response message is the success case here; the parsed data set is read
                // back from the request's protocol, which must be a ResponseProtocol.
                if (response == null) {
                    RCPDataSet dataSet = (RCPDataSet) ((ResponseProtocol) request.protocol).getResponse();
                    Bundle result = null;
                    // Account rows live only in the table at index 1, so a data set with 0 or 1
                    // tables counts as empty.
                    RCPDataTable table = (dataSet == null || dataSet.DataTables.size() < 2) ? null : dataSet.DataTables.get(1);
                    if (table != null && table.RowsCount() > 0) {
                        result = rowToBundle(table, 0);
                    }
                    if (listener != null) {
                        listener.onItemSelected(result);
                    }
                } else {
                    // The listener is still called with null on failure, so a caller hears back in
                    // both outcomes.
                    MessageDialogs.showShortToastMessage(context, String.format("获取帐套信息异常:%s", response.msg));
                    if (listener != null) {
                        listener.onItemSelected(null);
                    }
                }
            }

        }, null);
    }

    public AppDataBaseListFragment() {
        setTitle("应用帐套配置");
    }

    @Override
    protected AdapterView.OnItemClickListener createItemClickListener() {
        return this;
    }

    /**
     * Replaces the whole adapter list; a null or empty table gives an empty list and clears any
     * earlier rows.
     */
    private void showRows(RCPDataTable dataTable) {
        List<Bundle> items = new ArrayList<>();
        if (dataTable != null) {
            int rowsCount = dataTable.RowsCount();
            if (rowsCount > 0) {
                for (int i = 0; i < rowsCount; i++) {
                    Bundle bundle = rowToBundle(dataTable, i);
                    items.add(bundle);
                }
            }
        }
        getAdapter().setItems(items);
    }

    /**
     * Before sending, checks that the session holds a non-empty "facade_app" URL; if not, only a
     * toast is shown and the loading state is never turned on. The request itself builds its URL
     * through FacadeUrls.resolveUrl, not from the checked entity.
     */
    private void reloadAccounts() {
        final Context context = getActivity();
        FacadesEntity facadesEntity = SessionManager.getInstance().getFacade("facade_app");
        String url = facadesEntity == null ? null : facadesEntity.getUrl();
        if (TextUtils.isEmpty(url)) {
            MessageDialogs.showShortToastMessage(getActivity(), "应用服务器地址读取失败");
        } else {
            setLoading(true);
            RCPProtocol protocol = new RCPProtocol(FacadeUrls.resolveUrl("facade_app"), "login", "GetAccountInfo", "");
            FacadeClient.requestFacade(context, new Message.MessageBuilder()
                    .withProtocol(protocol)
                    .withParser(new FacadeParser<RCPDataSet>())
                    .build(), new BaseClient.Callback() {
                @Override
                public void onResult(Message request, Message response) {
                    // Loading is turned off first so both branches leave the dialog idle.
                    setLoading(false);
                    if (response == null) {
                        RCPDataSet dataSet = (RCPDataSet) ((ResponseProtocol) request.protocol).getResponse();
                        setMessage("无数据");
                        RCPDataTable dataTable = (dataSet == null || dataSet.DataTables.size() < 2) ? null : dataSet.DataTables.get(1);
                        showRows(dataTable);
                    } else {
                        // On failure the server's message replaces the text and the list is
                        // emptied.
                        setMessage(response.msg);
                        showRows((RCPDataTable) null);
                    }
                }
            }, null);
        }
    }

    /**
     * Loading waits until here because reloadAccounts needs getActivity() for the request context
     * and the toast.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadAccounts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The bundle at the clicked position goes to the listener if one is set; the dialog is
     * dismissed either way.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SelectionListener listener = getListener();
        if (listener != null) {
            listener.onItemSelected(getAdapter().getBundle(position));
        }
        dismissLater();
    }
}
