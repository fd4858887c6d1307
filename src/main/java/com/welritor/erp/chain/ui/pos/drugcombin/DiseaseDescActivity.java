/*
 * Declares a bare Android activity that adds nothing to the platform Activity.
 */
package com.welritor.erp.chain.ui.pos.drugcombin;

import android.app.Activity;

public class DiseaseDescActivity extends Activity {
}
