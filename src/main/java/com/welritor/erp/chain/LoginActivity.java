/*
 * Login screen built on BaseLoginGuideActivity. This subclass supplies the logo and title, opens
 * MyHomeActivity after login and SettingActivity for server setup, and on creation sets up push
 * and records a custom "onCreate" event with StatService.
 */
package com.welritor.erp.chain;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.welritor.erp.chain.ui.SettingActivity;
import com.welritor.erp.chain.ui.phone.MyHomeActivity;
import com.welritor.erp.library.ui.verify.BaseLoginGuideActivity;
import com.welritor.push.PushService;
import com.welritor.push.core.PushRegistrar;
import com.tencent.stat.StatService;

public class LoginActivity extends BaseLoginGuideActivity {
    @Override
    protected void onLoginFinished() {
        startActivity(new Intent(LoginActivity.this, MyHomeActivity.class));
    }

    @Override
    protected void openServerSetting() {
        startActivity(new Intent(LoginActivity.this, SettingActivity.class));
    }

    @Override
    protected Drawable getLogoDrawable() {
        return getResources().getDrawable(R.drawable.ic_launcher);
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.application_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The push calls run in this order on every creation: the registrar is initialised before
        // PushService, which is then initialised and registered.
        PushRegistrar.init(this);
        PushService.init(this);
        PushService.register(this);
        StatService.trackCustomEvent(this, "onCreate", "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls see it rather than the intent that
        // first started the activity.
        setIntent(intent);
    }
}
