/*
 * Shows the child menus of one parent key as a sectioned list, with a favorite toggle on each
 * entry. The parent key and name are read from the fragment arguments in onCreate. The list is
 * cleared and loaded in onActivityCreated. A tap maps the list position to a menu model and opens
 * it through the base class. Toggling a favorite sends the change to the server and, on success,
 * clears and reloads the list.
 */
package com.welritor.erp.library.ui.menu;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.welritor.erp.library.R;
import com.welritor.erp.library.http.ErpRequests;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.k.MenuActionFactory;
import com.welritor.erp.library.k.MenuProvider;
import com.welritor.erp.library.model.MenuModel;
import com.welritor.erp.library.ui.adapter.MenuAdapter;
import com.welritor.erp.library.ui.adapter.SectionWrapperAdapter;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.util.HashMap;
import java.util.List;

/**
 * 菜单列表展示
 */
public class MenuChildesFragment extends MenuBaseFragment {

    /**
     * Read from the arguments, defaulting to an empty string when absent. The parent key is also
     * the parameter of the menu-list request.
     */
    protected String parentKey;
    protected String parentName;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;

    private SectionWrapperAdapter menuAdapter;
    private MenuAdapter menuSource;

    private FacadeRetryRequest updateRequest;

    /**
     * Sends a map from menu key to the new favorite state. The result arrives in
     * onShortcutUpdated, where a null message means success.
     */
    private void updateShortcutMenus(HashMap<String, Integer> changedMenus) {
        HttpRequestParams params = new HttpRequestParams("CloudBaseFacade", "UpdateAccountShortCutDesktopMenus", changedMenus);
        updateRequest = ErpRequests.request(getActivity(), "facade_app", params, new Listener() {
            public void onUpdateResult(String message) {
                // Only a response that Boolean.valueOf reads as true, such as "true" or "TRUE",
                // counts as success. "false", an empty string or any other text gives the failure
                // message.
                String errMessage = Boolean.valueOf(message) ? null : "更新失败";
                onShortcutUpdated(errMessage);
            }

            @Override
            public void onError(NetroidError error) {
                onShortcutUpdated(error.getMessage());
            }

            @Override
            public void onSuccess(Object response) {
                onUpdateResult((String) response);
            }
        });
    }

    private void onShortcutUpdated(String errMessage) {
        // Results that arrive while the fragment is not added are dropped, so the toast and the
        // list refresh run only while attached.
        if (isAdded()) {
            if (!TextUtils.isEmpty(errMessage)) {
                MessageDialogs.showShortToastMessage(getActivity(), errMessage);
            } else {
                // Empties the list right away, rather than showing the old entries while the
                // reload runs.
                bindMenus(null);
                reloadMenus(parentKey);
            }
        }
    }

    private void setProgressVisible(boolean visible) {
        // progressBar exists only after onCreateView; loading starts in onActivityCreated, which
        // comes later.
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected HttpRequestParams buildRequestParams() {
        return new HttpRequestParams("CloudBaseFacade", "GetMenuSubFunctionWithFavorite", parentKey);
    }

    protected List<MenuModel> parseMenus(RCPDataTable table) {
        return MenuModelParser.parseMenuModels(false, table);
    }

    protected void readArguments(Bundle bundle) {
        parentKey = bundle.getString("menuparent_key", "");
        parentName = bundle.getString("menuparent_name", "");
    }

    @Override
    protected void showProgress(boolean show) {
        if (show) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else {
            // The dialog is built once and reused. The user cannot cancel it, so it stays up until
            // the right-check result closes it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("检测用户权限中，请稍候...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        }
    }

    @Override
    protected void onMenusLoaded(boolean isError, String message, RCPDataTable table) {
        if (isError) {
            MessageDialogs.showShortToastMessage(getActivity(), message);
        } else {
            bindMenus(table);
        }
    }

    @Override
    protected MenuProvider createMenuHelper() {
        return new MenuActionFactory(getActivity());
    }

    protected void bindMenus(RCPDataTable table) {
        // A null table parses to an empty list, which is how callers clear the list.
        List<MenuModel> models = parseMenus(table);
        SectionWrapperAdapter.Section[] sections = menuSource.setMenuData(models, true);
        menuAdapter.setSections(sections);
    }

    @Override
    protected void showLoading(boolean show) {
        setProgressVisible(show);
    }

    protected MenuAdapter createMenuSource() {
        MenuAdapter menuAdapter = new MenuAdapter(getActivity());
        menuAdapter.setFavoriteListener(new MenuAdapter.OnFavoriteListener() {
            @Override
            public void onFavoriteToggled(MenuModel menuModel, int favoriteState) {
                HashMap<String, Integer> map = new HashMap<>();
                map.put(menuModel.mainkey, favoriteState);
                // favoriteState 0 produces the add-to-shortcuts message and any other value the
                // removal message. The state itself is sent unchanged under the menu's mainkey.
                String alertInfo = String.format("正在将%s%s,请稍候...", menuModel.name, favoriteState == 0 ? "添加到快捷菜单" : "从快捷菜单移除");
                MessageDialogs.showShortToast(getActivity(), alertInfo);
                updateShortcutMenus(map);
            }
        });
        return menuAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the list before the first load, so it starts empty while the request runs.
        bindMenus(null);
        loadMenus(parentKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, because getArguments() is used without a null check. This runs
        // after super.onCreate, which has already created the menu helper.
        readArguments(getArguments());
        menuSource = createMenuSource();
        menuAdapter = new SectionWrapperAdapter(getActivity(), R.layout.list_item_menu_header, android.R.id.text1, menuSource);
        setListAdapter(menuAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_menus_favorite, container, false);
        progressBar = (ProgressBar) root.findViewById(android.R.id.progress);
        return root;
    }

    @Override
    public void onDestroy() {
        if (updateRequest != null) {
            updateRequest.cancel();
            updateRequest = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions come from the section wrapper, so they are converted to
                // menuSource's own index before the model is looked up.
                int pos = menuAdapter.toInnerPosition(position);
                MenuModel menuModel = menuSource.getMenuModel(pos);
                openMenu(menuModel);
            }
        });
    }
}
