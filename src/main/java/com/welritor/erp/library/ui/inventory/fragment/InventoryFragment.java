/*
 * Counting screen for one inventory bill. On activity creation it asks the server for the bill's
 * materiel select type. A submitted code opens InventoryMaterielSelectActivity, whose result fills
 * the item rows, the quantity and an optional batch number or serial list. canCheck validates that
 * input, and onCheck posts the counted quantity with UpdateInventoryQuantity. The requests use
 * createParams plus the billNo, unitCode and deviceCode fields it inherits.
 */
package com.welritor.erp.library.ui.inventory.fragment;

import android.app.Activity;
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

public class InventoryFragment extends InventoryInputFragment {
  /**
   * Set from a batch selection result; required by canCheck when updateMarkInfo is true.
   */
  private String batchNo;
  /**
   * Serial numbers from the selection result, joined with ';'.
   */
  private String serialNumbers;
  private String materielType;
  private String recordLabel;
  /**
   * Starts false; while false, canCheck skips the serial-number count check.
   */
  private boolean snEnabled = false;

  /**
   * On success the returned string is stored as materielType. A failure reply clears it and
   * finishes the hosting activity, so the screen closes.
   */
  private void submitScanCode() {
    showProgress("检测盘点类型...");
    HashMap<String, Object> params = createParams();
    params.put("DJBH", billNo);

    String serverUrl = FacadeUrls.resolveUrl(cookie);
    RCPProtocol protocol = new RCPProtocol(serverUrl,
        "CloudInventoryFacade",
        "GetInventoryMaterielSelectType",
        params
    ).withToken(new RCPProtocol.TokenListener() {
      @Override
      public String createToken() {
        return FacadeRequestHelper.getInstance().getServerUrl(cookie);
      }
    });

    Message request = new Message.MessageBuilder()
        .withProtocol(protocol)
        .withParser(new FacadeParser<String>())
        .build();
    FacadeClient.requestFacade(getActivity(), request, new BaseClient.Callback() {

      @Override
      public void onResult(Message request, Message response) {
        hideProgress();
        if (response == null) {
          ResponseProtocol<String> responseProtocol = (ResponseProtocol<String>) request.protocol;
          String response_error = responseProtocol.getResponse();

          // Here the response text is the select type itself, not an error message.
          materielType = (response_error);

        } else {
          materielType = null;
          getActivity().finish();
        }
      }
    }, new SessionAuthHandler(getActivity(), cookie));
  }

  // Materiel select type "1" requires a batch number
  private boolean updateMarkInfo() {
    // True only for exactly "1"; null, empty or any other value such as "2" gives false, and the
    // batch requirement is then skipped.
    return !TextUtils.isEmpty(materielType) && TextUtils.equals(materielType, "1");
  }

  /**
   * Runs the checks in order and stops at the first failure, each with its own toast. An item must
   * be loaded with a non-empty group title, the quantity must be above zero, a batch number is
   * needed when updateMarkInfo is true, and with snEnabled the quantity must equal the count of
   * ';'-separated serials; for example, "A;B;C" needs quantity 3.
   */
  @Override
  protected boolean canCheck() {
    boolean result = false;
    PairListAdapter adapter = getListAdapter();
    if (adapter == null || adapter.isEmpty() || TextUtils.isEmpty(adapter.getGroupTitle())) {
      Toast.makeText(getActivity(), "选择的商品不符合规则", Toast.LENGTH_SHORT).show();
    } else if (getQuantity() <= 0) {
      Toast.makeText(getActivity(), "盘点数量输入不符合", Toast.LENGTH_SHORT).show();
      focusQuantityInput();
    } else if (updateMarkInfo() && TextUtils.isEmpty(batchNo)) {
      Toast.makeText(getActivity(), "未选择批号", Toast.LENGTH_SHORT).show();
    } else {
      if (snEnabled) {
        if (!TextUtils.isEmpty(serialNumbers)) {
          String[] sns = serialNumbers.split(";");
          if (getQuantity() != sns.length) {
            Toast.makeText(getActivity(), String.format("已启用%s录入,盘点数量必须等于录入的%s数量",
                recordLabel), Toast.LENGTH_SHORT)
                .show();
          } else {
            result = true;
          }
        } else {
          Toast.makeText(getActivity(), String.format("未选择%s", recordLabel), Toast.LENGTH_SHORT).show();
        }
      } else {
        result = true;
      }
    }

    return result;
  }

  @Override
  protected void onCheck() {
    // Called after canCheck passes. SPID is the item number held as the adapter's group title and
    // SPSL is the quantity; BATCHNO and SN may be null when no batch or serials were chosen.
    showCheckProgress(true);

    HashMap<String, Object> params = createParams();
    params.put("DJBH", billNo);
    params.put("FDBS", unitCode);
    params.put("DEVICECODE", deviceCode);
    params.put("BATCHNO", batchNo);
    params.put("SN", serialNumbers);
    params.put("SPID", getListAdapter().getGroupTitle());
    params.put("SPSL", getQuantity());

    String serverUrl = FacadeUrls.resolveUrl(cookie);
    RCPProtocol protocol = new RCPProtocol(serverUrl,
        "CloudInventoryFacade",
        "UpdateInventoryQuantity",
        params
    ).withToken(new RCPProtocol.TokenListener() {
      @Override
      public String createToken() {
        return FacadeRequestHelper.getInstance().getServerUrl(cookie);
      }
    });

    Message request = new Message.MessageBuilder()
        .withProtocol(protocol)
        .withParser(new FacadeParser<String>())
        .build();
    FacadeClient.requestFacade(getActivity(), request, new BaseClient.Callback() {

      @Override
      public void onResult(Message request, Message response) {
        showCheckProgress(false);
        if (response == null) {
          ResponseProtocol<String> responseProtocol = (ResponseProtocol<String>) request.protocol;
          String response_error = responseProtocol.getResponse();

          // Empty response text means success: the record count is raised and the input is reset
          // for the next item. Any other text is shown as the error and the quantity is
          // highlighted.
          if (TextUtils.isEmpty(response_error)) {
            highlightQuantity(false);
            MessageDialogs.showShortToast(getActivity(), "成功");
            increaseRecordCount();
            resetInput();
          } else {
            highlightQuantity(true);
            Toast.makeText(getActivity(), String.format("异常:%s", response_error), Toast
                .LENGTH_SHORT)
                .show();
          }
        } else {
          // A non-null response is a failure reply. The input is kept, so the user can check
          // again.
          highlightQuantity(true);
          Toast.makeText(getActivity(), String.format("异常:%s", response.msg), Toast.LENGTH_SHORT)
              .show();
        }
      }
    }, new SessionAuthHandler(getActivity(), cookie));
  }

  /**
   * The item number both titles the group, which is later sent as SPID, and appears as the first
   * row. The rows follow a fixed order, and a key missing from the bundle gives a null value.
   */
  @Override
  protected void initData(Bundle data) {
    String groupName = data.getString("货号");

    List<Pair<String, String>> pairs = new ArrayList<>();
    pairs.add(new Pair<>("货号", groupName));
    pairs.add(new Pair<>("品名", data.getString("品名")));
    pairs.add(new Pair<>("规格", data.getString("规格")));
    pairs.add(new Pair<>("条码", data.getString("条码")));
    pairs.add(new Pair<>("单位", data.getString("单位")));
    pairs.add(new Pair<>("生产单位", data.getString("生产单位")));

    PairListAdapter adapter = getListAdapter();
    adapter.setData(groupName, pairs);
    adapter.notifyDataSetChanged();
    getListView().smoothScrollToPosition(0);
  }

  @Override
  protected void onCodeSubmitted(String text) {
    if (TextUtils.isEmpty(text)) {
      Toast.makeText(getActivity(), "请扫描或者输入货物检索条件", Toast.LENGTH_SHORT).show();
    } else {
      // Request code 100 ties this launch to onActivityResult. The selection activity receives the
      // cookie under cookie_key, along with the type, method, typed text, query name, materiel
      // type and bill details.
      Intent intent = new Intent(getActivity(), InventoryMaterielSelectActivity.class);
      Bundle data = new Bundle();

      data.putString("cookie_key", cookie);
      data.putString("TYPE", type);
      data.putInt("METHOD", methodType);

      data.putString("select_input", text);
      data.putString("select_querytype", "GetInventoryMaterielDataSelect");
      // materielType is still null here if the select type request has not returned.
      data.putString("select_materiel_type", materielType);
      data.putBundle("inventory_bill_entity", new InventoryBillArgs.InventoryBillArgsBuilder().setBillNo(billNo)
          .setScopeCode(unitCode).setScopeName(unitName).setType(type).setMode(methodType).setDeviceCode(deviceCode).build());

      intent.putExtras(data);
      startActivityForResult(intent, 100);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    submitScanCode();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request 100 with RESULT_OK is handled. initData replaces the rows first, so a batch or
    // serial row appended afterwards ends up last.
    if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
      Bundle bundle = data.getBundleExtra("materiel_select_data");

      setCheckedQuantity(bundle.getString("PDSL"));
      initData(bundle);
      dismissInput();

      // A batch selection fixes the quantity at 1. A serial selection sets the quantity to the
      // number of serials and stores them joined by ';'; for example, [A, B] gives quantity 2 and
      // "A;B".
      if (data.hasExtra("batch_no_select_data")) {
        batchNo = data.getStringExtra("batch_no_select_data");
        setQuantity(1);
        PairListAdapter adapter = getListAdapter();
        adapter.getPairs().add(new Pair<>("批号", batchNo));
      } else if (data.hasExtra("sn_select_data")) {
        Bundle snBundle = data.getBundleExtra("sn_select_data");
        String key = snBundle.getString("sn_select_data_key");
        ArrayList<String> sns = snBundle.getStringArrayList("sn_select_data_sns");

        setQuantity(sns.size());
        serialNumbers = StringUtils.join(sns, ";");

        PairListAdapter adapter = getListAdapter();
        adapter.getPairs().add(new Pair<>(key, serialNumbers));
      }

      PairListAdapter adapter = getListAdapter();
      adapter.notifyDataSetChanged();
      int itemCount = adapter.getCount();
      // Scrolls to the last row so an appended batch or serial row is visible; with one row or
      // none, no scroll is made.
      if (itemCount > 1) {
        getListView().smoothScrollToPosition(itemCount - 1);
      }

      highlightList();
    }
  }

}
