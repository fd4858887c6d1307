/*
 * Text-entry screen for a short note of at most 10 characters. It pre-fills the field from the
 * "argument_key_text" extra. Tapping the done menu item (id 0) returns the current text under the
 * same key with RESULT_OK. Pressing back returns RESULT_CANCELED with no data.
 */
package com.welritor.erp.library.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.TextView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;
import com.welritor.android.ui.activity.EditTextActivity;
import com.welritor.erp.library.R;
import com.welritor.erp.library.config.ThemeColors;

public class AuthCommitInfoActivity extends EditTextActivity {

    private void returnInputText() {
        // The text is returned as typed, including when it is empty.
        String keywords = getInputField().getText().toString();
        Intent intent = new Intent();
        intent.putExtra("argument_key_text", keywords);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // If the intent has no extras, or the key is absent, the field starts empty.
        String text = bundle != null ? bundle.getString("argument_key_text", "") : "";

        ActionBar actionBar = getMyActionBar();
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_black_24dp);
        actionBar.setBackgroundColor(0xffeeeeee);
        actionBar.setTitle("附加信息");
        ActionBarMenu menu = actionBar.createMenu();
        menu.addItem(0, R.drawable.ic_done_black_24dp);

        MaterialEditText inputField = getInputField();
        inputField.setPrimaryColor(ThemeColors.themePrimaryColor);
        // The length filter is installed before setText, so an incoming value longer than 10
        // characters is cut to its first 10.
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        inputField.setText(text);
        TextView helpField = getHelpField();
        helpField.setText("附加信息填写可以方便企业管理员更快的审核(最多10个字符)");
    }

    @Override
    protected void processActionBarSelect(int position) {
        // Position 0 is the done item added with id 0 in onCreate.
        if (position == 0) {
            returnInputText();
        }
    }
}
