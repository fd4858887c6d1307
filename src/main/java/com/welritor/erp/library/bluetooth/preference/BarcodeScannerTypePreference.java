/*
 * A list preference that is not saved by the preference framework; it lets the user choose camera
 * or Bluetooth SPP barcode scanning. Each value set on it is written through ScannerManager and
 * passed to an optional listener, and the label of the chosen entry becomes its title.
 */
package com.welritor.erp.library.bluetooth.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.welritor.extend.scanner.core.ScannerManager;

public class BarcodeScannerTypePreference extends ListPreference {

    private OnScannerTypeChangedListener listener;

    public BarcodeScannerTypePreference(Context context) {
        this(context, null);
    }

    public BarcodeScannerTypePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The choice is stored through ScannerManager in setValue, not by the preference itself.
        setPersistent(false);
        setSummary("选择条码扫描器类型");
        setEntries(new String[]{"摄像头扫描(默认)", "蓝牙SPP扫描模式(蓝牙默认)"});
        setEntryValues(new String[]{"CAMERA", "SPP"});
        setDialogTitle("选择条码扫描器类型");
        setDefaultValue(ScannerManager.getScannerType(getContext()));
    }

    private void applyScannerType(String type) {
        ScannerManager.setScannerType(getContext(), type);
        if (listener != null) {
            listener.onScannerTypeChanged(type);
        }
    }

    public void setOnScannerTypeChangedListener(OnScannerTypeChangedListener l) {
        this.listener = l;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // getEntry looks up the label at the same index as value in the entry values, so "SPP"
        // gives the second label; an unmatched value yields a null title.
        setTitle(getEntry());
        // This runs on every setValue call, even when the value is unchanged, so the listener can
        // fire with the same type again.
        applyScannerType(value);
    }

    public static interface OnScannerTypeChangedListener {
        public void onScannerTypeChanged(String scannerType);
    }
}
