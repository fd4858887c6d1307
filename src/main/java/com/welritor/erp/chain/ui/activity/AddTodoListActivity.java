package com.welritor.erp.chain.ui.activity;

import com.welritor.erp.library.ui.input.StepByStepInputActivity;
import com.welritor.erp.library.ui.input.a.BasePageView;

/**
 * Step-by-step input screen on plain page views; adds nothing to its base class.
 */
public class AddTodoListActivity extends StepByStepInputActivity<BasePageView> {
}
