/*
 * A base activity that opens a barcode source while it is resumed and sends every scanned string
 * through showMessage into an optional input field and then to the subclass's onScanData2. The
 * source depends on the stored scanner type: SPP opens Bluetooth, OBM opens a receiver, OBM_SYSTEM
 * reads key input through the field's watcher, and OBM_7S uses a POS scanner. onResume adds
 * notification observers and calls startScanning. onPause removes the observers and calls
 * disconnectScanner. Scan data also arrives from the QR scanner result and from submitScanResult.
 */
package com.welritor.erp.library.bluetooth.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.generalscan.bluetooth.BluetoothConnect;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.erp.library.bluetooth.BluetoothUtils;
import com.welritor.erp.library.scanner.QRScannerActivity;
import com.welritor.erp.library.scanner.ScanInputWatcher;
import com.welritor.erp.library.ui.CustomBaseDarkActivity;
import com.welritor.extend.pos.obmpos.OBMPos;
import com.welritor.extend.scanner.core.ScannerManager;
import com.welritor.extend.scanner.core.ScannerNotification;

public abstract class ScannerActivity extends CustomBaseDarkActivity {

    private ActionBarMenuItem searchMenuItem;
    private EditText inputField;
    /**
     * This is the type that was active at the last startScanning call. disconnectScanner tears
     * down by this value, not by the stored setting, so the old source still closes after the
     * setting changes.
     */
    private String scannerType;
    /**
     * This id comes from registerScanReceiver. It survives pause and resume, so the receiver is
     * registered once and unregistered only in onDestroy.
     */
    private String obmReceiverId;
    /**
     * Created in onCreate. It must exist before bindInputField, initSearchField or startScanning,
     * since each of them dereferences it.
     */
    private ScanInputWatcher inputHandler;

    private ScannerNotification.NotificationCenterDelegate notificationDelegate = new ScannerNotification.NotificationCenterDelegate() {
        @Override
        public void didReceivedNotification(int id, Object... args) {
            if (id == ScannerNotification.receiverScanData) {
                if (args != null && args.length > 0) {
                    // Only the first argument is used, converted with toString; a null or empty
                    // argument list is ignored.
                    String data = args[0].toString();
                    showMessage(data);
                }
            } else if (id == ScannerNotification.scannerTypeChanged) {
                onScannerTypeChanged();
            }
        }
    };
    private boolean canCollapseSearch = false;

    private void showMessage(String data) {
        if (inputField != null) {
            // In OBM_SYSTEM mode the field's text is left untouched. For every other type the
            // field shows the scanned code fully selected.
            if (!TextUtils.equals(scannerType, "OBM_SYSTEM")) {
                inputField.setText(data);
                inputField.selectAll();
            }
            AndroidUtilities.clearFocus(inputField);
        }
        // The subclass gets the data whether or not a field is bound.
        onScanData2(data);
    }

    private void connectBluetooth() {
        // ScannerManager's Bluetooth side is opened before the connection is requested.
        configureBluetooth();
        if (!BluetoothConnect.isConnected()) {
            BluetoothConnect.Connect();
        }
        // This is called right after Connect is requested; nothing here checks whether the
        // connection succeeded.
        onScannerConnected();
    }

    private void startSystemScanner() {
        // The input watcher is turned on, and the field gets focus only if it is visible.
        inputHandler.setEnabled(true);
        if (inputField != null && inputField.getVisibility() == View.VISIBLE) {
            AndroidUtilities.requestFocus(inputField, false);
        }
    }

    private void dismiss() {
        inputHandler.setEnabled(false);
        if (inputField != null && inputField.getVisibility() == View.VISIBLE) {
            AndroidUtilities.clearFocus(inputField);
        }
    }

    /**
     * The same watcher is attached as text, key and editor-action listener.
     */
    protected void bindInputField(EditText field) {
        this.inputField = field;
        if (this.inputField != null) {
            this.inputField.addTextChangedListener(inputHandler);
            this.inputField.setOnKeyListener(inputHandler);
            this.inputField.setOnEditorActionListener(inputHandler);
        }
    }

    /**
     * The action bar search field becomes the input field. collapseSearch decides both whether the
     * field may collapse and whether pressing search closes it.
     */
    protected void initSearchField(ActionBarMenu menu, int menuId, String hint, boolean collapseSearch) {
        this.canCollapseSearch = collapseSearch;
        searchMenuItem = menu
                .addItem(0, menuId)
                .setIsSearchField(true)
                .setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                    @Override
                    public boolean canCollapseSearch() {
                        return canCollapseSearch;
                    }

                    @Override
                    public void onSearchCollapse() {
                        onSearchFieldCollapsed();
                    }

                    @Override
                    public void onSearchExpand() {
                        onSearchFieldExpanded();
                    }

                    @Override
                    public void onSearchPressed(EditText editText) {
                        // The scan is submitted before the field is closed.
                        inputHandler.submitScan();
                        if (canCollapseSearch) {
                            closeSearchField2();
                        }
                    }

                    @Override
                    public void onTextChanged(EditText editText) {
                        inputHandler.onScanText(editText.getText().toString());
                    }
                });
        inputField = searchMenuItem.getSearchField();
        inputField.setHint(hint);
        if (inputField != null) {
            // Only the key listener is attached here; text changes reach the watcher through
            // onTextChanged above.
            inputField.setOnKeyListener(inputHandler);
        }
    }

    /**
     * Called for every scan from any source, after the input field has been updated.
     */
    protected abstract void onScanData2(String data);

    protected void onScannerTypeChanged() {
        startScanning();
    }

    protected void onScannerConnected() {
    }

    protected void onSearchFieldExpanded() {

    }

    protected void onSearchFieldCollapsed() {

    }

    public void submitScanResult(String data) {
        showMessage(data);
    }

    /**
     * Override this to supply a different watcher; it is called once, from onCreate.
     */
    protected ScanInputWatcher createInputHandler() {
        return new ScanInputWatcher();
    }

    public void disconnectScanner() {
        // Before the first startScanning the type is null, so no source is torn down, but
        // scannerDisconnected is still posted.
        if (!TextUtils.isEmpty(scannerType)) {
            if (TextUtils.equals(scannerType, "SPP")) {
                ScannerManager.getInstance().closeBluetooth();
                if (BluetoothConnect.isConnected()) {
                    BluetoothConnect.Stop(this);
                }
            } else if (TextUtils.equals(scannerType, "OBM")) {
                ScannerManager.getInstance().closeOBMScannerReceive(this);
            } else if (TextUtils.equals(scannerType, "OBM_SYSTEM")) {
                dismiss();
            } else if (TextUtils.equals(scannerType, "OBM_7S")) {
                // The receiver is paused rather than unregistered, so startScanning can reuse the
                // same id.
                OBMPos.getScannerInstance().pauseScanner(obmReceiverId);
            }
        }
        ScannerNotification.getInstance().postNotificationName(ScannerNotification.scannerDisconnected);
    }

    public String getScannerType() {
        // Reads the stored setting on every call, unlike the scannerType field.
        return ScannerManager.getScannerType(this);
    }

    public boolean startScanning() {
        // The previous source is closed using the old type before the new type is read. For
        // example, switching from SPP to OBM closes Bluetooth, then opens the OBM receiver.
        disconnectScanner();
        scannerType = getScannerType();
        if (TextUtils.equals(scannerType, "SPP")) {
            // Without a saved device address it shows a toast and returns false, and
            // scannerConnected is not posted.
            if (TextUtils.isEmpty(BluetoothUtils.getDeviceAddress(this))) {
                Toast.makeText(this, "未绑定蓝牙设备,请重新设置!", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!BluetoothUtils.isBluetoothEnabled()) {
                // If the adapter is off, it is only switched on; connectBluetooth is not called in
                // this pass.
                BluetoothUtils.setBluetoothEnabled(true);
            } else {
                connectBluetooth();
            }
        } else if (TextUtils.equals(scannerType, "OBM")) {
            ScannerManager.getInstance().openOBMScannerReceive(this);
        } else if (TextUtils.equals(scannerType, "OBM_SYSTEM")) {
            startSystemScanner();
        } else if (TextUtils.equals(scannerType, "OBM_7S")) {
            // The receiver is registered only once, and later calls reuse obmReceiverId.
            if (!OBMPos.getScannerInstance().containsScanReceiver(obmReceiverId)) {
                obmReceiverId = OBMPos.getScannerInstance().registerScanReceiver(new OBMPos.ScannerDelegate() {
                    @Override
                    public void onScanData(String barcode) {
                        if (!TextUtils.isEmpty(barcode)) {
                            showMessage(barcode);
                        }
                    }
                });
            }
            OBMPos.getScannerInstance().startScanner(obmReceiverId);
        }
        // Posted for any type that gets this far, including CAMERA or an unknown type, where
        // nothing was opened.
        ScannerNotification.getInstance().postNotificationName(ScannerNotification.scannerConnected);
        return true;
    }

    protected void configureBluetooth() {
        // Decides from the stored setting, not from the scannerType field.
        if (TextUtils.equals(ScannerManager.getScannerType(this), "SPP")) {
            ScannerManager.getInstance().openBluetooth();
        } else {
            ScannerManager.getInstance().closeBluetooth();
        }
    }

    protected boolean isBluetoothConnected() {
        return BluetoothConnect.isConnected();
    }

    protected void openSearchField2() {
        getMyActionBar().openSearchField("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 9999 matches the request code used in openQrScanner. The code is read from the
            // "SCAN_RESULT" extra, and an empty result is ignored.
            case 9999: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String result = data.getStringExtra("SCAN_RESULT");
                    if (!TextUtils.isEmpty(result)) {
                        showMessage(result);
                    }
                }
            }
            break;
        }
    }

    protected void openQrScanner() {
        Intent intent = new Intent(this, QRScannerActivity.class);
        startActivityForResult(intent, 9999);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate. With SOFT_INPUT_ADJUST_NOTHING the layout is not resized when
        // the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onCreate(savedInstanceState);
        // Subclasses that call super.onCreate first and then bind fields get a watcher that is not
        // null.
        inputHandler = createInputHandler();
    }

    @Override
    protected void onDestroy() {
        // Exceptions during teardown are logged, so super.onDestroy still runs.
        try {
            disconnectScanner();
            if (!TextUtils.isEmpty(obmReceiverId)) {
                OBMPos.getScannerInstance().unregisterScanReceiver(obmReceiverId);
                obmReceiverId = null;
            }
        } catch (Exception ex) {
            FileLog.e(ex);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//监听按键事件
        // In OBM_7S mode the POS scanner sees key events first; if it consumes one, the activity's
        // default handling is skipped.
        if (TextUtils.equals("OBM_7S", getScannerType())) {
            if (OBMPos.getScannerInstance().onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Observers are removed before disconnecting, so no scan or type-change notification is
        // handled while paused.
        ScannerNotification.getInstance().removeObserver(notificationDelegate, ScannerNotification.receiverScanData);
        ScannerNotification.getInstance().removeObserver(notificationDelegate, ScannerNotification.scannerTypeChanged);
        disconnectScanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScannerNotification.getInstance().addObserver(notificationDelegate, ScannerNotification.receiverScanData);
        ScannerNotification.getInstance().addObserver(notificationDelegate, ScannerNotification.scannerTypeChanged);
        // Observers are added before scanning starts, so the first notifications are not missed.
        startScanning();
    }

    protected void closeSearchField2() {
        getMyActionBar().closeSearchField();
    }
}
