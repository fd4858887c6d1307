/*
 * A command menu entry built from one row of the command table the server returns.
 */
package com.welritor.erp.library.ui.menu;

import com.welritor.erp.library.model.CommandMenuObject;
import com.welritor.erp.library.utils.CellFormatter;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.utils.StringHelper;

public class CommandMenuItem extends CommandMenuObject {

    public CommandMenuItem(int id, String commandName, String commandTip, String commandExec, int menuStatus, boolean hasRight) {
        super(id, commandName, commandTip, commandExec, menuStatus, hasRight);
    }

    /**
     * Reads the named columns of the given row, and the row index becomes the item id.
     * COMMANDSTATUS must hold an integer, or parseInt throws. ISRIGHT is read as a boolean through
     * CellFormatter.isTrueValue. The two procedure columns are set after construction, because the
     * constructor takes no procedure.
     */
    public static CommandMenuItem fromTable(RCPDataTable table, int row) {
        String name = StringHelper.obj2Strchar(table.GetDataCell(row, "COMMANDNAME"));
        String tip = StringHelper.obj2Strchar(table.GetDataCell(row, "COMMANDTIP"));
        String exec = StringHelper.obj2Strchar(table.GetDataCell(row, "EXECVALUE"));
        Object statusObj = table.GetDataCell(row, "COMMANDSTATUS");
        int status = Integer.parseInt(StringHelper.obj2Strchar(statusObj));
        Object isRightObj = table.GetDataCell(row, "ISRIGHT");
        boolean hasRight = CellFormatter.isTrueValue(isRightObj);
        CommandMenuItem item = new CommandMenuItem(row, name, tip, exec, status, hasRight);
        item.setCommandProc(StringHelper.obj2Strchar(table.GetDataCell(row, "EXECPROC")));
        item.setCommandProcBeforeExec(StringHelper.obj2Strchar(table.GetDataCell(row, "PREEXECPROC")));
        return item;
    }
}
