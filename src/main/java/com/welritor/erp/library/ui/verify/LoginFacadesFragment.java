/*
 * Runs the application-server step of the login guide: it loads the facade through FacadeLoader
 * and calls notifyNext once one is returned; otherwise the user can pick a server from a list
 * dialog. A pick is sent with SetTerminalAppServer, and an empty reply makes the facade load run
 * again. The label shows either the current facade or the last message or error. The tools view is
 * hidden while a call runs.
 */
package com.welritor.erp.library.ui.verify;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.account.DeviceIdProvider;
import com.welritor.erp.library.account.FacadeLoader;
import com.welritor.erp.library.account.FacadeLogin;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.http.TerminalFacade;
import com.welritor.erp.library.ui.preference.AppFacadeListFragment;
import com.welritor.erp.library.ui.preference.PreferenceSingChoiceListDialogFragment;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.PackageNameHelper;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.util.HashMap;
import java.util.Map;

public class LoginFacadesFragment extends GuideFragment {
    private TextView selectedFacadeView;
    private View toolsView;
    private Button okButton;

    private FacadeRetryRequest facadeRequest;
    private FacadeRetryRequest serverRequest;
    private FacadeRetryRequest loadRequest;

    /**
     * Reads MAINKEY from the picked row; an empty or missing value shows a toast and sends
     * nothing.
     */
    private void handleFacadeSelected(Bundle data) {
        String facadeName = data.getString("MAINKEY", "");
        if (TextUtils.isEmpty(facadeName)) {
            MessageDialogs.showShortToastMessage(getActivity(), "无效的应用服务器配置,请重新选择!");
            return;
        }
        setAppServer(facadeName);
    }

    /**
     * Cancels any earlier server-change request, then sends a new one with this device's id, the
     * package name and the chosen server GUID.
     */
    private void setAppServer(String appServer) {
        setLoading(true);
        if (serverRequest != null) {
            serverRequest.cancel();
        }
        // 设置提交参数
        Map<String, String> map = new HashMap<>();
        map.put("DEVICEID", DeviceIdProvider.getDeviceId(getActivity()));
        map.put("APPPACKAGE", PackageNameHelper.getPackageName(getActivity()));
        map.put("APPSERVERGUID", appServer);
        HttpRequestParams params = new HttpRequestParams("MobileTerminalsManager", "SetTerminalAppServer", map);

        serverRequest = TerminalFacade.createRequest(getActivity(), params, new Listener() {
            // A non-empty reply is treated as a message: it is shown in the label and as a toast,
            // and nothing is reloaded. An empty reply clears the label and reloads the facade, so
            // a reply of "" leads to loadFacadeList and, on what 0, to notifyNext.
            public void handleResponse(String br) {
                setLoading(false);
                showSelectedFacade(br);
                if (!TextUtils.isEmpty(br)) {
                    MessageDialogs.showShortToastMessage(getActivity(), br);
                } else {
                    reloadFacades();
                }
            }

            // On failure the error message replaces the label and the tools view comes back.
            @Override
            public void onError(NetroidError e) {
                setLoading(false);
                showSelectedFacade(e.getMessage());
            }

            @Override
            public void onSuccess(Object response) {
                handleResponse((String) response);
            }
        });
    }

    private void showSelectedFacade(String facade) {
        selectedFacadeView.setText(facade);
    }

    /**
     * true hides the tools view during a call; false shows it again.
     */
    private void setLoading(boolean show) {
        toolsView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void showFacadePicker() {
        AppFacadeListFragment fragment = new AppFacadeListFragment();
        fragment.setListener(new PreferenceSingChoiceListDialogFragment.SelectionListener() {
            @Override
            public void onItemSelected(Bundle data) {
                handleFacadeSelected(data);
            }
        });
        fragment.show(getActivity().getFragmentManager(), "dialog");
    }

    private void reloadFacades() {
        loadFacadeList();
    }

    private void onLoadSuccess() {
        notifyNext();
    }

    private void changeAccount() {
        FacadeLogin.logout();
        notifyFinish();
    }

    /**
     * The Handler is created with no Looper argument, so its messages run on the thread that calls
     * this method. what 0 carries the facade in obj and advances the guide; 1 clears the label
     * and, in test-auth mode, stops loading; 2 shows obj as a message and stays on this page; any
     * other code only restores the tools view.
     */
    private void loadFacadeList() {
        if (facadeRequest != null) {
            facadeRequest.cancel();
        }
        setLoading(true);
        FacadeLoader.loadFacadeUrl(getActivity(), new Handler() {
            @Override
            public void handleMessage(Message m) {
                setLoading(false);
                switch (m.what) {
                    case 0: {
                        // obj must be non-null for what 0 and what 2, or toString throws a
                        // NullPointerException.
                        showSelectedFacade(m.obj.toString());
                        onLoadSuccess();
                        break;
                    }
                    case 1: {
                        notifyProgress(false);
                        showSelectedFacade("");
                        if (isTestAuth()) {
                            cancelLoad();
                        }
                        break;
                    }
                    case 2: {
                        notifyProgress(false);
                        showSelectedFacade(m.obj.toString());
                        break;
                    }
                }
            }
        });
    }

    /**
     * Restores the tools view and cancels the load request handle if one is set.
     */
    private void cancelLoad() {
        setLoading(false);
        if (loadRequest != null) {
            loadRequest.cancel();
        }
    }

    public void refreshFacades() {
        loadFacadeList();
    }

    /**
     * The tools view is shown first; the facade load then hides it until the Handler answers.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLoading(false);
        refreshFacades();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_facades, container, false);
        selectedFacadeView = (TextView) view.findViewById(R.id.login_selected_facade);
        toolsView = view.findViewById(R.id.login_facades_tools);
        okButton = (Button) view.findViewById(R.id.btn_login_facades_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFacadePicker();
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
     * Cancels every request handle this fragment holds, skipping any that are null.
     */
    @Override
    public void onDestroy() {
        if (facadeRequest != null) {
            facadeRequest.cancel();
        }
        if (serverRequest != null) {
            serverRequest.cancel();
        }
        if (loadRequest != null) {
            loadRequest.cancel();
        }
        super.onDestroy();
    }
}
