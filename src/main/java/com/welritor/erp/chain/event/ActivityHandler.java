/*
 * Contract for an action that runs, then receives an Intent result with its request code.
 */
package com.welritor.erp.chain.event;

import android.content.Intent;

public abstract class ActivityHandler {
    public abstract void execute();
    public abstract void handleResult(Intent data, int requestCode);
}
