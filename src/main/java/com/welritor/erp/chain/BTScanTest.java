/*
 * Test screen for a Bluetooth scanner. It binds the scanner service and sets the scanner when
 * created, logs every received string at verbose level under tag "a", and starts a connection when
 * the button is tapped.
 */
package com.welritor.erp.chain;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.generalscan.OnDataReceive;
import com.generalscan.bluetooth.BluetoothConnect;
import com.generalscan.bluetooth.BluetoothSettings;
import com.welritor.erp.library.ui.BaseActivity;

public class BTScanTest extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_test);
        findViewById(R.id.a).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothConnect.Connect();
                BluetoothConnect.isConnected();
            }
        });
        // Binding and the data listener are set up once in onCreate, so the button only has to
        // call Connect.
        BluetoothConnect.BindService(this);
        BluetoothConnect.SetOnDataReceive(new OnDataReceive() {
            @Override
            public void DataReceive(String s) {
                Log.v("a",s);
            }
        });
        BluetoothSettings.SetScaner(this);
    }
}
