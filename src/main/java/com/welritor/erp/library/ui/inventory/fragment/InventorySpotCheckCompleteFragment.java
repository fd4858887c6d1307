/*
 * A dialog that runs the spot-check completion for one bill and unit as three visible steps. Step
 * 1 checks the bill number and unit code, step 2 sends the InventorySpotCheckComplete facade
 * request, and step 3 shows its result. onCreate reads the arguments into fields, onCreateView
 * binds the step views and buttons, and onViewCreated clears the step indicators. The completed
 * flag is shared by the execute button and the response listener: an empty server reply sets it,
 * after which the execute button is replaced by the close button. A request still pending is
 * cancelled in onDestroy.
 */
package com.welritor.erp.library.ui.inventory.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.erp.library.R;
import com.welritor.erp.library.http.ErpRequests;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.util.HashMap;

public class InventorySpotCheckCompleteFragment extends DialogFragment {
    /**
     * Filled only by readArguments; the request uses cookie, billNo and unitCode, and the header
     * texts use the names and codes.
     */
    private String cookie, deviceCode;
    private String accountCode, accountName;
    private String billNo, unitCode, unitName;

    /**
     * Each of the three step rows has a spinner, a done indicator and a description text; step 3's
     * indicator is an ImageView because showResult swaps its icon between success and error.
     */
    private ProgressBar progressBar1;
    private View actionDone1;
    private TextView stepText1;
    private ProgressBar progressBar2;
    private View actionDone2;
    private TextView stepText2;
    private ProgressBar progressBar3;
    private ImageView actionDone3;
    private TextView stepText3;

    private View execButton, closeButton;

    /**
     * Becomes true only when the completion request returns an empty string; it then blocks
     * re-running and decides which button is shown.
     */
    private boolean completed = false;

    /**
     * Kept so onDestroy can cancel it; each run replaces it.
     */
    private FacadeRetryRequest request;

    /**
     * Marks a step as running: spinner shown, done indicator hidden, text in body_text_1; any step
     * number other than 1 to 3 does nothing.
     */
    private void showStepProgress(int step) {
        if (step == 1) {
            progressBar1.setVisibility(View.VISIBLE);
            actionDone1.setVisibility(View.INVISIBLE);
            stepText1.setTextColor(getResources().getColor(R.color.body_text_1));
        } else if (step == 2) {
            progressBar2.setVisibility(View.VISIBLE);
            actionDone2.setVisibility(View.INVISIBLE);
            stepText2.setTextColor(getResources().getColor(R.color.body_text_1));
        } else if (step == 3) {
            progressBar3.setVisibility(View.VISIBLE);
            actionDone3.setVisibility(View.INVISIBLE);
            stepText3.setTextColor(getResources().getColor(R.color.body_text_1));
        }
    }

    /**
     * Reverse of showStepProgress: spinner hidden, indicator shown and text dimmed to body_text_2.
     */
    private void showStepDone(int step) {
        if (step == 1) {
            progressBar1.setVisibility(View.INVISIBLE);
            actionDone1.setVisibility(View.VISIBLE);
            stepText1.setTextColor(getResources().getColor(R.color.body_text_2));
        } else if (step == 2) {
            progressBar2.setVisibility(View.INVISIBLE);
            actionDone2.setVisibility(View.VISIBLE);
            stepText2.setTextColor(getResources().getColor(R.color.body_text_2));
        } else if (step == 3) {
            progressBar3.setVisibility(View.INVISIBLE);
            actionDone3.setVisibility(View.VISIBLE);
            stepText3.setTextColor(getResources().getColor(R.color.body_text_2));
        }
    }

    /**
     * Changes only step 3's icon and text; it becomes visible through showStepDone(3), which both
     * listener paths call after this.
     */
    private void showResult(String result, boolean isError) {
        actionDone3.setImageResource(isError ? R.drawable.ic_close : R.drawable.ic_action_done);
        stepText3.setText(result);
    }

    /**
     * Keeps exactly one of the two buttons visible: execute before success, close after it.
     */
    private void toggleResultButtons(boolean completed) {
        execButton.setVisibility(completed ? View.GONE : View.VISIBLE);
        closeButton.setVisibility(completed ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle("\u62bd\u76d8\u5b8c\u6210");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onCreateView, which formats these fields into the header texts; it
        // expects an arguments bundle to be set.
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Despite its name, this is the root of the inflated dialog layout.
        View recyclerView = inflater.inflate(R.layout.fragment_inventory_spotcheck_complete, container, false);

        ((TextView) recyclerView.findViewById(R.id.inventory_unit_info)).setText(String.format("\u76d8\u70b9\u8303\u56f4: %s (%s)", unitName,
                unitCode));
        ((TextView) recyclerView.findViewById(R.id.inventory_operator_info)).setText(String.format("\u64cd\u4f5c\u4eba\u5458: %s (%s)", accountName,
                accountCode));

        // The step methods and resetSteps use these fields, so they can only run after this
        // binding.
        progressBar1 = (ProgressBar) recyclerView.findViewById(R.id.progress1);
        actionDone1 = recyclerView.findViewById(R.id.action_done1);
        stepText1 = (TextView) recyclerView.findViewById(R.id.desc1);
        progressBar2 = (ProgressBar) recyclerView.findViewById(R.id.progress2);
        actionDone2 = recyclerView.findViewById(R.id.action_done2);
        stepText2 = (TextView) recyclerView.findViewById(R.id.desc2);
        progressBar3 = (ProgressBar) recyclerView.findViewById(R.id.progress3);
        actionDone3 = (ImageView) recyclerView.findViewById(R.id.action_done3);
        stepText3 = (TextView) recyclerView.findViewById(R.id.desc3);

        execButton = recyclerView.findViewById(R.id.exec_inventory_spotcheck_complete);
        execButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a success a second press only shows a toast; otherwise the indicators are
                // cleared and the whole flow runs again, so a failed attempt can be retried.
                if (completed) {
                    Toast.makeText(getActivity(), "\u5df2\u7ecf\u6210\u529f\u6267\u884c\u62bd\u76d8\u5b8c\u6210\u64cd\u4f5c", Toast.LENGTH_SHORT).show();
                } else {
                    resetSteps();
                    runComplete();
                }
            }
        });
        closeButton = recyclerView.findViewById(R.id.exec_inventory_spotcheck_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Applies the current flag, so a view created after a success still shows the close
        // button.
        toggleResultButtons(completed);

        return recyclerView;
    }

    @Override
    public void onDestroy() {
        // A null request means no run was started.
        if (request != null) {
            request.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts with every step indicator hidden and every text dimmed, before any run.
        resetSteps();
    }

    /**
     * Checks billNo first, then unitCode, and only the first failure is toasted; the empty-string
     * defaults from readArguments count as missing.
     */
    private boolean validateArguments() {
        boolean valid = false;
        if (TextUtils.isEmpty(billNo)) {
            Toast.makeText(getActivity(), "\u76d8\u70b9\u65b9\u6848\u83b7\u53d6\u9519\u8bef", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(unitCode)) {
            Toast.makeText(getActivity(), "\u76d8\u70b9\u5206\u5e97\u83b7\u53d6\u9519\u8bef", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Also restores step 3's success icon and clears its text, because an earlier error result may
     * have changed them.
     */
    private void resetSteps() {
        progressBar1.setVisibility(View.INVISIBLE);
        actionDone1.setVisibility(View.INVISIBLE);
        stepText1.setTextColor(getResources().getColor(R.color.body_text_2));
        progressBar2.setVisibility(View.INVISIBLE);
        actionDone2.setVisibility(View.INVISIBLE);
        stepText2.setTextColor(getResources().getColor(R.color.body_text_2));
        progressBar3.setVisibility(View.INVISIBLE);
        actionDone3.setVisibility(View.INVISIBLE);
        actionDone3.setImageResource(R.drawable.ic_action_done);
        stepText3.setTextColor(getResources().getColor(R.color.body_text_2));
        stepText3.setText("");
    }

    /**
     * cookie has no default and may be null; the other keys default to "" so that missing values
     * fail the isEmpty checks in validateArguments.
     */
    protected void readArguments() {
        Bundle bundle = getArguments();
        this.cookie = bundle.getString("cookie");

        this.accountCode = bundle.getString("account_code", "");
        this.accountName = bundle.getString("account_name", "");

        this.billNo = bundle.getString("BILLNO", "");
        this.deviceCode = bundle.getString("DEVICECODE", "");
        this.unitCode = bundle.getString("UNIT_CODE", "");
        this.unitName = bundle.getString("UNIT_NAME", "");
    }

    /**
     * The button stays disabled while the request is pending, and both listener paths enable it
     * again; DJBH carries billNo and FDBS carries unitCode.
     */
    private void requestComplete() {
        execButton.setEnabled(false);

        getActivity();
        HashMap params = new HashMap();
        params.put("DJBH", billNo);
        params.put("FDBS", unitCode);
        HttpRequestParams requestParams = new HttpRequestParams("CloudInventoryFacade", "InventorySpotCheckComplete", params);
        request = ErpRequests.request(getActivity(), cookie, requestParams, new Listener() {
            public void handleResponse(String response) {
                showStepDone(2);
                showStepProgress(3);

                execButton.setEnabled(true);

                // An empty reply means success; any other text is treated as the server's error
                // and appended after the error prefix and a tab, with the close icon on step 3.
                if (TextUtils.isEmpty(response)) {
                    completed = true;
                    toggleResultButtons(completed);
                    showResult("\u62bd\u76d8\u5b8c\u6210", false);
                } else {
                    showResult("\u62bd\u76d8\u5b8c\u6210\u51fa\u9519:\t" + response, true);
                }

                showStepDone(3);
            }

            @Override
            public void onError(NetroidError error) {
                // On a request error, step 3 shows the error message and completed stays false, so
                // execute can be pressed again.
                showStepDone(2);
                showStepProgress(3);

                execButton.setEnabled(true);

                showResult("\u62bd\u76d8\u5b8c\u6210\u51fa\u9519:\t" + error.getMessage(), true);

                showStepDone(3);
            }

            @Override
            public void onSuccess(Object response) {
                // Casts the reply to String and delegates, so success is decided only by whether
                // the reply is empty.
                handleResponse((String) response);
            }
        });
    }

    /**
     * Step 1 is local validation. On failure, step 1 is marked done, the toast from
     * validateArguments gives the reason, and nothing is sent. Step 2 stays in progress until the
     * listener answers.
     */
    private void runComplete() {
        showStepProgress(1);

        if (!validateArguments()) {
            showStepDone(1);
            return;
        }

        showStepDone(1);
        showStepProgress(2);

        requestComplete();
    }
}
