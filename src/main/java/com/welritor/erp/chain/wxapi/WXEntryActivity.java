/*
 * Receives WeChat's reply to a share and turns it into an app notification. Both a fresh start and
 * a re-delivered intent go through handleReply. handleReply passes the intent to the shared
 * WeChatShare API, which calls back onReq or onResp. Every path ends in finish(), so the screen
 * never stays open.
 */
package com.welritor.erp.chain.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.wx.api.WeChatShare;

/**
 * The screen WeChat opens with its reply to a share (the WeChat SDK names it
 * applicationId.wxapi.WXEntryActivity). A successful share is posted as shareSucceeded; the screen
 * shows nothing and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleReply(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that a later getIntent() returns this reply rather than the one
        // the screen started with.
        setIntent(intent);
        handleReply(intent);
    }

    private void handleReply(Intent intent) {
        IWXAPI api = WeChatShare.getInstance(this).getApi();
        // When no API exists or the SDK does not recognise the intent, no callback will come, so
        // the screen closes here.
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK posts shareSucceeded. Any other code, such as a cancelled share, just closes
        // the screen.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.shareSucceeded);
        }
        finish();
    }
}
