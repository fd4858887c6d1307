/*
 * Base activity for picking one inventory record by scanning or typing a code. onCreate reads the
 * cookie key and the bill arguments from the intent extras and sets up the action bar, the extend
 * cell and the scanner input field. A subclass then calls showDataSelect or showSingleSelect to
 * put a selection fragment into the data frame. Scanned data and the query button both send the
 * field's text to that fragment as a query. The fragment's delegate either cancels the activity or
 * hands the first selected bundle to the subclass's onItemSelected.
 */
package com.welritor.erp.library.ui.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.library.R;
import com.welritor.erp.library.bluetooth.ui.ScannerActivity;
import com.welritor.erp.library.config.ThemeColors;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.components.DataSelectDelegate;
import com.welritor.erp.library.ui.components.DataSelectInputFragment;
import com.welritor.extend.scanner.core.ScannerHelper;

import java.util.List;

import rx.functions.Action1;

public abstract class InventorySelectBaseActivity extends ScannerActivity {

    protected HeaderCell batchNoView;
    protected TextSettingsCell inputCell;
    protected String cookieKey;
    protected InventoryBillArgs billArgs;
    private ScannerInputView inputView;
    /**
     * Assigned only in showDataSelect, so scanning or tapping query before a subclass has shown
     * the selector throws a NullPointerException once the field has text.
     */
    private DataSelectInputFragment dataSelectFragment;

    /**
     * An empty field does nothing. Otherwise the current text is sent to the selection fragment as
     * a query.
     */
    private void startSystemScanner() {
        String content = inputView.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            dataSelectFragment.queryData(content);
        }
    }

    /**
     * setResult has to come before finish for the result to reach the calling activity.
     */
    protected void finishWithResult(int resultCode, Intent intent) {
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Each call creates a new fragment and replaces whatever is in the data frame, so the newest
     * selector is the one scan queries go to. Its own input is turned off and it is set to single
     * choice, so codes come only from this activity's scanner field.
     */
    protected void showDataSelect(Bundle bundle, boolean onlyOneDefaultSelect) {
        dataSelectFragment = new DataSelectInputFragment();
        dataSelectFragment.setArguments(bundle);
        dataSelectFragment.enableInput(false);
        dataSelectFragment.setIsMultiSelect(false);
        dataSelectFragment.isOnlyOneDefaultSelect(onlyOneDefaultSelect);
        dataSelectFragment.setDataSelectDelegate(new DataSelectDelegate() {
            @Override
            public void onCancel(String message) {
                // Shows the fragment's message as a toast before closing the activity as canceled.
                ToastCell.show(InventorySelectBaseActivity.this, message);
                finishWithResult(RESULT_CANCELED, null);
            }

            @Override
            public boolean onSelected(List<Bundle> selectedDataItems) {
                // Only the first selected bundle is used. An empty list throws
                // IndexOutOfBoundsException. The subclass's return value is passed back to the
                // fragment as the result of onSelected.
                Bundle selected = selectedDataItems.get(0);
                return onItemSelected(selected);
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.data_frame, dataSelectFragment).commit();
    }

    @Override
    protected void onScanData2(String dataString) {
        // The scanned string goes into the visible field first, so the query and any later manual
        // edit start from the same text.
        ScannerHelper.setScanInputData(inputView, dataString);
        startSystemScanner();
    }

    protected abstract boolean onItemSelected(Bundle selected);

    protected void showSingleSelect(Bundle bundle) {
        showDataSelect(bundle, true);
    }

    protected void showMessage(String message) {
        getMyActionBar().setTitle(message);
    }

    /**
     * Adds the bill's form and type to a query bundle. PDBILLTYPE is set only for type "HEAD", and
     * carries the numeric mode as a string, so mode 2 becomes "2". PDFORM is skipped when the form
     * is empty.
     */
    protected void addFormExtras(Bundle bundle) {
        if (TextUtils.equals("HEAD", billArgs.type)) {
            bundle.putString("PDBILLTYPE", String.valueOf(billArgs.mode));
        }

        if (!TextUtils.isEmpty(billArgs.form)) {
            bundle.putString("PDFORM", billArgs.form);
        }
    }

    /**
     * Empty hook, run when the extend cell is clicked; subclasses override it to act on that
     * click.
     */
    protected void connectBluetooth() {
    }

    @Override
    public void onBackPressed() {
        finishWithResult(RESULT_CANCELED, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inventory_select, R.id.action_bar);
        // The launching intent must carry extras that include a nested "inventory_bill_entity"
        // bundle; otherwise these reads throw.
        Bundle bundle = getIntent().getExtras();
        cookieKey = bundle.getString("cookie_key", "");
        billArgs = InventoryBillArgs.fromBundle(bundle);

        ActionBar actionBar = getMyActionBar();
        actionBar.setBackgroundColor(0xffeeeeee);
        actionBar.setBackButtonImage(R.drawable.ic_close_black_24dp);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            public void onItemClick(int id) {
                // Only id -1 is handled, and it closes as canceled, the same as the back key.
                if (id == -1) {
                    finishWithResult(RESULT_CANCELED, null);
                }
            }
        });

        batchNoView = (HeaderCell) findViewById(R.id.input_extend_header);
        inputCell = (TextSettingsCell) findViewById(R.id.input_extend);
        inputCell.setBackgroundResource(R.drawable.list_selector);
        // clickNoDouble is subscribed once here, so each click that gets through calls
        // connectBluetooth.
        RxViewAction.clickNoDouble(inputCell)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        connectBluetooth();
                    }
                });

        inputView = (ScannerInputView) findViewById(R.id.input);
        inputView.setBaseColor(0xff212121);
        inputView.setPrimaryColor(ThemeColors.textPrimaryColor);
        inputView.setFloatingLabel(0);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        inputView.setMaxLines(1);
        inputView.setSingleLine(true);
        inputView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        inputView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        // Registers this field with the scanner base class, which sends scans to onScanData2.
        bindInputField(inputView);

        ImageButton queryImageView = (ImageButton) findViewById(R.id.query);
        RxViewAction.clickNoDouble(queryImageView)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        startSystemScanner();
                    }
                });
    }
}
