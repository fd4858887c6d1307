/*
 * Hosts a login guide in which one fragment at a time fills the pager container. After a network
 * check the steps run auth, device auth, facades login, app update and then login; each step's
 * onNext builds the next step and passes its isTestAuth value on as the is_test_auth argument.
 * Finishing device auth or facades login goes back to the auth step, finishing app update still
 * moves on to login, and finishing auth or login closes the activity. Every step shares one
 * progress view, and subclasses supply the app icon and name and react to login success and the
 * register request.
 */
package com.welritor.erp.library.ui.verify;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.UiUtils;
import com.welritor.erp.library.utils.AppVersionHelper;
import com.welritor.erp.library.utils.NetworkUtils;

public abstract class GuideBaseActivity extends ActionBarActivity {
    private TextView versionView;
    private View progressView;

    /**
     * If the package lookup fails the text stays empty; otherwise it shows the version name and
     * code, so name 1.2 with code 5 ends in "1.2(5)".
     */
    private void showVersion(TextView textView) {
        String title = "";
        try {
            title = String.format("版本号 %s(%d)", AppVersionHelper.getVersionName(this), AppVersionHelper.getVersionCode(this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        textView.setText(title);

    }

    private void showDeviceAuth(final boolean testAuth) {
        final LoginDeviceAuthFragment fragment = new LoginDeviceAuthFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_test_auth", testAuth);
        fragment.setArguments(bundle);
        fragment.setCallback(new GuideFragment.GuideCallback() {
            @Override
            public void onNext() {
                showFacadesLogin(fragment.isTestAuth());
            }

            @Override
            public void onProgress(boolean progress) {
                setProgressVisible(progress);
            }

            @Override
            public void onFinish() {
                // Finishing this step restarts the guide from the auth step.
                showAuth();
            }
        });
        // replace keeps a single step in R.id.pager, and each show method commits the same way.
        getSupportFragmentManager().beginTransaction().replace(R.id.pager, fragment).commit();
    }

    private void showFacadesLogin(final boolean testAuth) {
        final LoginFacadesFragment fragment = new LoginFacadesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_test_auth", testAuth);
        fragment.setArguments(bundle);
        fragment.setCallback(new GuideFragment.GuideCallback() {
            @Override
            public void onNext() {
                showAppUpdate(fragment.isTestAuth());
            }

            @Override
            public void onProgress(boolean progress) {
                setProgressVisible(progress);
            }

            @Override
            public void onFinish() {
                // As with device auth, finishing here goes back to the auth step.
                showAuth();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.pager, fragment).commit();
    }

    private void showAppUpdate(final boolean testAuth) {
        final LoginAppUpdateFragment fragment = new LoginAppUpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_test_auth", testAuth);
        fragment.setArguments(bundle);
        fragment.setCallback(new GuideFragment.GuideCallback() {
            @Override
            public void onNext() {
                showLogin(fragment.isTestAuth());
            }

            @Override
            public void onProgress(boolean progress) {
                setProgressVisible(progress);
            }

            @Override
            public void onFinish() {
                // Finishing this step still moves on to login, the same as onNext.
                showLogin(fragment.isTestAuth());
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.pager, fragment).commit();
    }

    private void showLogin(final boolean testAuth) {
        final LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_test_auth", testAuth);
        fragment.setArguments(bundle);
        fragment.setCallback(new LoginFragment.ServerSettingListener() {
            @Override
            public void onNext() {
                // A successful login is handed to the subclass.
                onLoginSuccess();
            }

            @Override
            public void onProgress(boolean progress) {
                setProgressVisible(progress);
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onServerSettingClick() {
                // The server-setting click goes to the subclass's onRegister.
                onRegister();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.pager, fragment).commit();
    }

    private void showAuth() {
        // The auth step gets no arguments, so its test flag stays false unless it is set through
        // setTestAuth.
        final LoginAuthFragment fragment = new LoginAuthFragment();
        fragment.setCallback(new GuideFragment.GuideCallback() {
                                 @Override
                                 public void onNext() {
                                     // Posting to the UI thread makes sure the next fragment
                                     // transaction is committed on the main thread, whichever
                                     // thread calls onNext.
                                     runOnUiThread(new Runnable() {
                                         @Override
                                         public void run() {
                                             showDeviceAuth(fragment.isTestAuth());
                                         }
                                     });
                                 }

                                 @Override
                                 public void onProgress(boolean progress) {
                                     setProgressVisible(progress);
                                 }

                                 @Override
                                 public void onFinish() {
                                     finish();
                                 }
                             }
        );
        getSupportFragmentManager().beginTransaction().replace(R.id.pager, fragment).commit();
    }

    /**
     * Shared by every step; it does nothing until onCreate has found the progress view.
     */
    private void setProgressVisible(boolean visible) {
        if (progressView != null) {
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills the header with the icon and name from getAppIcon and getAppName.
     */
    private void loadAppInfo() {
        ((ImageView) findViewById(R.id.my_appliction_icon)).setImageDrawable(getAppIcon());
        ((TextView) findViewById(R.id.my_appliction_name)).setText(getAppName());
    }

    /**
     * Called when the login step reports onNext.
     */
    protected abstract void onLoginSuccess();

    /**
     * Called when the login step reports a server-setting click.
     */
    protected abstract void onRegister();

    protected abstract Drawable getAppIcon();

    protected abstract CharSequence getAppName();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Pan mode moves the window content up when the keyboard opens, rather than resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_base_layout);
        // Must follow setContentView, since loadAppInfo looks up views in that layout.
        loadAppInfo();
        versionView = (TextView) findViewById(R.id.app_version);
        progressView = findViewById(R.id.pager_progress);
        showVersion(versionView);
        // With no network the guide never starts: a dialog that cannot be cancelled offers
        // wireless settings or leaving, and both choices finish this activity.
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (!networkAvailable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("检测到设备无可用网络,无法使用应用.");
            builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(intent);
                    finish();
                }
            });
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        } else {
            // Progress is shown before the first step, which can hide it again through onProgress.
            setProgressVisible(true);
            showAuth();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first, non-repeated back press exits the whole app through UiUtils.exitApp; repeats
        // from a held key get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            UiUtils.exitApp(GuideBaseActivity.this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
