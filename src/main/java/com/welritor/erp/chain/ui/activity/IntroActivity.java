/*
 * Launch screen that requests runtime permissions and then routes the user. On first run it shows
 * a start button. Otherwise it checks the cached app_server token and either syncs chain config
 * and opens home, or opens AuthActivity after two seconds. The "showIntro" preference marks first
 * run: it defaults to true and becomes false once openAuthActivity runs. Flow: onCreate, then
 * permission result, prepareStart, then the button or a Wi-Fi check, then checkAndSync, then
 * config sync and startAuthFlow, or the delayed openAuthActivity.
 */
package com.welritor.erp.chain.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.android.rx.permissions.RxPermissions;
import com.welritor.erp.chain.MyApplication;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.AppNotificationCenter;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.action.SystemProfileController;
import com.welritor.erp.library.common.WifiPermissionChecker;
import com.welritor.erp.library.config.AuthHeaderCache;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.push.PushService;
import com.welritor.push.core.PushRegistrar;
import com.tencent.stat.StatService;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class IntroActivity extends Activity {
    /**
     * Set on the first tap so repeated taps open the auth screen only once.
     */
    private boolean started;
    private FloatingActionButton startButton;
    private ProgressBar progressBar;

    /**
     * Empty body: back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // When the launcher relaunches an app whose task already has other activities, this copy
        // finishes, so the running task comes back instead of the startup flow restarting.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        PushRegistrar.init(this);
        PushService.bind(this);
        PushService.register(this);
        StatService.trackCustomEvent(this, "onCreate", "");

        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.layout_intro);
        TextView textView = (TextView) findViewById(R.id.header_text1);
        textView.setText(R.string.IntroHeaderText1);

        textView = (TextView) findViewById(R.id.header_text2);
        textView.setText(R.string.IntroHeaderText2);

        textView = (TextView) findViewById(R.id.message_text);
        textView.setText(R.string.IntroMessageText);

        startButton = (FloatingActionButton) findViewById(R.id.start_messaging_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!started) {
                    started = true;
                    openAuthActivity();
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.sync_progress);

        // The callback gets one flag for the whole permission set: true continues to prepareStart,
        // false finishes the activity.
        RxPermissions.getInstance(this)
                .request("android.permission.GET_ACCOUNTS", "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.CAMERA", "android.permission.READ_PHONE_STATE",
                        "android.permission.SEND_SMS")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            prepareStart();
                        } else {
                            finish();
                        }
                    }
                });
    }

    /**
     * Opens home and finishes whatever result the profile sync gives.
     */
    private void startAuthFlow(boolean b) {
        SystemProfileController.sync(new SystemProfileController.SyncCallback() {
            @Override
            public void onSyncResult(boolean b) {
                AuthActivity.startHomeActivity(IntroActivity.this);
                finish();
            }
        });
    }

    private void prepareStart() {
        // First run shows the start button and waits for a tap; later runs check Wi-Fi and then
        // sync.
        if (shouldShowIntro()) {
            startButton.setVisibility(View.VISIBLE);
        } else {
            WifiPermissionChecker.checkWifiAndRun(this, new WifiPermissionChecker.WifiCheckCallback() {
                @Override
                public void onContinue() {
                    checkAndSync();
                }
            });
        }
    }

    private void checkAndSync() {
        startButton.setVisibility(View.INVISIBLE);
        // A missing facade is saved with a default URL, but ret stays null for this pass, so the
        // pair is null and the delayed auth path runs.
        FacadesEntity ret = SessionManager.getInstance().getFacade("app_server");
        if (ret == null) {
            SessionManager.getInstance().saveFacade("app_server", "http://im.app-server.example/service/");
        }
        Pair<String, String> pair = ret == null ? null : ret.handleToken();
        boolean isWrapToken = false;
        // Both token parts must be non-empty; if the cached app token is not wrapped, the cache is
        // cleared and the whole check reruns, and this pass returns.
        if (pair != null && !TextUtils.isEmpty(pair.first) && !TextUtils.isEmpty(pair.second)) {
            // check the cached token
            if (AuthHeaderCache.isWrapped(AppFacadeToken.getInstance().getToken())) {
                isWrapToken = true;
            } else {
                // invalid token, clear cache
                MyApplication.clearCache();
                // try again
                checkAndSync();
                return;
            }
        }
        if (isWrapToken) {
            progressBar.setVisibility(View.VISIBLE);
            PushService.startPush(this, AuthPreferences.getCompanyCode());
            ServerConfig.syncChainConfig(this, new AuthPreferences.AuthCallback() {
                @Override
                public void onResult(boolean success, String message) {
                    // The config-loaded notification and any message are posted before moving on,
                    // whether the sync succeeded or not.
                    AppNotificationCenter.getInstance().postNotificationName(AppNotificationCenter.appConfigLoaded);
                    if (!TextUtils.isEmpty(message)) {
                        ToastCell.show(IntroActivity.this, message);
                    }
                    progressBar.setVisibility(View.GONE);
                    startAuthFlow(success);
                }
            });
        } else {
            // Without a usable token, auth opens after 2000 ms on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openAuthActivity();
                }
            }, 2000l);
        }
    }

    private void openAuthActivity() {
        Intent intent = new Intent(this, AuthActivity.class);
        // Read before markIntroShown, so the first run passes true and later runs pass false.
        intent.putExtra("showIntro", shouldShowIntro());
        startActivity(intent);
        markIntroShown();
        finish();
    }

    private void markIntroShown() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // commit writes synchronously, so the flag is stored before finish.
        editor.putBoolean("showIntro", false).commit();
    }

    public boolean shouldShowIntro() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An absent key counts as true, which is what makes the first run show the intro.
        return preferences.getBoolean("showIntro", true);
    }
}
