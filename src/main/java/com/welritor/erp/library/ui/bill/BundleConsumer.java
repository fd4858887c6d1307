/*
 * Callback that receives a Bundle handed over by its caller.
 */
package com.welritor.erp.library.ui.bill;

import android.os.Bundle;

public interface BundleConsumer {
    void accept(Bundle bundle);
}
