/*
 * Plain data holder filled field by field; unset strings stay null, menutype starts at 0 and
 * isfavorite at false.
 */
package com.welritor.erp.library.model;

/**
 * One menu entry. menutype: 0 folder, 1 bill template, 2 report, 3 function (menumode names it).
 */
public class MenuModel {
    public String mainkey;
    public String code;
    public String name;
    public String menuparams;
    public int menutype;
    public String menumode;
    public String rightModelGuid;
    public boolean isfavorite;
}
