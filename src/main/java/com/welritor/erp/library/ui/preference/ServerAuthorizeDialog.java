/*
 * Asks for a device alias and sends an ApplyAuthTerminal request through FacadeClient with this
 * device's id, the alias and the app package. A null response with a non-empty api key other than
 * "-1" counts as success: the key goes to the ResultCallback and the dialog closes. Any other
 * outcome enables the apply button again and toasts a message, leaving the dialog open for another
 * try.
 */
package com.welritor.erp.library.ui.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welritor.android.network.BaseClient;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.erp.library.R;
import com.welritor.erp.library.account.DeviceIdProvider;
import com.welritor.erp.library.account.FacadeLogin;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.PackageNameHelper;
import com.welritor.erp.library.utils.ShakeAnimation;

import java.util.HashMap;

public class ServerAuthorizeDialog extends Dialog {

    private EditText deviceNameView;
    private Button applyButton;

    /**
     * Optional receiver of the api key; setCallback and setResultCallback both set it.
     */
    private ResultCallback callback;

    public ServerAuthorizeDialog(Context context) {
        super(context);
        setTitle("申请授权");

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_server_authorize, null, false);
        deviceNameView = (EditText) view.findViewById(R.id.server_authorize_devicename);

        view.findViewById(R.id.server_authorize_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerAuthorizeDialog.this.dismiss();
            }
        });

        applyButton = (Button) view.findViewById(R.id.server_authorize_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceName = deviceNameView.getText().toString();
                // An empty alias shakes the field and sets a hint instead of sending anything.
                if (TextUtils.isEmpty(deviceName)) {
                    deviceNameView.startAnimation(ShakeAnimation.createShake());
                    deviceNameView.setHint("请输入设备别名");
                } else {
                    submitAuthorization(deviceName);
                }
            }
        });

        setContentView(view);
        // The back key and outside touches do not cancel the dialog; the cancel listener below
        // only covers an explicit cancel() call.
        setCancelable(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ServerAuthorizeDialog.this.dismiss();
            }
        });
    }

    /**
     * Static, so callers can send the request without showing the dialog. DEVICEINFO and
     * PRIVATEDEVICEINFO are sent empty. The message is built by FacadeLogin.buildAuthMessage and
     * sent together with its auth token handler.
     */
    public static void applyAuthTerminal(Context context, String deviceName, BaseClient.Callback serverCallback) {
        HashMap params = new HashMap<>();
        params.put("DEVICEID", DeviceIdProvider.getDeviceId(context));
        params.put("DEVICENAME", deviceName);
        params.put("DEVICEINFO", "");
        params.put("PRIVATEDEVICEINFO", "");
        params.put("APPPACKAGE", PackageNameHelper.getPackageName(context));

        FacadeClient.requestFacade(context, FacadeLogin.buildAuthMessage("ApplyAuthTerminal", params, null), serverCallback, FacadeLogin.createAuthTokenHandler(context));
    }

    private void submitAuthorization(String deviceName) {
        setSubmitting(true);
        applyAuthTerminal(getContext(), deviceName, new BaseClient.Callback() {
            @Override
            public void onResult(Message request, Message response) {
                // A null response is taken as the success path, and the api key is read from the
                // request's protocol; a non-null response carries the error text in msg.
                if (response == null) {
                    String apiKey = (String) ((ResponseProtocol) request.protocol).getResponse();
                    // An empty key or the literal "-1" is treated as a refused application.
                    if (TextUtils.isEmpty(apiKey) || TextUtils.equals(apiKey, "-1")) {
                        setSubmitting(false);
                        MessageDialogs.showShortToastMessage(getContext(), "申请失败请重试");
                    } else {
                        if (callback != null) {
                            callback.onResult(apiKey);
                        }
                        // The callback runs before dismiss, the reverse of the order in the login
                        // dialog.
                        dismiss();
                    }
                } else {
                    setSubmitting(false);
                    MessageDialogs.showShortToastMessage(getContext(), response.msg);
                }
            }
        });
    }


    private void setSubmitting(boolean submitting) {
        applyButton.setEnabled(!submitting);
        applyButton.setText(submitting ? "正在提交授权..." : "申请授权");
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setResultCallback(ResultCallback callback) {
        setCallback(callback);
    }

    public static interface ResultCallback {
        void onResult(String apiKey);
    }

}
