/*
 * Wraps one print-type OBMPos, keeps a battery percentage from ACTION_BATTERY_CHANGED broadcasts,
 * and prints lists of lines on a fresh thread. Lines become templates, and the current battery
 * level picks the device settings. register and unregister bracket the receiver, onStart and
 * onStop raise and lower the print pin, and onDestroy releases the device.
 */
package com.welritor.extend.pos.obmpos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.welritor.extend.pos.PrintDelegate;
import com.welritor.extend.pos.line.BarcodeLine;
import com.welritor.extend.pos.line.Line;
import com.welritor.extend.pos.line.TextLine;
import com.welritor.extend.pos.obmpos.template.OBMTemplateFactory;

import java.util.List;

public class OBMPrintController {

    private OBMPos obmPos;
    /**
     * Assumed full until the first broadcast, so printing is allowed before any battery data
     * arrives.
     */
    private int batteryLevel = 100;
    private BatteryInfoBroadcastReceiver batteryInfoBroadcastReceiver = new BatteryInfoBroadcastReceiver();

    public OBMPrintController() {
        obmPos = OBMPos.getPrintOBMPos();
    }

    /**
     * Uses the same cutoff as createForLevel, so true here means print() gets non-null settings.
     */
    public boolean enablePrint() {
        return batteryLevel > 20;
    }

    public void onDestroy() {
        obmPos.destroy();
    }

    public void onStart() {
        obmPos.startPrintGPIO();
    }

    public void onStop() {
        obmPos.stopPrintGPIO();
    }

    /**
     * Each call starts its own thread, and obmPos.print blocks that thread until the job ends.
     * Lines that are neither TextLine nor BarcodeLine are skipped.
     */
    public void print(final List<Line> lines, final PrintDelegate delegate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OBMTemplateFactory factory = new OBMTemplateFactory();
                for (Line line : lines) {
                    if (line instanceof TextLine) {
                        factory.addTextLine((TextLine) line);
                    } else if (line instanceof BarcodeLine) {
                        factory.addBarcodeLine((BarcodeLine) line);
                    }
                }
                OBMPos.PrintDeviceInfo info = OBMPos.PrintDeviceInfo.createForLevel(batteryLevel);
                obmPos.print(info, factory.create(), delegate);
            }
        }).start();
    }

    public void register(Context context) {
        IntentFilter inf = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryInfoBroadcastReceiver, inf);
    }

    /**
     * Must follow register with the same context; Android throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    public void unregister(Context context) {
        context.unregisterReceiver(batteryInfoBroadcastReceiver);
    }

    public class BatteryInfoBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {

                int level = intent.getIntExtra("level", 0);//电池剩余电量
                int scale = intent.getIntExtra("scale", 0); //电池满电量值
                // Integer percentage: level 45 with scale 50 gives 45 * 100 / 50 = 90.
                batteryLevel = level * 100 / scale;//把它转成百分比
                Log.e("scale=", scale + "");
                Log.e("level=", level + "");
                int voltage = intent.getIntExtra("voltage", 0);  //电池电压
                int temperature = intent.getIntExtra("temperature", 0);  //电池温度
                // Temperature arrives in tenths of a degree and voltage in millivolts: 315 becomes
                // "31.5" and 4123 becomes "4.123"; these are used only for logging.
                String strTemp = String.valueOf((float)temperature/10);
                String strVol = String.valueOf((float)voltage/1000);
                String strType = intent.getStringExtra("technology");//电池类型
                Log.e("设备电量信息", "电池电量为：" + String.valueOf(level * 100 / scale) + "%" + "\n"
                        + "电池电压为：" + strVol + "v" + "\n"
                        + "电池类型为：" + strType + "\n"
                        + "电池温度为：" + strTemp + "°C");
            }
        }
    }

}
