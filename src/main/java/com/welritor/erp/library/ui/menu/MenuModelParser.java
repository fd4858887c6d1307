/*
 * Turns a menu table into MenuModel objects, one per row, for both the favorites list and the
 * ordinary menu list.
 */
package com.welritor.erp.library.ui.menu;

import android.text.TextUtils;

import com.welritor.erp.library.model.MenuModel;
import com.welritor.erp.library.utils.CellFormatter;
import com.welritor.rcp.RCPDataTable;

import java.util.ArrayList;
import java.util.List;

public class MenuModelParser {
    /**
     * @param isFavorite true收藏夹菜单，false 一般菜单
     */
    public static List<MenuModel> parseMenuModels(boolean isFavorite, RCPDataTable table) {
        // A null table yields an empty list.
        List<MenuModel> menuModels = new ArrayList<>();
        if (table != null) {
            int rowCount = table.RowsCount();
            for (int row = 0; row < rowCount; row++) {
                MenuModel menuModel = new MenuModel();
                // Favorites take their key from MENUFUNCTIONGUID, ordinary menus from GUID.
                menuModel.mainkey = CellFormatter.formatCellByName(table, row, isFavorite ? "MENUFUNCTIONGUID" : "GUID", false).toString();
                menuModel.code = CellFormatter.formatCellByName(table, row, "CODE", false).toString();
                menuModel.name = CellFormatter.formatCellByName(table, row, "NAME", false).toString();

                // menutype is chosen by precedence: 1 when FUNCTIONBILLGUID is set, else 2 when
                // REPORTGUID is set, else 0 with empty params. A non-empty FUNCTIONMODE then
                // forces 3 and keeps the params. Example: an empty bill GUID, report GUID r1 and
                // mode x give params r1 and type 3.
                menuModel.menuparams = CellFormatter.formatCellByName(table, row, "FUNCTIONBILLGUID", false).toString();
                menuModel.menutype = 1;
                if (TextUtils.isEmpty(menuModel.menuparams)) {
                    menuModel.menuparams = CellFormatter.formatCellByName(table, row, "REPORTGUID", false).toString();
                    menuModel.menutype = 2;
                    if (TextUtils.isEmpty(menuModel.menuparams)) {
                        menuModel.menuparams = "";
                        menuModel.menutype = 0;
                    }
                }

                menuModel.menumode = CellFormatter.formatCellByName(table, row, "FUNCTIONMODE", false).toString();
                if (!TextUtils.isEmpty(menuModel.menumode)) {
                    menuModel.menutype = 3;
                }

                menuModel.rightModelGuid = CellFormatter.getCellString(table, row, "RIGHTMODELGUID");

                // Rows parsed as favorites are always marked favorite; for ordinary rows the
                // ISFAVORITE cell decides.
                menuModel.isfavorite = isFavorite || CellFormatter.isTrueValue(table.GetDataCell(row, "ISFAVORITE"));

                menuModels.add(menuModel);
            }
        }
        return menuModels;
    }
}
