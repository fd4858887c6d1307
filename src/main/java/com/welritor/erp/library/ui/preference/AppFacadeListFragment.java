/*
 * Lets the user pick an application server for this app. The static requestFacadeConfig sends an
 * authenticated "GetTerminalFacadeConfig" call carrying the app's package name and parses the JSON
 * reply into a list of string maps. The dialog turns each map into a bundle (GUID, name, URL) and
 * shows the bundles as rows. A click hands the chosen bundle to the listener and dismisses the
 * dialog, while other callers can reuse requestFacadeConfig with their own callback.
 */
package com.welritor.erp.library.ui.preference;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.welritor.android.network.BaseClient;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JsonParser;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.erp.library.account.FacadeLogin;
import com.welritor.erp.library.utils.PackageNameHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Desction: 选择应用服务器
 */
public class AppFacadeListFragment extends PreferenceSingChoiceListDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * MAINKEY carries the GUID, TITLE the facade name and SUBTITLE its URL; a key missing from the
     * map leaves that bundle entry null.
     */
    public static Bundle mapToBundle(LinkedHashMap<String, String> data) {
        Bundle bundle = new Bundle();
        bundle.putString("MAINKEY", data.get("GUID"));
        bundle.putString("TITLE", data.get("FACADENAME"));
        bundle.putString("SUBTITLE", data.get("FACADEURL"));
        return bundle;
    }

    /**
     * The TypeToken tells JsonParser to build a list of insertion-ordered maps, which
     * reloadFacades later casts back to that type.
     */
    public static void requestFacadeConfig(final Context context, BaseClient.Callback callback) {
        final HashMap<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("APPPACKAGE", PackageNameHelper.getPackageName(context));

        TypeToken<List<LinkedHashMap<String, String>>> bundleListType = new TypeToken<List<LinkedHashMap<String, String>>>() {
        };

        Message message = FacadeLogin.buildAuthMessage("GetTerminalFacadeConfig", stringStringMap, new JsonParser(bundleListType));
        // The auth token handler from FacadeLogin is attached so the call goes out with the
        // login's credentials.
        FacadeClient.requestFacade(context, message, callback, FacadeLogin.createAuthTokenHandler(context));
    }

    @Override
    protected AdapterView.OnItemClickListener createItemClickListener() {
        return this;
    }

    public AppFacadeListFragment() {
        setTitle("应用服务器配置");
    }


    private void showFacades(List<LinkedHashMap<String, String>> facades) {
        List<Bundle> items = new ArrayList<>();
        if (facades != null && facades.size() > 0) {
            for (LinkedHashMap<String, String> item : facades) {
                Bundle bundle = mapToBundle(item);
                items.add(bundle);
            }
        }
        getAdapter().setItems(items);
    }

    private void reloadFacades() {
        setLoading(true);
        final Context context = getActivity();
        requestFacadeConfig(context, new BaseClient.Callback() {
            @Override
            public void onResult(Message request, Message response) {
                // Loading is cleared before branching so both outcomes end the spinner.
                setLoading(false);
                // A null response message means success; the parsed list is read back from the
                // request's protocol.
                if (response == null) {
                    setMessage("无数据");
                    ResponseProtocol responseProtocol = (ResponseProtocol) request.protocol;
                    // The unchecked cast holds only because the parser was built from the matching
                    // TypeToken.
                    List<LinkedHashMap<String, String>> facades = (List<LinkedHashMap<String, String>>) responseProtocol.getResponse();
                    showFacades(facades);
                } else {
                    setMessage(response.msg);
                    // Failure shows the server's message and empties the list.
                    showFacades(null);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadFacades();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The bundle at the clicked position goes to the listener if one is set; the dialog is
     * dismissed either way.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SelectionListener listener = getListener();
        if (listener != null) {
            listener.onItemSelected(getAdapter().getBundle(position));
        }
        dismissLater();
    }
}
