/*
 * Menu fragment listing the sub-functions, with favourites, of the menu identified by parentKey.
 * It asks CloudBaseFacade for GetMenuSubFunctionWithFavorite and parses the reply with the flag
 * set to false. Menu actions go through a ChainMenuHelper.
 */
package com.welritor.erp.chain.ui.home;

import com.welritor.erp.chain.helper.ChainMenuHelper;
import com.welritor.erp.library.helper.MenuHelper;
import com.welritor.erp.library.model.MenuModel;
import com.welritor.erp.library.ui.menu.MenuChildesFragment;
import com.welritor.erp.library.ui.menu.MenuModelParser;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.http.HttpRequestParams;

import java.util.List;

public class HomeFragmentForMenus extends MenuChildesFragment {

    @Override
    protected HttpRequestParams buildRequestParams() {
        // parentKey is inherited and sent as the request's only parameter, so it must be set
        // before the request is built.
        return new HttpRequestParams("CloudBaseFacade", "GetMenuSubFunctionWithFavorite",parentKey);
    }

    @Override
    protected List<MenuModel> parseMenus(RCPDataTable dataTable) {
        return MenuModelParser.parseMenuModels(false, dataTable);
    }

    @Override
    protected MenuHelper createMenuHelper() {
        return new ChainMenuHelper(getActivity());
    }
}
