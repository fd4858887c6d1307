/*
 * Shows and changes the application server URL bound to this device. A click checks for a device
 * id and then opens AppFacadeListFragment. The chosen MAINKEY is sent to SetTerminalAppServer, and
 * on an empty reply loadBoundUrl fetches the bound URL through FacadeLoader. updateState disables
 * the preference and shows a progress text while a request runs; when it finishes, it restores the
 * title from the facade_app entity in SessionManager. The listener hears whether a non-empty URL
 * is now set.
 */
package com.welritor.erp.library.ui.preference;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.text.TextUtils;

import com.welritor.erp.library.account.DeviceIdProvider;
import com.welritor.erp.library.account.FacadeLoader;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.http.TerminalFacade;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.PackageNameHelper;
import com.welritor.erp.library.utils.ToastUtils;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.util.HashMap;

public class PreferenceForFacadeUrlList extends Preference {
    private FacadeRetryRequest loadRequest;
    /**
     * Kept in its own field so that a new binding can cancel the previous one.
     */
    private FacadeRetryRequest saveRequest;

    /**
     * Held strongly because its FragmentManager is needed whenever the chooser opens.
     */
    private Activity activity;
    private ServerStateListener listener;

    public PreferenceForFacadeUrlList(Activity activity) {
        super(activity);
        this.activity = activity;
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String deviceId = DeviceIdProvider.getDeviceId(getContext());
                if (TextUtils.isEmpty(deviceId)) {
                    // Ends any loading display and shows the cached URL before the error toast
                    // appears.
                    updateState(false, null);
                    showMessage("授权码读取错误，请重新申请授权！");
                } else {
                    showFacadeChooser();
                }

                return true;
            }
        });
        //禁用缓存
        setPersistent(false);
        reset();
    }

    private void applyServerUrl(String serverUrl) {
        // Null and empty both count as not configured.
        boolean configed = !TextUtils.isEmpty(serverUrl);
        setTitle(serverUrl);
        if (listener != null) {
            listener.onStateChanged(configed);
        }
    }

    /**
     * While loading, the title carries the progress message; once loading ends, the cached URL
     * replaces it and the listener is notified.
     */
    private void updateState(boolean loading, String message) {
        setEnabled(!loading);
        if (loading) {
            setTitle(message);
        } else {
            applyServerUrl(getCachedUrl());
        }
    }

    private void bindAppServer(String mainKey) {
        // Cancels any earlier save so that two bindings cannot race each other.
        if (saveRequest != null) {
            saveRequest.cancel();
        }
        HashMap<String, Object> param = new HashMap<>();

        param.put("DEVICEID", DeviceIdProvider.getDeviceId(getContext()));
        param.put("APPPACKAGE", PackageNameHelper.getPackageName(getContext()));
        param.put("APPSERVERGUID", mainKey);
        updateState(true, "保存应用服务器地址配置信息");
        HttpRequestParams httpParam = new HttpRequestParams(
                "MobileTerminalsManager",
                "SetTerminalAppServer",
                param);
        saveRequest = TerminalFacade.createRequest(getContext(), httpParam, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                updateState(false, null);
                // An empty response means success; any text is treated as an error to show, and
                // the cached URL stays.
                if (!TextUtils.isEmpty(response)) {
                    MessageDialogs.showShortToastMessage(getContext(), response);
                } else {
                    onBindSuccess();
                }
            }

            @Override
            public void onError(NetroidError error) {
                updateState(false, null);
                MessageDialogs.showShortToastMessage(getContext(), error.getMessage());
            }
        });
    }

    private void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showInternalErrorToast(getContext(), message);
        }
    }

    private void showFacadeChooser() {

        AppFacadeListFragment f = new AppFacadeListFragment();
        f.setListener(new PreferenceSingChoiceListDialogFragment.SelectionListener() {
            @Override
            public void onItemSelected(Bundle bundle) {
                String key = bundle.getString("MAINKEY", "");
                if (TextUtils.isEmpty(key)) {
                    MessageDialogs.showShortToastMessage(getContext(), "无效的应用服务器配置,请重新选择!");
                } else {
                    bindAppServer(key);
                }
            }
        });
        f.show(activity.getFragmentManager(), "dialog");
    }

    private void onBindSuccess() {
        loadBoundUrl();
    }

    /**
     * Marks the preference as loading, then the Handler branches on msg.what: 0 applies msg.obj as
     * the URL, 1 clears it, 2 toasts msg.obj and clears it. Any other code only ends the loading
     * state.
     */
    private void loadBoundUrl() {
        updateState(true, "读取客户绑定的应用服务器地址配置");
        if (loadRequest != null) {
            loadRequest.cancel();
        }

        FacadeLoader.loadFacadeUrl(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // updateState first applies the cached URL, then the case below overwrites the
                // title with the loaded value.
                updateState(false, null);
                switch (msg.what) {
                    case 0:
                        applyServerUrl(msg.obj.toString());
                        break;
                    case 1: {
                        applyServerUrl("");
                        break;
                    }
                    case 2: {
                        MessageDialogs.showShortToastMessage(getContext(), msg.obj.toString());
                        applyServerUrl("");
                        break;
                    }
                }
            }
        });
    }

    public void reload() {
        loadBoundUrl();
    }

    public void setStateListener(ServerStateListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when no facade_app entity exists.
     */
    public String getCachedUrl() {
        FacadesEntity facadesEntity = SessionManager.getInstance().getFacade("facade_app");
        return (facadesEntity != null) ? facadesEntity.getUrl() : null;
    }

    /**
     * Leaves the preference disabled with an empty title; reload re-enables it once its load ends.
     */
    public void reset() {
        setEnabled(false);
        setTitle("");
        setSummary("配置ERP应用服务器地址");
    }

    public interface ServerStateListener {
        void onStateChanged(boolean configed);
    }
}
