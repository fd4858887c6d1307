/*
 * Menu fragment for the account's shortcut desktop menus. Its request asks CloudBaseFacade for
 * GetAccountShortCutDesktopMenus with an empty parameter. The reply is parsed with the flag set to
 * true, and menu actions go through a ChainMenuHelper.
 */
package com.welritor.erp.chain.ui.home;

import android.os.Bundle;

import com.welritor.erp.chain.helper.ChainMenuHelper;
import com.welritor.erp.library.helper.MenuHelper;
import com.welritor.erp.library.model.MenuModel;
import com.welritor.erp.library.ui.menu.MenuChildesFragment;
import com.welritor.erp.library.ui.menu.MenuModelParser;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.http.HttpRequestParams;

import java.util.List;

public class HomeFragmentForDesktop extends MenuChildesFragment {

    /**
     * Deliberately reads nothing from the bundle. The request below does not depend on any
     * argument.
     */
    @Override
    protected void readArguments(Bundle bundle) {
    }

    @Override
    protected HttpRequestParams buildRequestParams() {
        return new HttpRequestParams("CloudBaseFacade", "GetAccountShortCutDesktopMenus", "");
    }

    @Override
    protected List<MenuModel> parseMenus(RCPDataTable dataTable) {
        // The true flag is the only difference from the sub-menu screen's parsing, which passes
        // false.
        return MenuModelParser.parseMenuModels(true, dataTable);
    }

    @Override
    protected MenuHelper createMenuHelper() {
        return new ChainMenuHelper(getActivity());
    }
}
