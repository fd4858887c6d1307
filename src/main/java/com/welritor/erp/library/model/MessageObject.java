/*
 * Serializable so MessageDispatcher can put it into a dialog's argument Bundle; millis holds the
 * message time.
 */
package com.welritor.erp.library.model;

import java.io.Serializable;

/**
 * A plain ERP message as shown by NormalMessageDialog.
 */
public class MessageObject implements Serializable {
    public String guid;
    public String sendname;
    public String messagetitle;
    public long millis;
}
