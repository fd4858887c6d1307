/*
 * Spot-check counting screen built on InventoryInputFragment, which supplies createParams, the
 * bill and unit fields, the list adapter and the quantity input. When the activity is created, it
 * asks GetInventoryMaterielSelectType for materielType and finishes the activity if that query
 * fails. A submitted code opens InventoryMaterielSelectActivity with request code 100. Its result
 * fills the detail list, quantity, batch number and serial numbers. canCheck validates that
 * selection, and onCheck sends it to SavaChouPan. An empty reply counts as saved: the record count
 * goes up and the input is reset.
 */
package com.welritor.erp.library.ui.inventory.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.welritor.android.network.BaseClient;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.FacadeParser;
import com.welritor.android.network.protocol.RCPProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.erp.library.session.FacadeRequestHelper;
import com.welritor.erp.library.session.FacadeUrls;
import com.welritor.erp.library.session.SessionAuthHandler;
import com.welritor.erp.library.ui.inventory.InventoryBillArgs;
import com.welritor.erp.library.ui.inventory.InventoryMaterielSelectActivity;
import com.welritor.erp.library.ui.inventory.PairListAdapter;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InventorySpotCheckFragment extends InventoryInputFragment {

    /**
     * Set only from a selection result; canCheck requires it when updateMarkInfo is true.
     */
    private String batchNo;

    /**
     * Serial numbers joined with ";" and sent as SN.
     */
    private String serialNumbers;
    /**
     * Result of the type query, passed on to the selection activity; null after a failed query.
     */
    private String materielType;

    /**
     * True only for the value "1"; null or any other value means canCheck does not ask for a batch
     * number.
     */
    private boolean updateMarkInfo() {
        return !TextUtils.isEmpty(materielType) && TextUtils.equals(materielType, "1");
    }

    private void submitScanCode() {
        // The progress indicator stays until the callback, which hides it on both paths.
        showProgress("\u68c0\u6d4b\u62bd\u76d8\u65b9\u5f0f");

        Map<String, Object> params = createParams();
        // DJBH is sent as null for this type query, unlike onCheck, which sends billNo.
        params.put("DJBH", null);

        RCPProtocol protocol = new RCPProtocol(FacadeUrls.resolveUrl(cookie),
                "CloudInventoryFacade",
                "GetInventoryMaterielSelectType",
                params)
                .withToken(new RCPProtocol.TokenListener() {
                    @Override
                    public String createToken() {
                        return FacadeRequestHelper.getInstance().getServerUrl(cookie);
                    }
                });
        Message message = new Message.MessageBuilder()
                .withProtocol(protocol)
                .withParser(new FacadeParser<String>())
                .build();
        FacadeClient.requestFacade(getActivity(), message, new BaseClient.Callback() {
            @Override
            public void onResult(final Message requestMessage, Message responseMessage) {
                hideProgress();
                // A null responseMessage means success, and the parsed result is then read from
                // the request message's ResponseProtocol; a non-null one carries the error text in
                // msg.
                if (responseMessage == null) {
                    ResponseProtocol protocol = (ResponseProtocol) requestMessage.protocol;
                    materielType = (String) protocol.getResponse();
                } else {
                    materielType = null;
                    Toast.makeText(getActivity(), String.format("\u5f02\u5e38:%s", responseMessage.msg), Toast.LENGTH_SHORT).show();
                    // Without a material type the screen cannot go on, so the hosting activity is
                    // finished after the toast.
                    getActivity().finish();
                }
            }
        }, new SessionAuthHandler(getActivity(), cookie));
    }

    @Override
    protected void onCheck() {
        showCheckProgress(true);

        Map<String, Object> params = createParams();
        // A null batch or serial value is sent as an empty string. SPID is the adapter's group
        // title, which initData sets to the product code. SPSL is the entered quantity.
        params.put("BATCHNO", batchNo == null ? "" : batchNo);
        params.put("DJBH", billNo);
        params.put("FDBS", unitCode);
        params.put("DEVICECODE", deviceCode);
        params.put("SN", serialNumbers == null ? "" : serialNumbers);
        params.put("SPID", getListAdapter().getGroupTitle());
        params.put("SPSL", getQuantity());

        RCPProtocol protocol = new RCPProtocol(FacadeUrls.resolveUrl(cookie),
                "CloudInventoryFacade",
                "SavaChouPan",
                params)
                .withToken(new RCPProtocol.TokenListener() {
                    @Override
                    public String createToken() {
                        return FacadeRequestHelper.getInstance().getServerUrl(cookie);
                    }
                });
        Message message = new Message.MessageBuilder()
                .withProtocol(protocol)
                .withParser(new FacadeParser<String>())
                .build();
        FacadeClient.requestFacade(getActivity(), message, new BaseClient.Callback() {
            @Override
            public void onResult(final Message requestMessage, Message responseMessage) {
                showCheckProgress(false);
                if (responseMessage == null) {
                    ResponseProtocol protocol = (ResponseProtocol) requestMessage.protocol;
                    CharSequence msg = (CharSequence) protocol.getResponse();
                    // An empty reply means the count was saved: the highlight is cleared, the
                    // record count goes up and the input is reset for the next item. Any other
                    // text is shown as the server's error, with the quantity highlighted.
                    if (TextUtils.isEmpty(msg)) {
                        highlightQuantity(false);

                        MessageDialogs.showShortToast((Context) getActivity(), (CharSequence) "\u6210\u529f");
                        increaseRecordCount();
                        resetInput();
                    } else {
                        highlightQuantity(true);

                        Toast.makeText(getActivity(), String.format("\u5f02\u5e38:%s", protocol.getResponse()), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A transport or session failure highlights the quantity the same way, using
                    // the message from responseMessage.msg.
                    highlightQuantity(true);

                    Toast.makeText(getActivity(), String.format("\u5f02\u5e38:%s", responseMessage.msg), Toast.LENGTH_SHORT).show();
                }
            }
        }, new SessionAuthHandler(getActivity(), cookie));
    }

    @Override
    protected void initData(Bundle result) {
        // Builds six label-value rows, using the same labels as keys into the selection bundle.
        // The first value also becomes the group title, which canCheck requires to be non-empty
        // and onCheck sends as SPID.
        List<Pair<String, String>> pairs = new ArrayList<>();

        String code = result.getString("\u8d27\u53f7");
        pairs.add(new Pair<>("\u8d27\u53f7", code));
        pairs.add(new Pair<>("\u54c1\u540d", result.getString("\u54c1\u540d")));
        pairs.add(new Pair<>("\u89c4\u683c", result.getString("\u89c4\u683c")));
        pairs.add(new Pair<>("\u6761\u7801", result.getString("\u6761\u7801")));
        pairs.add(new Pair<>("\u5355\u4f4d", result.getString("\u5355\u4f4d")));
        pairs.add(new Pair<>("\u751f\u4ea7\u5355\u4f4d", result.getString("\u751f\u4ea7\u5355\u4f4d")));

        PairListAdapter listAdapter = getListAdapter();
        listAdapter.setData(code, pairs);
        listAdapter.notifyDataSetChanged();

        // Scrolls back to the top so the new item's first row is visible.
        getListView().smoothScrollToPosition(0);
    }

    @Override
    protected void onCodeSubmitted(String key) {
        // Empty input only shows a toast; otherwise the selection activity opens with request code
        // 100, which onActivityResult matches.
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(getActivity(), "\u8bf7\u626b\u63cf\u6216\u8005\u8f93\u5165\u8d27\u7269\u68c0\u7d22\u6761\u4ef6", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), InventoryMaterielSelectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cookie_key", cookie);
            bundle.putString("TYPE", type);
            bundle.putInt("METHOD", methodType);
            bundle.putString("select_input", key);
            // materielType is still null if the asynchronous type query has not yet answered; the
            // bill args mark the form as FORM_CHECK.
            bundle.putString("select_querytype", "GetInventorySpotCheckMaterielDataSelect");
            bundle.putString("select_materiel_type", materielType);
            bundle.putBundle("inventory_bill_entity", new InventoryBillArgs.InventoryBillArgsBuilder().setBillNo(billNo)
                    .setScopeCode(unitCode).setScopeName(unitName).setType(type).setMode(methodType).setDeviceCode(deviceCode)
                    .setForm("FORM_CHECK").build());
            intent.putExtras(bundle);

            startActivityForResult(intent, 100);
        }
    }

    /**
     * Runs three checks in order: an item is selected with a non-empty title, the quantity is
     * above zero (focus then moves to the quantity input), and a batch number is present when
     * updateMarkInfo is true. The first failure shows a toast and returns false.
     */
    @Override
    protected boolean canCheck() {
        boolean valid = false;
        PairListAdapter listAdapter = getListAdapter();
        if (listAdapter == null || listAdapter.isEmpty() || TextUtils.isEmpty(listAdapter.getGroupTitle())) {
            Toast.makeText(getActivity(), "\u9009\u62e9\u7684\u5546\u54c1\u4e0d\u7b26\u5408\u89c4\u5219", Toast.LENGTH_SHORT).show();
        } else if (getQuantity() <= 0) {
            Toast.makeText(getActivity(), "\u76d8\u70b9\u6570\u91cf\u8f93\u5165\u4e0d\u7b26\u5408", Toast.LENGTH_SHORT).show();

            focusQuantityInput();
        } else {
            if (updateMarkInfo() && TextUtils.isEmpty(batchNo)) {
                Toast.makeText(getActivity(), "\u672a\u9009\u62e9\u6279\u53f7", Toast.LENGTH_SHORT).show();
            } else {
                valid = true;
            }
        }

        return valid;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the material-type query each time the activity is created; onCodeSubmitted and
        // canCheck depend on its result.
        submitScanCode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result of request 100 is handled; a cancelled selection leaves the
        // screen as it was.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getBundleExtra("materiel_select_data");

            // The checked quantity comes from PDSL before initData replaces the rows.
            setCheckedQuantity(bundle.getString("PDSL"));

            initData(bundle);

            dismissInput();

            // Batch and serial rows are appended after initData, so they follow the six base rows.
            if (data.hasExtra("batch_no_select_data")) {
                batchNo = data.getStringExtra("batch_no_select_data");
                getListAdapter().getPairs().add(new Pair<>("\u6279\u53f7", batchNo));
            }
            if (data.hasExtra("sn_select_data")) {
                bundle = data.getBundleExtra("sn_select_data_key");
                String snKey = bundle.getString("sn_select_data_key");

                ArrayList<String> sns = data.getStringArrayListExtra("sn_select_data_sns");
                // The quantity becomes the number of serials, for example three scanned serials a,
                // b and c give quantity 3 and SN "a;b;c".
                setQuantity(sns.size());

                serialNumbers = StringUtils.join(sns, ";");
                getListAdapter().getPairs().add(new Pair<>(snKey, serialNumbers));
            }

            PairListAdapter listAdapter = getListAdapter();
            listAdapter.notifyDataSetChanged();

            // Scrolls to the last row so the appended batch or serial rows are visible; with one
            // row or none there is no scroll.
            int count = listAdapter.getCount();
            if (count > 1) {
                getListView().smoothScrollToPosition(count - 1);
            }

            highlightList();
        }
    }
}
