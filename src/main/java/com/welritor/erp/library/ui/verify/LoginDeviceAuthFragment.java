/*
 * Runs the device-authorization step of the login guide: it shows this device's id, asks the
 * server whether the device is authorized, and then either calls notifyNext or lets the user
 * request or re-check authorization. authState holds -1 (not requested), 0 (requested, awaiting
 * review) or 1 (authorized), and updateAuthState is the only method that assigns it, refreshing
 * the label and the buttons together. checkTerminalAuth drives the flow: its server reply picks
 * the state, a -1 reply opens the request dialog, and a dialog answer of "1" leads to another
 * server check.
 */
package com.welritor.erp.library.ui.verify;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.account.DeviceIdProvider;
import com.welritor.erp.library.account.FacadeLogin;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.http.TerminalFacade;
import com.welritor.erp.library.ui.preference.ServerAuthorizeDialog;
import com.welritor.erp.library.utils.PackageNameHelper;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.util.HashMap;
import java.util.Map;

public class LoginDeviceAuthFragment extends GuideFragment {
    private TextView codeView;
    private TextView stateView;
    private View container;
    private Button okButton;
    private Button checkButton;

    private int authState = -1;

    private FacadeRetryRequest pendingRequest;
    private FacadeRetryRequest checkRequest;

    /**
     * Sets the state, then the label, then the buttons, and only after that calls onAuthorized
     * when the state is 1; any value outside -1..1 leaves the template's %s unfilled in the label.
     */
    private void updateAuthState(int state) {
        authState = state;
        String message = "状态：（%s）";
        switch (this.authState) {
            case -1:
                message = String.format(message, "未申请授权");
                break;
            case 0:
                message = String.format(message, "授权已申请，未审核");
                break;
            case 1:
                message = String.format(message, "已授权");
                break;
            default:
                break;
        }
        setStateText(message);
        updateButtons(state);
        if (authState == 1) {
            onAuthorized();
        }
    }

    /**
     * Handles the answer from the authorization dialog: "1" is not taken as final but starts a
     * fresh server check, which decides the state; any other answer, including null, marks the
     * request as pending (0).
     */
    private void handleCheckResult(String auth) {
        if (TextUtils.equals(auth, "1")) {
            checkTerminalAuth();
        } else {
            updateAuthState(0);
        }
    }

    /**
     * -1 shows only the request button, 0 shows only the check button, and 1 or any other value
     * hides both.
     */
    private void updateButtons(int authState) {
        if (authState == -1) {
            okButton.setVisibility(View.VISIBLE);
            checkButton.setVisibility(View.GONE);
        } else if (authState == 0) {
            okButton.setVisibility(View.GONE);
            checkButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.GONE);
            checkButton.setVisibility(View.GONE);
        }
    }

    private void setStateText(String message) {
        stateView.setText(message);
    }

    /**
     * The flag is inverted: true disables both buttons while a request runs, and false enables
     * them again.
     */
    private void setButtonsEnabled(boolean enabled) {
        okButton.setEnabled(!enabled);
        checkButton.setEnabled(!enabled);

    }

    /**
     * In test-auth mode no dialog is shown; instead the buttons are disabled and any pending
     * request is cancelled. Otherwise the server authorization dialog opens, and its result goes
     * through handleCheckResult.
     */
    private void requestAuth() {
        if (isTestAuth()) {
            setButtonsEnabled(true);
            if (pendingRequest != null) {
                pendingRequest.cancel();
            }
        } else {
            ServerAuthorizeDialog dialog = new ServerAuthorizeDialog(getActivity());
            dialog.setCallback(new ServerAuthorizeDialog.ResultCallback() {
                @Override
                public void onResult(String auth) {
                    handleCheckResult(auth);
                }
            });
            dialog.show();
        }
    }

    private void onAuthorized() {
        notifyNext();
    }

    /**
     * Logs out through FacadeLogin, then calls notifyFinish to end the guide.
     */
    private void changeAccount() {
        FacadeLogin.logout();
        notifyFinish();
    }

    /**
     * Sends CheckTerminalAuth with this device's id and package name, disabling the buttons until
     * a reply arrives. A reply of "1" sets state 1, which advances the guide; "0" sets 0 and hides
     * progress; any other reply, including null, sets -1, hides progress and immediately calls
     * requestAuth.
     */
    public void checkTerminalAuth() {
        String deviceId = DeviceIdProvider.getDeviceId(getActivity());
        // 设置提交参数
        Map<String, String> map = new HashMap<>();
        map.put("DEVICEID", deviceId);
        map.put("PACKAGE", PackageNameHelper.getPackageName(getActivity()));
        HttpRequestParams params = new HttpRequestParams("MobileTerminalsManager", "CheckTerminalAuth", map);
        setButtonsEnabled(true);
        checkRequest = TerminalFacade.createRequest(getActivity(), params, new Listener() {
            public void handleResponse(String br) {
                setButtonsEnabled(false);
                int authState;
                if (TextUtils.equals(br, "1")) {
                    authState = 1;
                } else if (TextUtils.equals(br, "0")) {
                    authState = 0;
                    notifyProgress(false);
                } else {
                    authState = -1;
                    notifyProgress(false);
                }
                updateAuthState(authState);
                if (authState == -1) {
                    requestAuth();
                }
            }

            // A failed check resets the state to -1 and, if the fragment is still attached, shows
            // a dialog that cannot be cancelled: retry repeats this check, and exit finishes the
            // host activity.
            @Override
            public void onError(NetroidError e) {
                notifyProgress(false);
                updateAuthState(-1);
                if (getActivity() == null) {
                    return;
                }
                new AlertDialog.Builder(getActivity())
                        .setMessage("校验授权码异常:\n" + e.getDesc())
                        .setPositiveButton("重试",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        checkTerminalAuth();
                                    }
                                })
                        .setNegativeButton("退出",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        getActivity().finish();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();
            }

            // The response is cast to String, so a body of any other type would throw
            // ClassCastException here.
            @Override
            public void onSuccess(Object response) {
                handleResponse((String) response);
            }
        });
    }

    public void startCheck() {
        checkTerminalAuth();
    }

    /**
     * Order matters here: the device id is shown, the buttons are enabled, and state -1 is applied
     * so the request button appears; only then does the first server check start, which disables
     * the buttons until it answers.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String deviceId = DeviceIdProvider.getDeviceId(getActivity());
        codeView.setText(deviceId);

        setButtonsEnabled(false);

        updateAuthState(-1);
        startCheck();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_device_auth, container, false);

        this.container = view.findViewById(R.id.login_device_auth_container);

        codeView = (TextView) view.findViewById(R.id.login_device_auth_code);
        stateView = (TextView) view.findViewById(R.id.login_device_auth_state);

        okButton = (Button) view.findViewById(R.id.btn_login_device_auth_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps act only in the state that shows this button, so a click that comes after
                // the state has changed does nothing.
                if (authState == -1) {
                    requestAuth();
                }
            }
        });
        checkButton = (Button) view.findViewById(R.id.btn_login_device_auth_check);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checks only while the request is awaiting review (state 0).
                if (authState == 0) {
                    checkTerminalAuth();
                }
            }
        });

        view.findViewById(R.id.btn_login_device_change_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAccount();
            }
        });
        return view;
    }

    /**
     * Cancels both request handles, if they are set, before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        if (checkRequest != null) {
            checkRequest.cancel();
        }
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        super.onDestroy();
    }

}
