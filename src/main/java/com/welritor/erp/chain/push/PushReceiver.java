/*
 * Push receiver whose behaviour all comes from PushMessageReceiver.
 */
package com.welritor.erp.chain.push;

import com.welritor.erp.library.push.PushMessageReceiver;

public class PushReceiver extends PushMessageReceiver {

}
