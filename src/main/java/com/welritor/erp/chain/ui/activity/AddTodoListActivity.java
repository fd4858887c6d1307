package com.welritor.erp.chain.ui.activity;

import com.welritor.erp.library.ui.input.StepByStepInputActivity;

/**
 * Step-by-step input screen typed on Object; adds nothing to its base class.
 */
public class AddTodoListActivity extends StepByStepInputActivity<Object> {
}
