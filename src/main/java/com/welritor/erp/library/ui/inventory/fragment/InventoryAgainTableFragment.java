/*
 * Collects the options for building a check table and sends them to the server's CreateCheckTable
 * call. The options are a device list picked in a dialog, two numeric thresholds, a condition
 * index from a spinner, and eight type checkboxes recorded in selectedTypes. validateInput must
 * pass before createCheckTable runs. Both replies and errors go to onCreateResult: empty text
 * means success and closes the activity, and any other text is shown while the screen stays open.
 * A request still in flight is cancelled in onDestroy.
 */
package com.welritor.erp.library.ui.inventory.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.erp.library.R;
import com.welritor.erp.library.http.ErpRequests;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.ui.UiUtils;
import com.welritor.erp.library.utils.ToastUtils;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.util.ArrayList;
import java.util.HashMap;

public class InventoryAgainTableFragment extends InventoryBaseFragment {

    private TextView deviceCountView;
    private ArrayList<String> devices;
    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    private FacadeRetryRequest request;
    /**
     * Shown while the table is created and dismissed in onCreateResult.
     */
    private ProgressDialog progressDialog2;
    private EditText gainLossInput;
    private EditText retailLossInput;
    private Spinner conditionSpinner;
    private CheckBox typeCheck0;
    private CheckBox typeCheck1;
    private CheckBox typeCheck2;
    private CheckBox typeCheck3;
    private CheckBox typeCheck4;
    private CheckBox typeCheck5;
    private CheckBox typeCheck6;
    private CheckBox typeCheck7;

    /**
     * Key i holds the state of checkbox typeCheck{i}, for keys 0 to 7. The checkbox listeners
     * write it and buildTypeParam reads it.
     */
    private SparseBooleanArray selectedTypes = new SparseBooleanArray();

    public InventoryAgainTableFragment() {
    }

    /**
     * Snapshots every option into the request parameters at the moment of the tap; later edits do
     * not affect a request already sent.
     */
    private void createCheckTable() {
        progressDialog2 = ProgressDialog.show(getActivity(), null, "正在生成复盘表", true, true);

        HashMap<String, Object> params = createParams();

        params.put("DJBH", billNo);
        params.put("FDBS", unitCode);
        params.put("DEVICES", buildDevicesParam());
        params.put("SYSL", gainLossInput.getText().toString());
        params.put("LSSYSL", retailLossInput.getText().toString());
        // The spinner position, 0 or 1, following the order of the conditions array in initViews.
        params.put("CONDITION", getConditionIndex());
        params.put("TYPES", buildTypeParam());

        HttpRequestParams requestParams = new HttpRequestParams("CloudInventoryFacade", "CreateCheckTable", params);

        request = ErpRequests.request(getActivity(), cookie, requestParams,
                new Listener() {
                    public void handleResult(String data) {
                        onCreateResult(data);
                    }

                    @Override
                    public void onError(NetroidError error) {
                        // Errors go through the same path as replies. An error whose message is
                        // empty is given a generic failure text so it is not taken as success.
                        String message = error.getMessage();
                        onCreateResult(TextUtils.isEmpty(message) ? "生成复盘表失败" : message);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        handleResult((String) data);
                    }
                }
        );
    }

    /**
     * A null list shows a count of "0", the same as an empty one.
     */
    private void setDevices(ArrayList<String> devices) {
        this.devices = devices;

        int size = this.devices == null ? 0 : this.devices.size();
        String count = String.format("%d", size);
        deviceCountView.setText(count);
    }

    /**
     * Both numeric fields start at "0", which passes validation, so the user only has to change
     * them when needed.
     */
    private void initViews(View v) {
        gainLossInput = (EditText) v.findViewById(R.id.inventory_again_table_sysl);
        gainLossInput.setText("0");

        conditionSpinner = (Spinner) v.findViewById(R.id.inventory_again_table_condition);
        String[] conditions = {"或者", "并且"};
        ArrayAdapter<String> conditionAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, conditions);
        conditionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        conditionSpinner.setAdapter(conditionAdapter);

        retailLossInput = (EditText) v.findViewById(R.id.inventory_again_table_lssysl);
        retailLossInput.setText("0");
    }

    /**
     * setChecked calls each checkbox's listener only when its state changes, and those listeners
     * keep selectedTypes in step.
     */
    private void setAllTypes(boolean value) {
        typeCheck0.setChecked(value);
        typeCheck1.setChecked(value);
        typeCheck2.setChecked(value);
        typeCheck3.setChecked(value);
        typeCheck4.setChecked(value);
        typeCheck5.setChecked(value);
        typeCheck6.setChecked(value);
        typeCheck7.setChecked(value);
    }

    /**
     * Reads keys 0 up to size minus 1, so it relies on the keys being 0 to n minus 1. Example: all
     * eight set with box 2 cleared gives "1,1,0,1,1,1,1,1".
     */
    private String buildTypeParam() {
        int count = selectedTypes.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(selectedTypes.get(i) ? 1 : 0);
        }
        return sb.toString();
    }

    /**
     * Each checkbox writes its own fixed key; select all and unselect all go through setAllTypes.
     */
    private void bindTypeViews(View v) {
        typeCheck0 = (CheckBox) v.findViewById(R.id.inventory_again_table_type_py);
        typeCheck0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                selectedTypes.put(0, checked);
            }
        });

        typeCheck1 = (CheckBox) v.findViewById(R.id.inventory_again_table_type_zy);
        typeCheck1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                selectedTypes.put(1, checked);
            }
        });

        typeCheck2 = (CheckBox) v.findViewById(R.id.inventory_again_table_type_yh);
        typeCheck2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                selectedTypes.put(2, checked);
            }
        });

        typeCheck3 = (CheckBox) v.findViewById(R.id.inventory_again_table_type_ylqc);
        typeCheck3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                selectedTypes.put(3, checked);
            }
        });

        typeCheck4 = (CheckBox) v.findViewById(R.id.inventory_again_table_type_sp);
        typeCheck4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                selectedTypes.put(4, checked);
            }
        });

        typeCheck5 = (CheckBox) v.findViewById(R.id.inventory_again_table_type_clyp);
        typeCheck5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                selectedTypes.put(5, checked);
            }
        });

        typeCheck6 = (CheckBox) v.findViewById(R.id.inventory_again_table_type_ybyp);
        typeCheck6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                selectedTypes.put(6, checked);
            }
        });

        typeCheck7 = (CheckBox) v.findViewById(R.id.inventory_again_table_type_qtl);
        typeCheck7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                selectedTypes.put(7, checked);
            }
        });

        v.findViewById(R.id.unselectall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAllTypes(false);
            }
        });

        v.findViewById(R.id.selectall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAllTypes(true);
            }
        });
    }

    /**
     * Empty text means success: a toast is shown and the activity is finished. Any other text is
     * shown as a formatted toast and the screen stays open so the user can change options and
     * retry.
     */
    private void onCreateResult(String data) {
        // The dialog exists only after createCheckTable has run.
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
        }
        if (!TextUtils.isEmpty(data)) {
            ToastUtils.showFormattedToast(getActivity(), data);
        } else {
            Toast.makeText(getActivity(), "生成复盘表成功", Toast.LENGTH_SHORT).show();

            getActivity().finish();
        }
    }

    private int getConditionIndex() {
        return conditionSpinner.getSelectedItemPosition();
    }

    /**
     * Comma-joins the device names in order. ["A","B"] gives "A,B", and a null or empty list gives
     * "".
     */
    private String buildDevicesParam() {
        int count = devices == null ? 0 : devices.size();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(devices.get(i));
        }

        return sb.toString();
    }

    /**
     * Checks run in order, and only the first failure shows a toast. Bill number and unit come
     * first, then at least one device, then the two numeric fields.
     */
    private boolean validateInput() {
        boolean flag = false;

        if (TextUtils.isEmpty(billNo)) {
            Toast.makeText(getActivity(), "盘点方案错误", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(unitCode)) {
            Toast.makeText(getActivity(), "盘点范围错误", Toast.LENGTH_SHORT).show();
        } else if (devices == null || devices.size() <= 0) {
            Toast.makeText(getActivity(), "未盘点机", Toast.LENGTH_SHORT).show();
        } else if (!UiUtils.isValidNumber(gainLossInput.getText().toString())) {
            Toast.makeText(getActivity(), "损益数值输入错误", Toast.LENGTH_SHORT).show();
            // This only arranges for the text to be selected the next time the field gets focus;
            // it does not move focus.
            gainLossInput.setSelectAllOnFocus(true);
        } else if (!UiUtils.isValidNumber(retailLossInput.getText().toString())) {
            Toast.makeText(getActivity(), "零售损益数值输入错误", Toast.LENGTH_SHORT).show();
            retailLossInput.setSelectAllOnFocus(true);
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * The dialog receives the cookie, and its result replaces the whole device list and updates
     * the count.
     */
    private void openDevicesSetting() {
        InventoryDevicesSettingFragment fragment = new InventoryDevicesSettingFragment();

        Bundle args = new Bundle();
        args.putString("cookie", cookie);
        fragment.setArguments(args);
        fragment.setCallback(new InventoryDevicesSettingFragment.SelectionListener() {
            @Override
            public void onSelected(ArrayList<String> values) {
                setDevices(values);
            }
        });
        fragment.show(getFragmentManager(), "devices");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts with every type ticked and no devices, so validateInput fails until devices are
        // picked.
        setAllTypes(true);
        setDevices((ArrayList<String>) null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inventory_again_table, container, false);

        deviceCountView = (TextView) view.findViewById(R.id.inventory_again_table_device_quantity);
        view.findViewById(R.id.inventory_again_table_setup_device).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openDevicesSetting();
                    }
                }
        );

        // The checkbox fields must be bound here before onActivityCreated calls setAllTypes on
        // them.
        initViews(view);
        bindTypeViews(view);

        view.findViewById(R.id.inventory_again_table_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    createCheckTable();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels the stored request so its callback does not run after the fragment is destroyed.
        if (request != null) {
            request.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
