/*
 * Phone bill-form screen that takes all of its behaviour from BillTemplateActivity unchanged.
 */
package com.welritor.erp.chain.ui.phone;

import com.welritor.erp.library.ui.phone.BillTemplateActivity;

public class BillFormPhoneActivity extends BillTemplateActivity {
}
