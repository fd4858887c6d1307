/*
 * Turns server rows and message config text into the values that the message classes read.
 */
package com.welritor.erp.library.message;

import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.erp.library.model.RmMessage;
import com.welritor.erp.library.utils.CellFormatter;
import com.welritor.rcp.RCPDataTable;

import java.util.Date;

/**
 * Holds static helpers only; no state is kept between calls.
 */
public class MessageUtils2 {

    /**
     * Builds a message from one row of Message.LoadNowMessages (GUID, SENDNAME, MESSAGETITLE,
     * CREATEDATE, MESSAGETYPE, CONFIG).
     */
    public static RmMessage toMessage(RCPDataTable table, int row) {
        Bundle value = new Bundle();
        value.putString("guid", CellFormatter.getCellString(table, row, "GUID"));
        value.putString("from", CellFormatter.getCellString(table, row, "SENDNAME"));
        value.putString("content", CellFormatter.getCellString(table, row, "MESSAGETITLE"));
        value.putString("type", CellFormatter.getCellString(table, row, "MESSAGETYPE"));
        value.putString("config", CellFormatter.getCellString(table, row, "CONFIG"));
        Date date;
        // An unreadable or missing CREATEDATE is not an error: the time falls back to 0.
        try {
            date = CellFormatter.toDate(CellFormatter.getCellValueByName(table, row, "CREATEDATE"));
        } catch (Exception e) {
            date = null;
        }
        value.putLong("time", date == null ? 0 : date.getTime());
        return RmMessage.newInstance(value);
    }

    /**
     * Splits a bill message's config "title,templateGuid,billGuid"; null when it has fewer parts.
     */
    public static String[] parseParts(String config) {
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        // String.split drops trailing empty parts, so "A,B," gives two parts and returns null.
        // "T,X,Y" gives three parts, and "T,X,Y,Z" returns all four.
        String[] parts = config.split(",");
        return parts.length < 3 ? null : parts;
    }
}
