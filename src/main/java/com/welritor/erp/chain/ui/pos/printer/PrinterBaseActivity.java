/*
 * Base activity that sets up the receipt printer chosen in the POS settings and sends print jobs
 * to it. Subclasses call initPrinter, which checks the device model and getPrinterType and reports
 * whether a printer is available through onPrinterStateChanged. The OBM controller follows the
 * activity lifecycle: it is started in initPrinter and onResume, stopped in onStop, and
 * unregistered and destroyed in onDestroy. ZJiang WiFi jobs go through printToWifi, which connects
 * to an address and prints a list of Line objects, and OBM jobs go through printWithObm.
 */
package com.welritor.erp.chain.ui.pos.printer;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.android.log.FileLog;
import com.welritor.erp.chain.ui.pos.PosSettings;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.extend.pos.PrintDelegate;
import com.welritor.extend.pos.line.Line;
import com.welritor.extend.pos.obmpos.OBMPrintController;
import com.welritor.extend.pos.zjiang.ZJiangPrint;

import java.util.List;

public abstract class PrinterBaseActivity extends LibDarkActionBarActivity {
    /**
     * Created only by initPrinter when isObmPrinter holds. Otherwise it stays null, and the
     * lifecycle hooks and printWithObm skip it.
     */
    private OBMPrintController obmPrinter;
    private ZJiangPrint zjiangPrint;

    /**
     * isObmPrinter is checked first, so type 3 or a model match never reaches the else branch.
     * Type 0 reports no printer, and types 1 and 2 report a printer as available without creating
     * any controller.
     */
    protected void initPrinter() {
        if (isObmPrinter()) {
            obmPrinter = new OBMPrintController();
            obmPrinter.register(this);
            obmPrinter.onStart();
            onPrinterStateChanged(true);
        } else {
            int type = getPrinterType();
            if (type == 0) {
                onPrinterStateChanged(false);
            } else if (type == 4) {
                zjiangPrint = new ZJiangPrint();
                onPrinterStateChanged(true);
            } else {
                onPrinterStateChanged(true);
            }
        }
    }

    /**
     * Synchronized on the activity, so overlapping calls run one at a time. If initPrinter did not
     * create the ZJiang instance, it is created here and then reused. connect receives the address
     * and a delegate whose overrides only forward to the base behavior, and print is called right
     * after connect. An empty address shows a toast and prints nothing.
     */
    protected synchronized void printToWifi(String printName, String printAddress, final List<Line> lineList) {
        if (TextUtils.isEmpty(printAddress)) {
            ToastCell.show(this, "无效的打印机地址");
        } else {
            if (zjiangPrint == null) {
                zjiangPrint = new ZJiangPrint();
            }
            zjiangPrint.connect(printAddress, new ZJiangPrint.PrintDelegate() {
                @Override
                public void onConnectPrinterError(String errorMessage) {
                    super.onConnectPrinterError(errorMessage);
                }

                @Override
                public void onNoFindPinter() {
                    super.onNoFindPinter();
                }

                @Override
                public void onConnectPrinterSuccess() {
                    super.onConnectPrinterSuccess();
                }

                @Override
                public void onDisconnectPrinterSuccess() {
                    super.onDisconnectPrinterSuccess();
                }

                @Override
                public void onFailForSendData(String errorMessage) {
                    super.onFailForSendData(errorMessage);
                }
            });
            zjiangPrint.print(lineList);
        }
    }

    /**
     * Does nothing when no OBM controller exists. When enablePrint is false, the delegate gets the
     * low-battery error and print is never called. Otherwise the controller reports back through
     * the same delegate.
     */
    protected synchronized void printWithObm(List<Line> lineList, PrintDelegate delegete) {
        if (obmPrinter != null) {
            if (!obmPrinter.enablePrint()) {
                delegete.onError("打印设备电量低于20%，不允许打印！");
            } else {
                obmPrinter.print(lineList, delegete);
            }
        }
    }

    protected abstract void onPrinterStateChanged(boolean state);

    protected boolean isObmPrinter() {
        int type = getPrinterType();
        // A device whose Build.MODEL is exactly "8610" is treated as OBM, whatever the IO type
        // setting says.
        return TextUtils.equals("8610", Build.MODEL) || type == 3;
    }

    protected boolean isZjiangWifi() {
        return getPrinterType() == 4;
    }

    // Maps the configured IO type to a printer kind; 0 means no printer.
    protected int getPrinterType() {
        // An empty IO type maps to 1, not 0. Only a null or unrecognized value gives 0. Example:
        // "OBM_S7" gives 3, which isObmPrinter also accepts.
        String ioType = PosSettings.getIoType(this);
        if (TextUtils.equals(ioType, "")) {
            return 1;
        } else if (TextUtils.equals(ioType, "LKL_V8")) {
            return 2;
        } else if (TextUtils.equals(ioType, "OBM_S7")) {
            return 3;
        } else if (TextUtils.equals(ioType, "ZJIANG_WIFI")) {
            return 4;
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Exceptions from unregistering or destroying the OBM controller are logged, so
        // super.onDestroy still runs.
        try {
            if (obmPrinter != null) {
                obmPrinter.unregister(this);
                obmPrinter.onDestroy();
            }
        } catch (Exception ex) {
            FileLog.e(ex);
        }
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (obmPrinter != null) {
            obmPrinter.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (obmPrinter != null) {
            obmPrinter.onStop();
        }
    }
}
