/*
 * Asks the user to turn on the default Bluetooth adapter for the Context given at construction,
 * and reports their answer through a Handler.
 */
package com.welritor.erp.library.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class BluetoothEnabler {
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	private Context context;

	public BluetoothEnabler(Context context) {
		this.context = context;
	}

	/**
	 * Returns true when the adapter is already on. Otherwise it launches the system enable
	 * request, shows a confirm dialog and returns false. The handler later gets a message whose
	 * what is the button pressed.
	 */
	public boolean ensureEnabled(final Handler handler) {
		boolean ret = true;
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			context.startActivity(enableBtIntent);
			new AlertDialog.Builder(context).setIconAttribute(android.R.attr.alertDialogIcon)
					.setTitle("蓝牙是否打开？")
					.setPositiveButton("确认，蓝牙已打开", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Message.obtain(handler, which).sendToTarget();
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					Message.obtain(handler, which).sendToTarget();
					dialogInterface.dismiss();
				}
			}).create().show();
			ret = false;
		}
		return ret;
	}

	public boolean requestEnable(Handler handler) {
		return ensureEnabled(handler);
	}
}
