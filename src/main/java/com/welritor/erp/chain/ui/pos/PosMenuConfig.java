/*
 * Describes the POS menu as three parallel arrays of titles, icons and background drawables.
 * buildMenuItems zips them by index into MenuEntity objects whose id is that index.
 */
package com.welritor.erp.chain.ui.pos;

import com.welritor.erp.chain.R;
import com.welritor.erp.chain.model.MenuEntity;

import java.util.ArrayList;
import java.util.List;

public class PosMenuConfig {

    public static final CharSequence[] titles = {
            "接待记录",
            "今日订单",
            "作废订单",
            "提交订单",
            "商品检索",
            "设置"
    };
    /**
     * icons and backgrounds must keep the same length and order as titles. buildMenuItems reads
     * them at every title index, so a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] icons = {
            R.drawable.ic_today_white_24dp,
            R.drawable.ic_assignment_white_24dp,
            R.drawable.ic_close_white_24dp,
            R.drawable.ic_done_all_white_24dp,
            R.drawable.ic_search_white_24dp,
            R.drawable.ic_settings_white_24dp
    };

    public static final int[] backgrounds = {
            R.drawable.corner_posmenu_orange_background,
            R.drawable.corner_posmenu_orange_background,
            R.drawable.corner_posmenu_red_background,
            R.drawable.corner_posmenu_blue_background,
            R.drawable.corner_posmenu_orange_background,
            R.drawable.corner_posmenu_grey_background
    };

    /**
     * Returns a new list on each call, with ids 0 to 5 in title order.
     */
    public static List<MenuEntity> buildMenuItems() {
        List<MenuEntity> menuList = new ArrayList<>();
        for (int i = 0; i < PosMenuConfig.titles.length; i++) {
            menuList.add(new MenuEntity(i, PosMenuConfig.icons[i], PosMenuConfig.backgrounds[i], PosMenuConfig.titles[i]));
        }
        return menuList;
    }
}
