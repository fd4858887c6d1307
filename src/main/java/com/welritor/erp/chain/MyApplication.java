/*
 * Application class that wires the app's services at start-up and offers static session helpers.
 * onCreate sets the logging and server debug flags, initialises image loading, the request
 * singleton and the IM client, and registers the push handler in the main process only. It also
 * watches foreground changes to stop or start a background notification service. The static
 * methods end the session, drop cached credentials, and start the update check once the home
 * screen is up.
 */
package com.welritor.erp.chain;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Pair;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.IMHelper;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.log.FileLog;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.ui.Components.ForegroundDetector;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ClientUserManager;
import com.welritor.erp.chain.auth.CompanyPrefs;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.db.MessageController;
import com.welritor.erp.chain.im.ChatMessageListener;
import com.welritor.erp.chain.im.CloudMessageManager;
import com.welritor.erp.chain.im.RobotNotificationInfoProvider;
import com.welritor.erp.chain.navigation.NotificationHelper;
import com.welritor.erp.chain.push.ShippingPushHandler;
import com.welritor.erp.chain.service.NotificationService;
import com.welritor.erp.chain.ui.activity.HomeActivity;
import com.welritor.erp.library.LibraryApplication;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.push.NotificationCallbacks;
import com.welritor.erp.library.push.NotificationHandler;
import com.welritor.images.CloudImagesManager;
import com.welritor.rcp.http.RequestSingleton;
import com.welritor.ui.AppUpdater;
import com.welritor.ui.PushBuilderConfig;

import java.util.concurrent.atomic.AtomicInteger;

public class MyApplication extends LibraryApplication {

    private AtomicInteger counter = new AtomicInteger();

    @Override
    protected boolean isDebugEnabled() {
        return isDebug();
    }

    public static final void checkAppUpdate() {
        Context context = ApplicationLoader.applicationContext;
        String companyCode = AuthPreferences.getCompanyCode();
        // With company code C01, the tag is the fixed prefix, then '#', then C01; with an empty or
        // missing code, it is the prefix alone.
        String appTag = !TextUtils.isEmpty(companyCode) ? String.format("%s#%s", "acme", companyCode) : "acme";
        PushBuilderConfig config = new PushBuilderConfig.Builder(context, "YOUR_APP_ID")
                .packageName("com.welritor.erp.chain")
                .versionName("2.23.7")
                .tag(appTag)
                .build();
        // AppUpdater.init receives the built config together with the launcher icon and the
        // HomeActivity class.
        AppUpdater.init(context, config, R.drawable.ic_launcher, HomeActivity.class);
    }

    public static void logout() {
        // The app_server facade's token is blanked before the facade is removed. When no facade is
        // stored, both steps are skipped, but the rest of logout still runs.
        FacadesEntity entity = SessionManager.getInstance().getFacade("app_server");
        if (entity != null) {
            // handleToken may return null, and then no token is rewritten; otherwise pair.first is
            // written back with an empty token.
            Pair pair = entity.handleToken();
            if (pair != null) {
                SessionManager.getInstance().setFacadeToken("app_server", (String) pair.first, "");
            }
            SessionManager.getInstance().removeFacades(new String[]{"app_server"});
        }
        // Local auth state is then cleared in this order: cached token, saved auth info, company
        // info, current user and message data, all before the IM sign-out.
        AppFacadeToken.getInstance().invalidate();
        AuthPreferences.saveAuthInfo("");
        CompanyPrefs.clearCompanyInfo();
        ClientUserManager.getInstance().clearUser();
        MessageController.getInstance().cleanup();
        // The first logout passes true. If it fails, onError calls logout again with false and no
        // callback, so a failed attempt is followed by a second one.
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, String error) {
                EMClient.getInstance().logout(false);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * Ends the signed-in session (see logout).
     */
    public static void clearCurrentSession() {
        logout();
    }

    /**
     * Drops the cached app_server password and token; the account name stays, so the next start
     * has no stored session and asks to sign in.
     */
    public static void clearCache() {
        FacadesEntity entity = SessionManager.getInstance().getFacade("app_server");
        // Unlike logout, this keeps the facade registered and leaves the saved auth, company, user
        // and message data untouched.
        Pair pair = entity == null ? null : entity.handleToken();
        if (pair != null) {
            SessionManager.getInstance().setFacadeToken("app_server", (String) pair.first, "");
        }
        AppFacadeToken.getInstance().invalidate();
    }

    /**
     * The home screen is up: the update check starts.
     */
    public static void onHomeStarted() {
        checkAppUpdate();
    }

    @Override
    protected NotificationHandler createPushConfig() {
        return new ShippingPushHandler();
    }

    public static boolean isDebug() {
        // This always returns false, so onCreate turns off connection and file logging and leaves
        // ServerConfig out of debug mode.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        boolean isDebug = isDebug();
        // All three flags follow isDebug and are set before any other service is initialised.
        ConnectManager.setEnableLog(isDebug);
        FileLog.setEnableLog(isDebug);
        ServerConfig.setDebug(isDebug);
        CloudImagesManager.init(this);
        RequestSingleton.getInstance(this);
        initIm();
        // The push handler is registered only in the main process, while every other step here
        // runs in each process that creates this Application.
        if (AndroidUtilities.isMainProcess(this)) {
            NotificationCallbacks.registerHandler(createPushConfig());
        }
        registerForegroundListener();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Exceptions from the display-size check are printed and not rethrown.
        try {
            AndroidUtilities.checkDisplaySize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initIm() {
        // The notification provider is set before init, and the IM app key comes from
        // CloudMessageManager. The connection listener provider returns null, and the message
        // listener is a new ChatMessageListener bound to this application.
        IMHelper.getInstance().setEaseNotificationInfoProvider(new RobotNotificationInfoProvider(this));
        String meta = CloudMessageManager.getInstance().getAppKey(this);
        IMHelper.getInstance().init(this, meta, new IMHelper.MessageListenerProvider() {
            @Override
            public EMConnectionListener onCreateCustomConnectionListener() {
                return null;
            }

            @Override
            public EMMessageListener onCreateCustomMessageListener() {
                return new ChatMessageListener(MyApplication.this);
            }
        });
    }

    public void registerForegroundListener() {
        ForegroundDetector.getInstance().addListener(new ForegroundDetector.Listener() {
            @Override
            public void onBecameForeground() {
                // Entering the foreground stops NotificationService. Leaving it starts the service
                // again only when NotificationHelper allows background running, with the extra
                // "test" set to "1".
                NotificationHelper.onAppForeground(MyApplication.this);
                stopService(new Intent(getApplicationContext(), NotificationService.class));
            }

            @Override
            public void onBecameBackground() {
                if (NotificationHelper.shouldRunInBackground(MyApplication.this)) {
                    Intent intent = new Intent(getApplicationContext(), NotificationService.class);
                    intent.putExtra("test", "1");
                    startService(intent);
                }
            }
        });
    }
}
