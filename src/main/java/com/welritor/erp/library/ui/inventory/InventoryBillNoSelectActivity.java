/*
 * Lets the user choose a stocktake scheme (盘点方案) by typing or scanning a bill number and picking a
 * row from a DataSelectInputFragment backed by CloudInventoryFacade's InventoryBillNoSelect query.
 * The inventory_form extra (FORM_PD by default, or FORM_CHECK, FORM_FP, FORM_DTPD) picks both
 * titles and is sent as PDFORM, and TYPE "HEAD" also sends METHOD as PDBILLTYPE. Scanned text goes
 * into the input view and is queried at once, just like pressing the query button. A selection
 * returns the first row's scheme and scope codes and names with RESULT_OK, while cancel or back
 * returns RESULT_CANCELED with no data.
 */
package com.welritor.erp.library.ui.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.erp.library.R;
import com.welritor.erp.library.bluetooth.ui.ScannerActivity;
import com.welritor.erp.library.config.ThemeColors;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.erp.library.ui.components.DataSelectDelegate;
import com.welritor.erp.library.ui.components.DataSelectInputFragment;
import com.welritor.extend.scanner.core.ScannerHelper;

import java.util.List;

public class InventoryBillNoSelectActivity extends ScannerActivity {
    private ScannerInputView inputView;
    private DataSelectInputFragment dataSelectFragment;
    private String type;
    private int method;
    private String cookieKey;
    protected String inventoryForm;

    public InventoryBillNoSelectActivity() {
        // This default applies until onCreate overwrites it from the inventory_form extra.
        inventoryForm = "FORM_PD";
    }

    private void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    private void submitQuery() {
        String inputText = inputView.getText().toString();
        // Empty input, such as an empty scan, sends no query.
        if (!TextUtils.isEmpty(inputText)) {
            dataSelectFragment.queryData(inputText);
        }
    }

    private String getSelectTitle() {
        String title;
        // Any form other than the three named ones falls back to the generic title.
        if (TextUtils.equals("FORM_CHECK", inventoryForm)) {
            title = "选择抽盘盘点方案";
        } else if (TextUtils.equals("FORM_FP", inventoryForm)) {
            title = "选择复盘盘点方案";
        } else if (TextUtils.equals("FORM_DTPD", inventoryForm)) {
            title = "选择动态盘点方案";
        } else {
            title = "选择盘点方案";
        }
        return title;
    }

    private CharSequence getActionBarTitle() {
        String title;
        if (TextUtils.equals("FORM_CHECK", inventoryForm)) {
            title = "抽盘盘点方案";
        } else if (TextUtils.equals("FORM_FP", inventoryForm)) {
            title = "复盘盘点方案";
        } else if (TextUtils.equals("FORM_DTPD", inventoryForm)) {
            title = "动态盘点方案";
        } else {
            title = "盘点方案";
        }
        return title;
    }

    @Override
    protected void onScanData2(String dataString) {
        // The scan replaces the input text before the query runs, so the query uses the scanned
        // value.
        ScannerHelper.setScanInputData(inputView, dataString);
        submitQuery();
    }

    protected void completeSelection(List<Bundle> result) {
        // Only the first selected row is read, matching the single-select setup of the fragment.
        Bundle entity = result.get(0);
        Intent intent = new Intent();
        // A column missing from the row is returned as an empty string.
        intent.putExtra("BILL_NO", entity.getString("方案编号", ""));
        intent.putExtra("BILL_NAME", entity.getString("方案名称", ""));
        intent.putExtra("UNIT_CODE", entity.getString("范围编号", ""));
        intent.putExtra("UNIT_NAME", entity.getString("范围名称", ""));
        finishWithResult(Activity.RESULT_OK, intent);
    }

    protected void cancelSelection() {
        finishWithResult(Activity.RESULT_CANCELED, null);
    }

    @Override
    public void onBackPressed() {
        // Back always reports a cancel through finishWithResult instead of the default behaviour.
        finishWithResult(Activity.RESULT_CANCELED, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_select, R.id.action_bar);
        Bundle extras = getIntent().getExtras();
        cookieKey = extras.getString("cookie_key", "");
        type = extras.getString("TYPE", "");
        method = extras.getInt("METHOD", 0);
        inventoryForm = extras.getString("inventory_form", "FORM_PD");
        String billNo = extras.getString("billno", "");

        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle(getActionBarTitle());
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    // Finishing here sets no result, so the caller gets Android's default
                    // RESULT_CANCELED.
                    finish();
                }
            }
        });

        inputView = (ScannerInputView) findViewById(R.id.input);
        inputView.setBaseColor(-14606047);
        inputView.setPrimaryColor(ThemeColors.textPrimaryColor);
        inputView.setFloatingLabel(0);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        inputView.setMaxLines(1);
        inputView.setSingleLine(true);
        inputView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Shows a search action key and no full-screen extract editor.
        inputView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        // Registers the view with the scanner base class, which delivers scans through
        // onScanData2.
        bindInputField(inputView);

        ImageButton queryButton = (ImageButton) findViewById(R.id.query);
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitQuery();
            }
        });
        // data select fragment
        Bundle params = new Bundle();
        params.putString("dataselect_name", getSelectTitle());
        params.putString("dataselect_handlername", "CloudInventoryFacade");
        params.putString("dataselect_querytype", "InventoryBillNoSelect");
        params.putString("datatselect_cookie_key", cookieKey);
        // A non-empty billno extra is passed on as the initial input info.
        if (!TextUtils.isEmpty(billNo)) {
            params.putString("dataselect_inputinfo", billNo);
        }
        Bundle argsOther = new Bundle();
        if (TextUtils.equals(type, "HEAD")) {
            argsOther.putString("PDBILLTYPE", String.valueOf(method));
        }
        if (!TextUtils.isEmpty(inventoryForm)) {
            argsOther.putString("PDFORM", inventoryForm);
        }
        params.putBundle("dataselect_other", argsOther);

        dataSelectFragment = new DataSelectInputFragment();
        dataSelectFragment.setArguments(params);
        // The fragment's own input is off; queries come from this activity's input view through
        // submitQuery.
        dataSelectFragment.enableInput(false);
        dataSelectFragment.setIsMultiSelect(false);
        dataSelectFragment.isOnlyOneDefaultSelect(false);
        dataSelectFragment.setEnableCancelBtn(false);
        dataSelectFragment.setDataSelectDelegate(new DataSelectDelegate() {

            @Override
            public void onCancel(String input) {
                cancelSelection();
            }

            @Override
            public boolean onSelected(List<Bundle> result) {
                completeSelection(result);
                // True tells the fragment the selection was handled.
                return true;
            }

        });
        getSupportFragmentManager().beginTransaction().replace(R.id.data_frame, dataSelectFragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus and the keyboard return on every resume so typed or scanned text lands in the
        // field.
        inputView.requestFocus();
        AndroidUtilities.showKeyboard(inputView);
    }
}
