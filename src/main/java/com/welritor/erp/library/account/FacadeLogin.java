/*
 * Logs in against the terminal facade and keeps the local records that go with it. login builds an
 * auth message for the facade's stored URL and sends it through FacadeClient. It turns the JSON
 * reply into a key-value map and, when that map is non-empty, saves the system account, the facade
 * token and the login session before calling onSuccess. logout removes every account, the facade
 * cache and the stored terminal config, and updateFacadeUrl keeps the facade's URL matched to
 * TerminalConfig.getServerUrl. Every facade lookup uses the single key "facade_terminal".
 */
package com.welritor.erp.library.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.network.AuthTokenHandler;
import com.welritor.android.network.BaseClient;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.IParser;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.erp.library.db.DBInterface;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.session.FacadeProtocol2;
import com.welritor.erp.library.session.FacadeRequestHelper;
import com.welritor.erp.library.session.TokenAuthHandler;
import com.welritor.erp.library.utils.PackageNameHelper;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FacadeLogin {

    public static AuthTokenHandler createAuthTokenHandler(Context context) {
        return new TokenAuthHandler(context, "facade_terminal");
    }

    /**
     * Returns null when no facade or URL is stored under the terminal key, so callers must check
     * before sending. The protocol targets the auth handler page with the given action and param.
     * Its user guid provider is queried when asked and returns the server URL that
     * FacadeRequestHelper keeps for the same key.
     */
    public static Message buildAuthMessage(String action, Object param, IParser parser) {
        Message msg = null;
        FacadesEntity facadesEntity = SessionManager.getInstance().getFacade("facade_terminal");
        String url = facadesEntity == null ? null : facadesEntity.getUrl();
        if (!TextUtils.isEmpty(url)) {
            FacadeProtocol2 fp = new FacadeProtocol2(url, "AuthHandler.aspx", action, param);
            fp.setUserGuidProvider(new FacadeProtocol2.UserGuidProvider() {
                @Override
                public String getUserGuid() {
                    return FacadeRequestHelper.getInstance().getServerUrl("facade_terminal");
                }
            });
            Message.MessageBuilder messageBuilder = new Message.MessageBuilder<>();
            messageBuilder.withProtocol(fp);
            // The parser is set only when one is given.
            if (parser != null) {
                messageBuilder.withParser(parser);
            }
            msg = messageBuilder.build();
        }
        return msg;
    }

    public static HashMap<String, String> buildLoginParams(Context context, String username, String password) {
        // Username and password go in as given, so null values stay null entries in the map.
        // DeviceId is the same value used as the AES key for stored passwords.
        HashMap<String, String> params = new HashMap<>();
        params.put("UserCode", username);
        params.put("PassWord", password);
        params.put("ClientType", "Android");
        params.put("DeviceId", DeviceIdProvider.getDeviceId(context));
        params.put("Package", PackageNameHelper.getPackageName(context));
        return params;
    }

    public static void logout() {
        // Each removal is started with no callback or handler, so it may still be pending when the
        // caches are cleared below.
        Account[] accounts = AccountUtils.getAccounts();
        if (accounts != null) {
            final AccountManager accountManager = AccountUtils.getAccountManager();
            for (Account ac : accounts) {
                accountManager.removeAccount(ac, null, null);
            }
        }
        clearLoginCache();
        TerminalConfig.clearTerminal();
    }

    /**
     * 即时保存授权帐号
     *
     * @return true或false
     */
    static boolean saveAccount(String user, String password, boolean isGuest) {
        // With no tagged auth account, a new one is created with the encrypted password, the tag
        // and the guest flag. Any cryptography or creation failure returns false.
        Account account = AccountUtils.getAuthAccount(ApplicationLoader.applicationContext);
        if (account == null) {
            try {
                return new AccountUtils.AccountCreator(ApplicationLoader.applicationContext, user, password, "com.yiyao365.AUTH")
                        .setGuest(isGuest).create(
                                AccountUtils.getAccountType(ApplicationLoader.applicationContext)
                        ) != null;
            } catch (Exception ignored) {
            }
        } else {
            final AccountManager accountManager = AccountUtils.getAccountManager();
            // A different user replaces the existing account: it is removed, and the method calls
            // itself to take the creation path.
            if (!TextUtils.equals(user, account.name)) {
                accountManager.removeAccount(account, null, null);
                return saveAccount(user, password, isGuest);
            } else {
                try {
                    // For the same user only the encrypted password is replaced; user data,
                    // including the guest flag, stays as it was.
                    accountManager.setPassword(account, AccountUtils.encryptPassword(ApplicationLoader.applicationContext, password));
                    return true;
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    public static HashMap<String, String> getLoginParams(Context context) {
        FacadesEntity facadesEntity = SessionManager.getInstance().getFacade("facade_terminal");
        // handleToken supplies the stored user and password pair. With no facade or no token, both
        // login params are null.
        Pair<String, String> tokenResult = facadesEntity == null ? null : facadesEntity.handleToken();
        String user = null, password = null;
        if (tokenResult != null) {
            user = tokenResult.first;
            password = tokenResult.second;
        }
        return buildLoginParams(context, user, password);
    }

    public static void clearLoginCache() {
        clearFacadeCache(ApplicationLoader.applicationContext);
    }

    public static void updateFacadeUrl() {
        FacadesEntity facadesEntity = SessionManager.getInstance().getFacade("facade_terminal");
        if (facadesEntity == null) {
            // Removed with the other facades (a sign-out); seeded again as the table's creation does.
            SessionManager.getInstance().saveFacade("facade_terminal", TerminalConfig.getServerUrl());
        } else {
            String cacheUrl = facadesEntity.getUrl();
            String url = TerminalConfig.getServerUrl();
            // The cached URL is rewritten only when it differs. The entity is cloned, written with
            // insertOrReplace, and the session cache is reloaded so later getFacade calls see the
            // new URL.
            if (!TextUtils.equals(url, cacheUrl)) {
                FacadesEntity updateFacade = facadesEntity.clone();
                updateFacade.setUrl(url);
                DBInterface.instance().openWritableDb().getFacadesDao().insertOrReplace(updateFacade);
                SessionManager.getInstance().reloadCache();
            }
        }
    }

    public static void clearFacadeCache(Context context) {
        SessionManager.getInstance().removeFacades(new String[]{"facade_terminal"});
        SessionManager.getInstance().removeFacade("facade_terminal");
    }

    public static final void clearRememberMe() {
        RememberMe.clearCredentials();
    }

    public static void refreshFacades(Context context) {
        clearFacadeCache(context);
    }

    public static void login(final String user, final String password, final LoginCallback callback, final boolean isGuest) {
        // The facade is removed before it is read back, so the URL check runs on what getFacade
        // returns after that removal. An empty URL ends the login with onError and sends no
        // request.
        SessionManager.getInstance().removeFacade("facade_terminal");
        FacadesEntity facadesEntity = SessionManager.getInstance().getFacade("facade_terminal");
        String url = facadesEntity == null ? null : facadesEntity.getUrl();
        if (TextUtils.isEmpty(url)) {
            if (null != callback) {
                callback.onError("facade_terminal", "授权服务器地址获取异常");
            }
            return;
        }
        Message msg = buildAuthMessage(
                "login", buildLoginParams(ApplicationLoader.applicationContext, user, password), null
        );
        FacadeClient.requestFacade(ApplicationLoader.applicationContext, msg, new BaseClient.Callback() {
            @Override
            public void onResult(Message src, Message dest) {
                // A null dest is handled as a reply, and the raw string is read from the source
                // message's response protocol. A non-null dest is reported through onFailure with
                // its msg.
                if (dest == null) {
                    String response = (String) ((ResponseProtocol) src.protocol).getResponse();
                    try {
                        JSONObject resultJson = new JSONObject(response);
                        Iterator<String> keys = resultJson.keys();
                        final HashMap<String, Object> result = new HashMap<>();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // getString returns every value in string form, so numbers and nested
                            // values end up stored as strings.
                            String value = resultJson.getString(key);
                            result.put(key, value);
                        }
                        // An empty JSON object is treated as wrong credentials.
                        if (result.size() > 0) {
                            if (!saveAccount(user, password, isGuest)) {
                                if (null != callback) {
                                    callback.onFailure(
                                            "facade_terminal", String.format("登录账号异常[%d]", 100)
                                    );
                                }
                            } else {
                                boolean saveToken = false;
                                try {
                                    // The session is saved only after the token is stored. If
                                    // either step fails, saveToken stays false. An exception
                                    // reports onFailure with its message and then again with the
                                    // generic text, because saveToken is still false.
                                    saveToken = SessionManager.getInstance().setFacadeToken("facade_terminal", user, password);
                                    if (saveToken) {
                                        saveToken = SessionManager.getInstance().saveLoginSession("facade_terminal", result) != null;
                                    }
                                } catch (Exception e) {
                                    if (null != callback) {
                                        callback.onFailure("facade_terminal", e.getMessage());
                                    }
                                }
                                if (!saveToken) {
                                    if (null != callback) {
                                        callback.onFailure("facade_terminal", "登录成功,处理登录信息异常");
                                    }
                                } else if (null != callback) {
                                    callback.onSuccess("facade_terminal");
                                }
                            }
                        } else if (null != callback) {
                            callback.onFailure("facade_terminal", "登录失败,用户名或密码错误");
                        }
                    } catch (JSONException e) {
                        if (null != callback) {
                            callback.onFailure("facade_terminal", "登录失败,用户名或密码错误");
                        }
                    }
                } else if (null != callback) {
                    callback.onFailure("facade_terminal", dest.msg);
                }
            }
        }, null);
    }
}
