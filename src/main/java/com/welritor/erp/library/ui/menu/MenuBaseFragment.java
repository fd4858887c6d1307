/*
 * Base list fragment for menus. Subclasses supply the request parameters, the command factory and
 * the display hooks; this class runs the shared menu-list request and the right check that gates
 * opening a menu. openMenu builds a command for the chosen menu, stores it in the invoker and
 * shows the progress. It executes the command only after the server grants the menu's right model;
 * a denial shows the error as a toast. Each request cancels its predecessor, and both are
 * cancelled in onDestroy.
 */
package com.welritor.erp.library.ui.menu;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.welritor.erp.library.http.ErpRequests;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.k.MenuCommand;
import com.welritor.erp.library.k.MenuCommandInvoker;
import com.welritor.erp.library.k.MenuProvider;
import com.welritor.erp.library.k.MenuRightChecker;
import com.welritor.erp.library.model.MenuModel;
import com.welritor.erp.library.utils.ToastHelper;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;
import com.welritor.rcp.utils.StringHelper;

/**
 * 菜单列表基类
 */
public abstract class MenuBaseFragment extends ListFragment {
    /**
     * Holds the command chosen in openMenu until the right check returns. Created in onCreate,
     * together with menuHelper.
     */
    private MenuCommandInvoker menuSelection;
    private MenuProvider menuHelper;
    private FacadeRetryRequest modelRequest;
    private FacadeRetryRequest listRequest;

    protected abstract HttpRequestParams buildRequestParams();

    protected abstract MenuProvider createMenuHelper();

    protected abstract void onMenusLoaded(boolean isError, String message, RCPDataTable table);

    protected abstract void showLoading(boolean show);

    // 权限检测进度：false 显示，true 关闭
    protected abstract void showProgress(boolean show);

    /**
     * A menu with an empty mainkey, or one for which the helper builds no command, is ignored
     * without feedback. onCreate must have run first, because both helpers are created there.
     */
    public void openMenu(final MenuModel menu) {
        if (!StringHelper.isNullOrEmpty(menu.mainkey)) {
            MenuCommand command = menuHelper.createCommand(menu);
            if (command != null) {
                showProgress(false);
                // The command is stored before the check. A second openMenu before the first
                // result replaces it, and the earlier check is cancelled below.
                menuSelection.setCommand(command);
                MenuRightChecker rightChecker = new MenuRightChecker(getActivity(), new MenuRightChecker.RightCheckListener() {
                    @Override
                    public void onResult(MenuRightChecker task, boolean hasRight, String errMessage) {
                        // Closes the progress for both outcomes before acting on the result.
                        showProgress(true);
                        if (!hasRight) {
                            ToastHelper.showToast(getActivity(), errMessage);
                        } else {
                            menuSelection.execute();
                        }
                    }
                });
                if (modelRequest != null) {
                    modelRequest.cancel();
                }
                modelRequest = rightChecker.checkRight(menu.rightModelGuid);
            }
        }
    }

    public void loadMenus(String parentKey) {
        requestMenus(parentKey, false);
    }

    /**
     * Loading is shown before the request. Both callbacks hide it before handing onMenusLoaded
     * either the table, or null with the error message.
     */
    protected void requestMenus(final String parentKey, final boolean loadMainmenusOnly) {
        showLoading(true);
        if (listRequest != null) {
            listRequest.cancel();
        }
        HttpRequestParams params = buildRequestParams();
        listRequest = ErpRequests.request(getActivity(), "facade_app", params, new Listener() {
            public void onTableLoaded(RCPDataTable table) {
                showLoading(false);
                onMenusLoaded(false, null, table);
            }

            @Override
            public void onError(NetroidError error) {
                showLoading(false);
                onMenusLoaded(true, error.getMessage(), null);
            }

            @Override
            public void onSuccess(Object response) {
                onTableLoaded((RCPDataTable) response);
            }
        });
    }

    public void reloadMenus(String parentKey) {
        requestMenus(parentKey, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuSelection = new MenuCommandInvoker();
        menuHelper = createMenuHelper();
    }

    @Override
    public void onDestroy() {
        if (modelRequest != null) {
            modelRequest.cancel();
            modelRequest = null;
        }
        if (listRequest != null) {
            listRequest.cancel();
            listRequest = null;
        }
        super.onDestroy();
    }
}
