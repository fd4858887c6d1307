/*
 * Dialog that asks the server for a shopping serial number, shows it, and lets the user either
 * confirm it through a callback or print a receipt with it. The printer model read from
 * PosSettings decides whether the print row is shown and which print path runs. An OBM controller
 * exists only while the model is OBM_S7, and it follows the fragment's start, stop and destroy.
 * fetchSerialNo runs once the activity is created, and both confirm and print refuse while
 * fetchFailed is set. onResume reads the settings again, so changes made in the settings screen
 * apply on return.
 */
package com.welritor.erp.chain.ui.pos;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.log.FileLog;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.LightDialogFragment;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.R;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.extend.pos.PosIOManager;
import com.welritor.extend.pos.PrintDelegate;
import com.welritor.extend.pos.line.BarcodeLine;
import com.welritor.extend.pos.line.BrLine;
import com.welritor.extend.pos.line.DividerLine;
import com.welritor.extend.pos.line.Line;
import com.welritor.extend.pos.line.TextLine;
import com.welritor.extend.pos.obmpos.OBMPrintController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CreateVIPCardFragment extends LightDialogFragment {

    private ProgressBar progressBar;
    private TextView startShopView;
    private TextView customNoView;
    /**
     * Null until the fetch succeeds.
     */
    private String serialNo;
    /**
     * Receives the displayed number on confirm. When it is null, confirming only closes the
     * dialog.
     */
    private QueueNoCallback serialNoCallback;
    private LinearLayout printLayout;
    private LinearLayout printSettingLayout;
    private String printerModel;
    private OBMPrintController obmController;
    private String deviceModel;
    /**
     * Checked by confirmSerialNo and printReceipt. It is written by showProgress and by the
     * fetch's error branch.
     */
    private boolean fetchFailed = false;
    /**
     * Holds the code returned by getPrinterType for the current printerModel.
     */
    private int printerType;

    /**
     * Maps the configured model to a code: an empty model gives 1, LKL_V8 gives 2, OBM_S7 gives 3,
     * and any other value, null included, gives 0.
     */
    private int getPrinterType(String printerModel) {
        if (TextUtils.equals(printerModel, "")) {
            return 1;
        } else if (TextUtils.equals(printerModel, "LKL_V8")) {
            return 2;
        } else if (TextUtils.equals(printerModel, "OBM_S7")) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Recomputes the type on every call, so a model changed in settings updates both printerType
     * and the print row's visibility. Only code 1 hides the row.
     */
    private void refreshPrintLayout() {
        printerType = getPrinterType(printerModel);
        printLayout.setVisibility(printerType == 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows or hides the spinner, and writes fetchFailed with the same value: showing sets it
     * true, hiding clears it.
     */
    private void showProgress(boolean show) {
        fetchFailed = show;
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the receipt lines and hands them to PosIOManager's LKL print path.
     */
    private synchronized void printWithLkl() {
        List<Line> lines = buildPrintLines();
        PosIOManager.getInstance().printForLKL(getActivity(), lines, new PrintDelegate() {

            @Override
            public void onProgress() {

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Creates and starts a controller only when the model is OBM_S7 and none exists yet. For any
     * other model it destroys and drops the existing controller. Repeated calls with the same
     * model therefore change nothing, which matters because onResume calls onCreate again.
     */
    private void initObmController(String printerModel) {
        if (TextUtils.equals("OBM_S7", printerModel)) {
            if (obmController == null) {
                obmController = new OBMPrintController();
                obmController.onStart();
            }
        } else {
            if (obmController != null) {
                obmController.onDestroy();
                obmController = null;
            }
        }
    }

    /**
     * Receipt order: divider, blank line, bold title at font size 12, the current time as
     * yyyy-MM-dd HH:mm:ss, blank line, serial text, barcode of the serial, usage note, divider,
     * and three blank lines. Lines with setAlign(2) share one alignment. serialNo is read as it is
     * at call time.
     */
    private List<Line> buildPrintLines() {
        List<Line> lines = new ArrayList<>();
        lines.add(DividerLine.create());
        lines.add(new BrLine());
        lines.add(new TextLine("购物清单").setFontSize(12).setAlign(2).setBold());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        lines.add(new TextLine(simpleDateFormat.format(Calendar.getInstance().getTime()))
                .setAlign(2));
        lines.add(new BrLine());
        lines.add(new TextLine("购物序号:" + serialNo).setAlign(2));
        lines.add(new BarcodeLine(serialNo));
        lines.add(new TextLine("此购物序号，在结账时提供给药店营业员进行付款结算使用").setAlign(2));
        lines.add(DividerLine.create());
        lines.add(new BrLine());
        lines.add(new BrLine());
        lines.add(new BrLine());
        return lines;
    }

    /**
     * Does nothing when no controller exists, for example after the model changed away from
     * OBM_S7.
     */
    private synchronized void printWithObm() {
        List<Line> lines = buildPrintLines();
        if (obmController != null) {
            obmController.print(lines, new PrintDelegate() {
                @Override
                public void onProgress() {

                }

                @Override
                public void onError(String error) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Shows the spinner and sends CreatePOSCustomQueueNO to the facade_app service. The reply goes
     * to the delegate's run, which forwards it to onSerialFetched.
     */
    private void fetchSerialNo() {
        showProgress(true);

        AuthenticatedERPProtocol request = AuthenticatedERPProtocol.create("facade_app", "CloudPosFacade", "CreatePOSCustomQueueNO", "");

        ERPRequestSender.sendRequest(getActivity(), "facade_app", request, new ERPDelegate() {
            public void onSerialFetched(String result, Exception ex) {
                // Hiding the spinner clears fetchFailed first, so only the error branch below
                // leaves it true.
                showProgress(false);
                if (ex == null) {
                    serialNo = result;
                    customNoView.setText(result);
                } else {
                    fetchFailed = true;
                    customNoView.setText("获取失败");
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void run(Object result, Exception ex) {
                // The result is cast to String, so a reply of any other type throws
                // ClassCastException here.
                onSerialFetched((String) result, ex);
            }
        });
    }

    /**
     * Hands over the text currently shown, not serialNo, and closes the dialog whether or not a
     * callback is set.
     */
    private void confirmSerialNo() {
        if (fetchFailed) {
            ToastCell.show(getActivity(), "获取序号失败，不能购物");
        } else {
            if (serialNoCallback != null) {
                serialNoCallback.onSerialNo(customNoView.getText().toString());
            }
            dismiss();
        }
    }

    /**
     * The device model must match the printer type: V8 with type 2 prints through LKL, and 8610
     * with type 3 prints through OBM. A V8 configured for OBM_S7 gets the mismatch toast, and any
     * other device gets the "cannot print" toast.
     */
    private void printReceipt() {
        if (fetchFailed) {
            ToastCell.show(getActivity(), "获取序号失败，不能打印");
        } else if (!deviceModel.equals("V8") && !deviceModel.equals("8610")) {
            ToastCell.show(getActivity(), "此设备不能打印");
        } else if (deviceModel.equals("V8") && printerType == 2) {
            printWithLkl();
        } else if (deviceModel.equals("8610") && printerType == 3) {
            printWithObm();
        } else {
            ToastCell.show(getActivity(), "设备和POS打印类型不匹配不能打印");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fetch starts here, after onCreateView has found customNoView, which the reply writes
        // to.
        fetchSerialNo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This also runs again from onResume, so the model and the controller follow changes made
        // in settings.
        printerModel = PosSettings.getIoType(getActivity());
        initObmController(printerModel);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog's title feature is removed before the layout is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.create_vip_card_fragment, container, false);
        ActionBar actionBar = (ActionBar) view.findViewById(R.id.vip_card_actionbar);
        setContentView(actionBar);
        actionBar.setTitleColor(0xff212121);
        actionBar.setTitle("购物序号");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    CreateVIPCardFragment.this.dismiss();
                }
            }
        });
        startShopView = (TextView) view.findViewById(R.id.start_shop_view);
        customNoView = (TextView) view.findViewById(R.id.custom_no_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        printLayout = (LinearLayout) view.findViewById(R.id.print_layout);
        ImageView printerImg = (ImageView) view.findViewById(R.id.printer_image);
        printerImg.setColorFilter(getResources().getColor(R.color.md_grey_600));
        printSettingLayout = (LinearLayout) view.findViewById(R.id.print_setting);
        startShopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSerialNo();

            }
        });

        printLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printReceipt();
            }
        });

        printSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PosSettingActivity.class);
                startActivity(intent);
            }
        });

        // Set here, before any click can reach printReceipt.
        deviceModel = Build.MODEL;
        return view;
    }

    @Override
    public void onDestroy() {
        // A failure while tearing down the controller is logged, so the rest of onDestroy,
        // including super.onDestroy, still runs.
        try {
            if (obmController != null) {
                obmController.onDestroy();
            }
        } catch (Exception e) {
            FileLog.e(e);
        }

        ConnectManager.getInstance().destroyInitiator(CreateVIPCardFragment.class);
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Calling onCreate(null) reads the printer model again and creates or destroys the OBM
        // controller to match. refreshPrintLayout then updates the type and the print row. The
        // controller is started on every resume and stopped in onStop.
        onCreate(null);
        refreshPrintLayout();
        if (obmController != null) {
            obmController.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (obmController != null) {
            obmController.onStop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the print row's first visibility once the views exist; onResume sets it again.
        refreshPrintLayout();
    }

    /**
     * Implemented by the host to receive the confirmed serial number.
     */
    public interface QueueNoCallback {
        void onSerialNo(String number);
    }
}
