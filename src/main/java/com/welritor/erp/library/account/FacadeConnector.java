/*
 * Connects an account to a target application server and reports each stage to a Handler.
 * connect() shows an optional progress dialog and then either reuses a cached session that has a
 * token or asks the facade for the server config string. handleServerConfig() either copies the
 * account's facade to serverId, when the config is empty, or stores the parsed address and token
 * and, when the facades differ, logs in to serverId separately. notifySuccess and notifyError both
 * close the dialog and honour the cancelled flag shared with cancel(). Each connect() clears that
 * flag, so a connector can be reused.
 */
package com.welritor.erp.library.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.welritor.android.network.BaseClient;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.parser.FacadeParser;
import com.welritor.android.network.protocol.RCPProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.erp.library.db.entity.SessionEntity;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.session.FacadeRequestHelper;
import com.welritor.erp.library.session.FacadeUrls;
import com.welritor.erp.library.session.SessionAuthHandler;

public class FacadeConnector {
    /**
     * Receives what=2 on start, 0 on success with the account or server id as obj, 1 on error with
     * a message as obj, and 3 on cancel; when null, nothing is sent.
     */
    private final Handler handler;
    private final String account;
    private final String serverId;

    /**
     * Set by cancel() and reset at the start of each connect(); while it is set, success and error
     * messages are dropped, but the dialog is still dismissed.
     */
    private boolean cancelled = false;
    private boolean showProgress = false;

    private Context context;
    /**
     * The original context, kept only to build the progress dialog, because a dialog cannot be
     * shown from the application context held in the context field.
     */
    private final Context screen;
    private FacadeRetryRequest request;
    private ProgressDialog progressDialog;

    FacadeConnector(Context context, String account, String serverId, Handler handler) {
        this.context = context.getApplicationContext();
        this.screen = context;
        this.account = account;
        this.serverId = serverId;
        this.handler = handler;
    }

    public static FacadeConnector create(Context context, String account, String serverId, Handler handler) {
        return new FacadeConnector(context, account, serverId, handler);
    }

    private void notifyStarted() {
        if (!cancelled) {
            toggleProgress(true);
            if (handler != null) {
                android.os.Message.obtain(handler, 2).sendToTarget();
            }
        }
    }

    private void handleServerConfig(String server) {
        if (TextUtils.isEmpty(server)) {
            SessionManager.getInstance().copyFacade(account, serverId);
            notifySuccess(account);
        } else {
            // indexOf <= 0 rejects both a missing separator (-1) and one at the very start, so the
            // address part is never empty.
            if (server.indexOf("|@") <= 0) {
                notifyError("应用服务配置错误");
                return;
            }
            //规则:服务器地址|@服务器标识
            String[] mServer = server.split("\\|@", -1);
            String serverUrl = mServer[0];
            String businessServerToken = mServer[1];
            SessionManager.getInstance().saveFacade(serverId, serverUrl);
            // The token from the reply is passed for both token arguments.
            SessionManager.getInstance().updateFacadeDb(serverId, businessServerToken, businessServerToken);
            // The token pair that the account's facade produces with handleToken is then set as
            // serverId's token.
            Pair<String, String> tokenPair = SessionManager.getInstance().getFacade(account).handleToken();
            SessionManager.getInstance().setFacadeToken(serverId, tokenPair.first, tokenPair.second);
            // When the two facades differ, a separate login with the saved token is made against
            // serverId, and its outcome decides the message; otherwise success is reported at once
            // with serverId.
            if (!SessionManager.getInstance().isSameFacade(serverId, account)) {
                //应用服务器不一致,分别登录
                LoginHelper.loginWithSavedToken(context, serverId, new LoginCallback() {
                    @Override
                    public void onSuccess(String account) {
                        // Reports the account given by the login callback, not this connector's
                        // account field.
                        notifySuccess(account);
                    }

                    @Override
                    public void onError(String errorCode, String msg) {
                        notifyError("应用服务器连接异常:" + msg);
                    }

                    @Override
                    public void onFailure(String errorCode, String msg) {
                        notifyError("账号登陆异常:" + msg);
                    }
                });
            } else {
                notifySuccess(serverId);
            }
        }
    }

    /**
     * Dismisses the dialog even after a cancel, but sends what=0 only while the connector is not
     * cancelled.
     */
    private void notifySuccess(String account) {
        toggleProgress(false);
        if (!cancelled) {
            if (handler != null) {
                android.os.Message.obtain(handler, 0, account).sendToTarget();
            }
        }
    }

    /**
     * Does nothing unless setShowProgress(true) was called. A new dialog is only built and shown
     * when none exists or the old one is not showing; it is shown on the screen that created the
     * connector. Its cancel button cancels the whole connection.
     */
    private void toggleProgress(boolean visible) {
        if (showProgress) {
            if (visible) {
                if ((progressDialog == null) || (!progressDialog.isShowing())) {
                    progressDialog = new ProgressDialog(screen);
                    progressDialog.setMessage("正在连接服务器,请稍后...");
                    progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancel();
                            dialog.dismiss();
                        }
                    });
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    private void notifyError(String errorMsg) {
        toggleProgress(false);
        if (!cancelled) {
            if (handler != null) {
                android.os.Message.obtain(handler, 1, errorMsg).sendToTarget();
            }
        }
    }

    /**
     * Same as the four-argument form, with the session cache enabled.
     */
    public void connect(String moduleKey, String serviceName, Object params) {
        connect(moduleKey, serviceName, params, true);
    }

    public void connect(String moduleKey, String serviceName, Object params, boolean usingSessionCache) {
        cancelled = false;
        notifyStarted();

        // With the cache on, an existing session for serverId that holds a non-empty token skips
        // the network call and reports serverId straight away.
        if (usingSessionCache) {
            SessionEntity session = SessionManager.getInstance().getSession(serverId);
            if (session != null && !TextUtils.isEmpty(session.getToken())) {
                notifySuccess(serverId);
                return;
            }
        }
        // The facade URL is resolved from the account, and the token listener's createToken
        // returns FacadeRequestHelper's server URL for that account.
        RCPProtocol requestProtocol = new RCPProtocol(FacadeUrls.resolveUrl(account), moduleKey, serviceName, params)
                .withToken(new RCPProtocol.TokenListener() {
                    @Override
                    public String createToken() {
                        return FacadeRequestHelper.getInstance().getServerUrl(account);
                    }
                });
        com.welritor.android.network.Message request = new com.welritor.android.network.Message.MessageBuilder<>()
                .withProtocol(requestProtocol)
                .withParser(new FacadeParser<String>())
                .build();
        BaseClient.Callback callback = new BaseClient.Callback() {
            @Override
            public void onResult(com.welritor.android.network.Message reply, com.welritor.android.network.Message error) {
                if (error == null) {
                    ResponseProtocol responseProtocol = (ResponseProtocol) reply.protocol;
                    // The reply is parsed with FacadeParser<String>, so the response is the raw
                    // server config string handed to handleServerConfig, which may be empty.
                    String value = (String) responseProtocol.getResponse();
                    handleServerConfig(value);
                } else {
                    notifyError("获取目标服务器地址异常:" + error.msg);
                }
            }
        };
        FacadeClient.requestFacade(context, request, callback, new SessionAuthHandler(context, this.account));
    }

    public void setShowProgress(boolean show) {
        this.showProgress = show;
    }

    /**
     * Unlike the notify methods, this sends what=3 on every call, even a repeated one; once it has
     * run, a later success or error from the running request is not forwarded.
     */
    public void cancel() {
        cancelled = true;
        if (request != null) {
            request.cancel();
        }

        toggleProgress(false);

        if (handler != null) {
            android.os.Message.obtain(handler, 3).sendToTarget();
        }
    }

}
