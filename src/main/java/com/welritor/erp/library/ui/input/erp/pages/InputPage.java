/*
 * Base for the pages that each collect one field value. Subclasses build their views, call
 * onPrepare with a result bundle when done, and implement clearContent. onPrepare and
 * onBackPressed both clear content first and then report to the CardTemplateView delegate with the
 * page index from setReturnPage. queryData can check user input against a configured query before
 * submitting it.
 */
package com.welritor.erp.library.ui.input.erp.pages;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.input.a.BasePageView;
import com.welritor.erp.library.ui.input.erp.CardTemplateView;
import com.welritor.erp.library.ui.input.erp.SearchKeyGroup;
import com.welritor.erp.library.ui.input.erp.ValueSelectListener;

import java.util.HashMap;

public abstract class InputPage<T extends InputPageModel> extends BasePageView<T, CardTemplateView> {

    private final String queryKey;
    /**
     * Page index reported back on finish or back; it stays -1 until setReturnPage is called.
     */
    private int returnPage = -1;

    public InputPage(Context context, String queryKey, CardTemplateView delegate) {
        super(context, delegate);
        this.queryKey = queryKey;
        setBackgroundColor(0xfff0f0f0);
    }

    @Override
    public void restoreStateParams(Bundle stateBundle) {

    }

    @Override
    public void saveStateParams(Bundle stateBundle) {

    }

    @Override
    public boolean needNextButton() {
        return true;
    }

    @Override
    public boolean needBackButton() {
        return true;
    }

    @Override
    public void onBackPressed() {
        clearContent();
        // Back reports no page model and no data, unlike onPrepare.
        delegate.onPageEvent(returnPage, true, null, null, true);
    }

    @Override
    protected void onPrepare(Bundle dataBundle) {
        clearContent();
        delegate.onPageEvent(returnPage, true, page, dataBundle, true);
    }

    /**
     * Text result: RESULT_KEY is the model's key and RESULT_VALUE the entered text.
     */
    protected Bundle buildResult(String textResult) {
        Bundle bundle = new Bundle();
        bundle.putString("RESULT_KEY", page.getKey());
        bundle.putString("RESULT_VALUE", textResult);
        return bundle;
    }

    public void setReturnPage(int returnPage) {
        this.returnPage = returnPage;
    }

    @Override
    public String getHeaderName() {
        return page == null ? "" : page.getText().toString();
    }

    protected void queryData(final String userInput) {
        if (page.hasQuery()) {
            SearchKeyGroup group = page.getQuery();
            if (group != null) {
                delegate.setValue("正在检测录入数据...");
                // Each parameter name from the group is resolved by the delegate and stored under
                // an @-prefixed key, so a parameter CUSTNO becomes @CUSTNO.
                HashMap<String, String> params = new HashMap<>();
                for (String param : group.values) {
                    String value = delegate.resolveValue(param);
                    params.put("@" + param, value);
                }
                page.init(getContext(), queryKey, page.getKey(), userInput, group.key, params, new ValueSelectListener() {
                    @Override
                    public void onValueSelected(String filterString, String labelString) {
                        delegate.clearValue();
                        // A filter of "0" accepts the input: the optional label is shown as a
                        // toast and the input is submitted; any other filter only shows the label
                        // and keeps the page open.
                        if (TextUtils.equals("0", filterString)) {
                            if (!TextUtils.isEmpty(labelString)) {
                                ToastCell.show(getContext(), labelString);
                            }
                            onPrepare(buildResult(userInput));
                        } else {
                            ToastCell.show(getContext(), labelString);
                        }
                    }
                });
            } else {
                ToastCell.show(getContext(), "解析字段命令配置异常,请稍后再试！");
            }
        } else {
            onPrepare(buildResult(userInput));
        }
    }

    protected abstract void clearContent();
}
