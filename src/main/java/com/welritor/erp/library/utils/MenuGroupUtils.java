package com.welritor.erp.library.utils;

import com.welritor.erp.library.model.MenuModel;

import java.util.List;
import java.util.Map;

public class MenuGroupUtils {
    public static Map<Character, List<MenuModel>> groupByInitial(List<MenuModel> dataList) {
        // Items are grouped by the initial of their name field, as returned by getText.
        return new AlphabetIndexer<MenuModel>().groupByInitial(dataList, new TextExtractor<MenuModel>() {
            public String getText(MenuModel item) {
                return item.name;
            }
        });
    }
}
