/*
 * Plain mutable holder of a terminal code, password and test flag.
 */
package com.welritor.erp.library.model;

/**
 * Terminal account stored (encrypted JSON) by TerminalConfig.
 */
public class Terminal {
    public String code;
    public String password;
    public boolean isTest;
}
