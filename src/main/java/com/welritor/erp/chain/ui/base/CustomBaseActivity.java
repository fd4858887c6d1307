package com.welritor.erp.chain.ui.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens that lay out their own content, without the framework's bar.
 */
public class CustomBaseActivity extends AppCompatActivity {
}
