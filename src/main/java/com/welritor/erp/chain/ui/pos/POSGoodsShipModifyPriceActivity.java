/*
 * A price entry screen built on PosValueInputActivity. onConfirm returns the typed text unchanged,
 * with RESULT_OK, once it is non-empty and passes SearchUtils.isValidNumber. Otherwise it shows a
 * message and the screen stays open.
 */
package com.welritor.erp.chain.ui.pos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.erp.chain.ui.SearchUtils;
import com.welritor.erp.chain.ui.base.PosValueInputActivity;
import com.welritor.erp.library.ui.ToastUtils;

public class POSGoodsShipModifyPriceActivity extends PosValueInputActivity {
    @Override
    protected void onConfirm() {
        String value = inputView.getText().toString();
        // Empty input gets its own prompt; the number check runs only on non-empty text.
        if (!value.equals("")) {
            if (SearchUtils.isValidNumber(value)) {
                Intent i = new Intent();
                // Sent as the raw String, unlike the quantity screen, which returns a float, so
                // the caller must parse it.
                i.putExtra("value", value);
                setResult(Activity.RESULT_OK, i);
                finish();
            } else {
                ToastUtils.show(this,"商品价格输入不符合规则");
            }
        } else {
            Toast.makeText(this, "请输入您要修改的销售价格", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle("修改销售价格");
        inputView.setHint("请输入正确范围内的商品数量");
    }

}
