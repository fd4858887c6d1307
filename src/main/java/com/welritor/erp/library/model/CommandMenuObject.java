/*
 * Holds one bill command. Id, name, tip, action, menu status and right flag are fixed by the
 * constructor, and two procedure names are set afterwards through setters. Being Serializable, it
 * can travel in a Bundle or intent.
 */
package com.welritor.erp.library.model;

import java.io.Serializable;

/**
 * A bill command as configured on the server. CommandExec is the action, e.g. "审核" or "驳回()".
 */
public class CommandMenuObject implements Serializable {
    public final int Id;
    public final String CommandName;
    public final String CommandTip;
    public final String CommandExec;
    public final int MenuStatus;
    public final boolean HasRight;
    /**
     * Not set by the constructor, so it is null until setCommandProc is called.
     */
    private String commandProc;
    private String commandProcBeforeExec;

    public CommandMenuObject(int id, String commandName, String commandTip, String commandExec, int menuStatus, boolean hasRight) {
        Id = id;
        CommandName = commandName;
        CommandTip = commandTip;
        CommandExec = commandExec;
        MenuStatus = menuStatus;
        HasRight = hasRight;
    }

    public String getCommandProc() {
        return commandProc;
    }

    public void setCommandProc(String commandProc) {
        this.commandProc = commandProc;
    }

    public void setCommandProcBeforeExec(String commandProcBeforeExec) {
        this.commandProcBeforeExec = commandProcBeforeExec;
    }
}
