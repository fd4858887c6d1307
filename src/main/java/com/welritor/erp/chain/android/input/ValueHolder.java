/*
 * Lets a form cell hand its current input back as a Bundle.
 */
package com.welritor.erp.chain.android.input;

import android.os.Bundle;

public interface ValueHolder {
    Bundle getValue();
}
