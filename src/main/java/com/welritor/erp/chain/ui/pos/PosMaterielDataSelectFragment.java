/*
 * Extends a data-select dialog for picking a POS item so that a chosen row is completed with a
 * server-side price before it is reported. completedSelected keeps the row in selectedData and
 * either opens a nested batch picker first or goes straight to requestPrice, which calls
 * CloudPosFacade GetMobileMaterielPrice. A returned price overwrites UNITPRICE and the row goes to
 * noticeSelectedListener; any failure goes through onCanceled instead. For paging, checkPageData
 * captures a PAGEFILTER property from the first page and formatRequestArgs sends it with every
 * later page.
 */
package com.welritor.erp.chain.ui.pos;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.components.DataSelectDelegate;
import com.welritor.erp.library.ui.components.DataSelectInputFragment;

import java.util.HashMap;
import java.util.List;

public class PosMaterielDataSelectFragment extends DataSelectInputFragment {
    private String stockId;
    private String vipNo;

    private String employeeGuid;

    /**
     * Row picked in the list, kept by reference and filled in place by the batch-picker callback
     * and the price callback before it is handed on.
     */
    private Bundle selectedData;
    /**
     * PAGEFILTER value read from the first page's table; stays null until a first page with rows
     * arrives.
     */
    private String pageFilter3;
    /**
     * When true, searchAll makes selections and cancels be ignored with a busy toast.
     */
    private boolean processing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created; each missing key falls back to an
        // empty string.
        Bundle arguments = getArguments();
        stockId = arguments.getString("curr_employee_stockid", "");
        vipNo = arguments.getString("curr_customervip_no", "");
        employeeGuid = arguments.getString("curr_employee_guid", "");
    }

    @Override
    public void onDestroy() {
        ConnectManager.getInstance().destroyInitiator(PosMaterielDataSelectFragment.class);
        super.onDestroy();
    }

    /**
     * Opens a second DataSelectInputFragment running the PosDataSelectForBatchNo query for this
     * item, narrowed by the stock ID and monitor code passed in the "dataselect_other" bundle.
     */
    private void showBatchNoSelector(String materielGUID, String monitorCode) {
        Bundle args = new Bundle();
        args.putString("dataselect_name", "批次选择");
        args.putString("dataselect_handlername", "CloudPosFacade");
        args.putString("dataselect_querytype", "PosDataSelectForBatchNo");
        args.putString("dataselect_inputinfo", materielGUID);

        Bundle other = new Bundle();
        other.putString("STOCKID", stockId);
        other.putString("MONITORCODE", monitorCode);
        args.putBundle("dataselect_other", other);

        DataSelectInputFragment inputFragment = new DataSelectInputFragment();
        inputFragment.setArguments(args);
        inputFragment.isOnlyOneDefaultSelect(true);
        inputFragment.setDataSelectDelegate(new DataSelectDelegate() {
            @Override
            public void onCancel(String message) {
                // Cancelling the batch picker cancels the whole item selection.
                onCanceled(message);
            }

            @Override
            public boolean onSelected(List<Bundle> values) {
                // Only the first picked batch is used, so values must hold at least one row; its
                // three columns land on selectedData before pricing continues.
                Bundle bundle = values.get(0);
                selectedData.putString("BATCHNO", bundle.getString("批号"));
                selectedData.putString("BATCHNUMBER", bundle.getString("批次号"));
                selectedData.putString("BATCHNO_MAX_COUNT", bundle.getString("数量"));

                searchWithPercent();

                return true;
            }
        });
        // Back and outside touches cannot dismiss the batch picker, so it ends only through
        // onSelected or onCancel.
        inputFragment.setCancelable(false);
        inputFragment.show(getFragmentManager(), "dataselect");
    }

    /**
     * Shows a busy title while a price request is out and restores dataSelectName afterwards; has
     * no effect when the fragment is embedded rather than shown as a dialog.
     */
    private void setDetailChecked(boolean checked) {
        if (getShowsDialog()) {
            getDialog().setTitle(checked ? "正在处理商品信息..." : dataSelectName);
        }
    }

    /**
     * Returns the processing flag and toasts a busy notice when it is set; callers go on only when
     * it is false.
     */
    private boolean searchAll() {
        if (processing) {
            Toast.makeText(getActivity(), "正在处理商品信息...", Toast.LENGTH_SHORT).show();
        }
        return processing;
    }

    /**
     * Price failures end the selection as a cancel carrying the failure message.
     */
    private void startSearch(String message) {
        onCanceled(message);
    }

    /**
     * Uses the row's GUID and its current UNITPRICE, which is the list retail price, as the
     * fallback ORGPRICE.
     */
    private void searchWithPercent() {
        requestPrice(selectedData.getString("GUID"), selectedData.getString("UNITPRICE"));
    }

    @Override
    protected void completedSelected(Bundle values) {
        if (!searchAll()) {
            selectedData = values;
            selectedData.putString("UNIT", values.getString("单位"));
            selectedData.putString("UNITPRICE", values.getString("零售价"));
            if (TextUtils.equals("1", values.getString("选择批次", "0"))) {
                // MONITORCODE is sent as an empty string when the row has no such key.
                showBatchNoSelector(selectedData.getString("GUID"), selectedData.containsKey("MONITORCODE") ? selectedData.getString("MONITORCODE") : "");
            } else {
                searchWithPercent();
            }
        }
    }

    @Override
    protected void onCanceled(String message) {
        // The busy check also guards cancels, so nothing is reported while processing is set.
        if (!searchAll()) {
            noticeCanceledListener(message);
        }
    }

    private void requestPrice(String materielGUID, String defaultPrice) {
        setDetailChecked(true);
        HashMap<String, Object> args = new HashMap<>();
        args.put("MATERIELGUID", materielGUID);
        args.put("EMPLOYEEGUID", employeeGuid);
        // A null or empty VIP number is sent as "".
        args.put("VIPGUID", TextUtils.isEmpty(vipNo) ? "" : vipNo);
        args.put("ORGPRICE", defaultPrice);
        AuthenticatedERPProtocol protocol = AuthenticatedERPProtocol.create("facade_app", "CloudPosFacade", "GetMobileMaterielPrice", args);

        ERPRequestSender.sendRequest(getActivity(), "facade_app", protocol, new ERPDelegate() {
            @Override
            public void run(Object result, Exception e) {
                onPriceResult((HashMap<String, Object>) result, e);
            }

            public void onPriceResult(HashMap<String, Object> result, Exception e) {
                // The title is restored before the outcome is handled, so it is reset on success
                // and on every failure path.
                setDetailChecked(false);
                if (e == null) {
                    // A null result, a missing Price key and a null Price value all give the same
                    // failure message.
                    if (result == null) {
                        startSearch("获取价格失败");
                    } else {
                        Object priceObject = result.containsKey("Price") ? result.get("Price") : null;
                        if (priceObject == null) {
                            startSearch("获取价格失败");
                        } else {
                            // Whatever type Price has is stored as its string form; for example
                            // the number 12.5 becomes "12.5" and replaces the list price.
                            String price = priceObject.toString();
                            selectedData.putString("UNITPRICE", price);
                            noticeSelectedListener(selectedData);
                        }
                    }
                } else {
                    // The exception message is appended after a newline; a null message leaves
                    // only the prefix.
                    String message = "获取价格失败请重试!\n" + (e.getMessage() == null ? "" : e.getMessage());
                    startSearch(message);
                }
            }
        });
    }

    @Override
    protected void formatRequestArgs(int page, HashMap<String, Object> args) {
        // Base arguments are built first, and PAGEFILTER is added only from page 2 on, so a
        // first-page request never carries it.
        super.formatRequestArgs(page, args);
        if (page > 1) {
            args.put("PAGEFILTER", pageFilter3);
        }
    }

    @Override
    protected void checkPageData(int page) {
        // Only the first page refreshes the filter, and only when it has rows; an empty first page
        // keeps the value from an earlier load.
        if (page <= 1) {
            RCPDataTable table = getMainBindData();
            if (table != null && table.RowsCount() > 0) {
                pageFilter3 = table.GetExtendedPropertity("PAGEFILTER");
            }
        }
        super.checkPageData(page);
    }
}
