/*
 * Dialog that completes an inventory bill in three visible steps: local validation, a
 * CloudInventoryFacade InventoryComplete request, and a result line. A click on the complete
 * button resets the steps and runs startCompletion, which calls validateInput and then
 * requestComplete, whose callback closes step 2, fills step 3 and may set completed. The completed
 * flag is shared by the click handler and setProcessing, so after success the complete button is
 * hidden and only close remains. Bill data, cookie and operator come from the arguments in
 * onCreate, before any view is built.
 */
package com.welritor.erp.library.ui.inventory.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.network.Message;
import com.welritor.android.network.parser.FacadeParser;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RCPConnect;
import com.welritor.android.ui.cells.TextDetailSettingsCell;
import com.welritor.erp.library.R;
import com.welritor.erp.library.request.RCPTokenProtocol;
import com.welritor.erp.library.session.SessionAuthHandler;
import com.welritor.erp.library.ui.inventory.InventoryBillArgs;

import java.util.HashMap;
import java.util.Map;

public class InventoryCompletedFragment extends DialogFragment {
  private ProgressBar progressStep1;
  private View doneIcon1;
  private TextView descText1;
  private ProgressBar progressStep2;
  private View doneIcon2;
  private TextView descText2;
  private ProgressBar progressStep3;
  private ImageView doneIcon3;
  private TextView descText3;
  private View completeButton;
  private View closeButton;
  private String cookie;
  private String accountCode;
  private String accountName;
  private InventoryBillArgs inventoryInfo;
  /**
   * Set only after a reply with empty response text. Once true, clicks on the complete button show
   * a toast instead of resending, and setProcessing swaps the complete button for the close
   * button.
   */
  private boolean completed = false;

  /**
   * Marks step 1, 2 or 3 as running: spinner shown, done icon hidden, text in the darker colour.
   * Any other number changes nothing.
   */
  private void setStepActive(int which) {
    if (which == 1) {
      progressStep1.setVisibility(View.VISIBLE);
      doneIcon1.setVisibility(View.INVISIBLE);

      descText1.setTextColor(0xff212121);
    } else if (which == 2) {
      progressStep2.setVisibility(View.VISIBLE);
      doneIcon2.setVisibility(View.INVISIBLE);

      descText2.setTextColor(0xff212121);
    } else if (which == 3) {
      progressStep3.setVisibility(View.VISIBLE);
      doneIcon3.setVisibility(View.INVISIBLE);

      descText3.setTextColor(0xff212121);
    }
  }

  /**
   * Marks a step as finished: spinner hidden, icon shown, text in the lighter colour. It is always
   * called for a step after setStepActive for that step.
   */
  private void setStepInactive(int which) {
    if (which == 1) {
      progressStep1.setVisibility(View.INVISIBLE);
      doneIcon1.setVisibility(View.VISIBLE);

      descText1.setTextColor(0xff757575);
    } else if (which == 2) {
      progressStep2.setVisibility(View.INVISIBLE);
      doneIcon2.setVisibility(View.VISIBLE);

      descText2.setTextColor(0xff757575);
    } else if (which == 3) {
      progressStep3.setVisibility(View.INVISIBLE);
      doneIcon3.setVisibility(View.VISIBLE);

      descText3.setTextColor(0xff757575);
    }
  }

  /**
   * Runs step 1 synchronously. On invalid input the step is closed and step 2 never starts, so no
   * request is sent.
   */
  private void startCompletion() {
    setStepActive(1);
    if (validateInput()) {
      setStepInactive(1);
      setStepActive(2);
      requestComplete();
    } else {
      setStepInactive(1);
    }
  }

  /**
   * Returns all three steps to a blank state, with nothing visible, light text, the step 3 icon
   * back to the done drawable and its message cleared. This way a retry after an error starts from
   * an empty display.
   */
  private void resetSteps() {
    progressStep1.setVisibility(View.INVISIBLE);
    doneIcon1.setVisibility(View.INVISIBLE);
    descText1.setTextColor(0xff757575);

    progressStep2.setVisibility(View.INVISIBLE);
    doneIcon2.setVisibility(View.INVISIBLE);
    descText2.setTextColor(0xff757575);

    progressStep3.setVisibility(View.INVISIBLE);
    doneIcon3.setImageResource(R.drawable.ic_action_done);
    doneIcon3.setVisibility(View.INVISIBLE);
    descText3.setTextColor(0xff757575);
    descText3.setText("");
  }

  /**
   * True shows only the close button and false shows only the complete button. The callers pass
   * completed, so after success the dialog can only be closed.
   */
  private void setProcessing(boolean processing) {
    completeButton.setVisibility(processing ? View.GONE : View.VISIBLE);
    closeButton.setVisibility(processing ? View.VISIBLE : View.GONE);
  }

  /**
   * Only sets the step 3 icon and text; the icon becomes visible when the callback calls
   * setStepInactive(3) afterwards.
   */
  private void showResult(String message, boolean error) {
    doneIcon3.setImageResource(error ? R.drawable.ic_close : R.drawable.ic_action_done);

    descText3.setText(message);
  }

  /**
   * Disables the complete button while the request is pending so it cannot be sent twice; both
   * callback branches enable it again.
   */
  private void requestComplete() {
    completeButton.setEnabled(false);

    FragmentActivity context = getActivity();
    Map<String, String> values = new HashMap<>();
    // validateInput has already ensured that the bill number and scope code are non-empty.
    values.put("DJBH", inventoryInfo.billNo);
    values.put("FDBS", inventoryInfo.scopeCode);
    // Mirrors InventoryBaseFragment.createParams: the mode is sent, as a string, only for the HEAD
    // type.
    if (TextUtils.equals(inventoryInfo.type, "HEAD")) {
      values.put("PDBILLTYPE", String.valueOf(inventoryInfo.mode));
    }

    RCPTokenProtocol protocol = RCPTokenProtocol.create(cookie,
        "CloudInventoryFacade",
        "InventoryComplete",
        values);

    RCPConnect connect = new RCPConnect.Builder
        (InventoryCompletedFragment.class)
        .withProtocol(protocol)
        .withParser(new FacadeParser<String>())
        .withDelegate(new Connect.AckDelegate() {
          @Override
          public void onResult(Message request, Message response) {
            // A null response is the success path of this callback. The parsed text is read back
            // from the request's protocol: empty text means the server reported no error, and any
            // other text is the error message.
            if (response == null) {
              ResponseProtocol<String> responseProtocol = (ResponseProtocol<String>) request.protocol;
              String response_error = responseProtocol.getResponse();
              setStepInactive(2);
              setStepActive(3);

              completeButton.setEnabled(true);

              if (TextUtils.isEmpty(response_error)) {
                completed = true;
                setProcessing(completed);

                showResult("盘点完成", false);
              } else {
                showResult("盘点完成出错:\t" + response_error, true);
              }
              // Closing step 3 after showResult makes the icon, now a tick or a cross, visible.
              setStepInactive(3);


            } else {
              // A non-null response carries the failure. Its msg is shown and completed stays
              // false, so the user can press complete again.
              setStepInactive(2);
              setStepActive(3);
              completeButton.setEnabled(true);

              showResult("盘点完成出错:\t" + response.msg, true);
              setStepInactive(3);
            }
          }
        }).build();


    // The request is started with getActivity(), while the SessionAuthHandler receives the context
    // captured at the top of the method.
    ConnectManager.getInstance().request(getActivity(), connect,
        new SessionAuthHandler(context, cookie));
  }

  /**
   * Checks the bill number first, then the scope code, and shows one toast for the first missing
   * value. It returns true only when both are non-empty.
   */
  private boolean validateInput() {
    boolean result = false;
    if (TextUtils.isEmpty(inventoryInfo.billNo)) {
      Toast.makeText(getActivity(), "盘点方案获取错误", Toast.LENGTH_SHORT).show();
    } else if (TextUtils.isEmpty(inventoryInfo.scopeCode)) {
      Toast.makeText(getActivity(), "盘点范围获取错误", Toast.LENGTH_SHORT).show();
    } else {
      result = true;
    }

    return result;
  }

  /**
   * Called from onCreate, so the arguments must already hold the cookie and the bill data that
   * InventoryBillArgs.fromBundle reads. Account code and name default to empty strings.
   */
  protected void loadArguments() {
    Bundle args = getArguments();
    cookie = args.getString("cookie");
    accountCode = args.getString("account_code", "");
    accountName = args.getString("account_name", "");
    inventoryInfo = InventoryBillArgs.fromBundle(args);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The dialog exists by onActivityCreated, so its title can be set here.
    getDialog().setTitle("盘点完成");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadArguments();
  }

  /**
   * Fills the three info rows as name#code; for example, a scope named Store with code 01 shows
   * Store#01. It then binds the step views and the two buttons that the other methods use.
   */
  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_inventory_completed, container, false);

    TextDetailSettingsCell textCell = (TextDetailSettingsCell) view.findViewById(R.id.inventory_pdfa_info);
    textCell.setTextAndValue(String.format("%s#%s", inventoryInfo.billName, inventoryInfo
        .billNo), "盘点方案", true);
    textCell = (TextDetailSettingsCell) view.findViewById(R.id.inventory_unit_info);
    textCell.setTextAndValue(String.format("%s#%s",
        inventoryInfo.scopeName,
        inventoryInfo
            .scopeCode), "盘点范围", true);
    textCell = (TextDetailSettingsCell) view.findViewById(R.id.inventory_operator_info);
    textCell.setTextAndValue(String.format("%s#%s", accountName, accountCode), "操作人员", true);

    progressStep1 = (ProgressBar) view.findViewById(R.id.progress1);
    doneIcon1 = view.findViewById(R.id.action_done1);
    descText1 = (TextView) view.findViewById(R.id.desc1);

    progressStep2 = (ProgressBar) view.findViewById(R.id.progress2);
    doneIcon2 = view.findViewById(R.id.action_done2);
    descText2 = (TextView) view.findViewById(R.id.desc2);

    progressStep3 = (ProgressBar) view.findViewById(R.id.progress3);
    doneIcon3 = (ImageView) view.findViewById(R.id.action_done3);
    descText3 = (TextView) view.findViewById(R.id.desc3);

    completeButton = view.findViewById(R.id.exec_inventory_complete);
    completeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A retry after an error keeps completed false, so it comes through the else branch and
        // starts again from blank steps.
        if (completed) {
          Toast.makeText(getActivity(), "已经成功执行盘点完成操作", Toast.LENGTH_SHORT).show();
        } else {
          resetSteps();
          startCompletion();
        }

      }
    });
    closeButton = view.findViewById(R.id.exec_inventory_close);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    // Restores the button visibility from completed whenever the view is rebuilt.
    setProcessing(completed);

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Starts with all steps blank; onCreateView has already bound the views that resetSteps
    // touches.
    resetSteps();
  }
}
