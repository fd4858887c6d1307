/*
 * Runs a six-step sign-in flow inside one activity: organization code, phone number, password or
 * SMS one-time password, password reset by SMS code, and a final sync step. The six SlideView
 * inner classes sit stacked in one FrameLayout. showView slides one step out and the next one in,
 * handing the new step a Bundle that carries OrganizationCode, PhoneNumber and flags forward. Each
 * step's Next press calls a static request helper, which posts a protocol request and delivers the
 * parsed result on the main thread. A successful login stores the token and switches to the sync
 * step, which launches the auth or settings activity; their results decide whether the flow
 * restarts or the activity finishes.
 */
package com.welritor.erp.library.ui.auth;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.PhoneFormat.PhoneFormat;
import com.welritor.android.helper.ValidlyHelper;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.log.FileLog;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.DefaultParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.SlideView;
import com.welritor.android.ui.Components.TypefaceSpan;
import com.welritor.android.ui.Components.URLColorSpan;
import com.welritor.android.ui.Components.URLLinkMovementMethod;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.library.R;
import com.welritor.erp.library.LibraryApplication;
import com.welritor.erp.library.config.AppServerTokens;
import com.welritor.erp.library.config.AuthHeaderCache;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.config.ServerAddress;
import com.welritor.erp.library.config.ThemeColors;
import com.welritor.erp.library.db.DBInterface;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.push.NotificationHelper;
import com.welritor.erp.library.ui.LibLightActionBarActivity;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.utils.PackageNameHelper;
import com.welritor.push.PushService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import static android.view.ViewGroup.LayoutParams.FILL_PARENT;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Subclasses supply onAuthSucceeded and may override getServerUrl, buildLoginArgs and
 * buildOrgParams to change where the login and organization checks go and what they send. The
 * activity passes itself as the connect client for every request it issues.
 */
public abstract class AuthBaseActivity extends LibLightActionBarActivity implements SimpleRxConnectManager.IConnectClient {

    /**
     * Holds the six steps at fixed slots filled in onCreate: 0 organization, 1 phone, 2 password,
     * 3 SMS password, 4 reset password, 5 sync. Every showView index, the back-press rules and
     * saveState rely on this order.
     */
    private SlideView[] slideViews = new SlideView[6];
    /**
     * Index into slideViews of the step on screen. The action bar's Next item and onBackPressed
     * route to this view, and saveState saves every step from 0 up to and including it.
     */
    private int currentIndex = 0;
    /**
     * The check-mark Next item created in onCreate. showView sets its visibility from
     * needNextButton, so showView must not run before onCreate has created it.
     */
    private ActionBarMenuItem nextMenuItem;
    private ProgressDialog progressDialog;

    /**
     * Sends the getInfoFromLogin call through XConnectionManager rather than
     * SimpleRxConnectManager, so the result arrives through the XDelegate callback instead of an
     * Observable. Returns whatever sendXRequest returns for the request.
     */
    public static int requestLoginInfo(SimpleRxConnectManager.IConnectClient client, String url, Map<String, Object> args, XDelegate delegate) {
        final XProtocol protocol = new XProtocol(url, "UnHandle", "getInfoFromLogin", args);
        return XConnectionManager.getInstance().sendXRequest(protocol, delegate);
    }

    /**
     * Appends a gray hint line to parent in which the '#' is drawn as the done icon, matching the
     * Next check mark in the action bar. Steps call it only when they show that button.
     */
    static void addHintView(Context context, ViewGroup parent) {
        TextView hintView = new TextView(context);
        SpannableString spanString = new SpannableString("小提示:点击右上角 # 进行下一步操作");
        ImageSpan span = new ImageSpan(context, R.drawable.ic_ab_done_gray);
        // Span 10..11 covers exactly the '#' character, since ten characters come before it in the
        // text.
        spanString.setSpan(span, 10, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintView.setText(spanString);
        hintView.setTextColor(0xFF757575);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        hintView.setGravity(Gravity.CENTER_VERTICAL);
        parent.addView(hintView, LayoutHelper.createLinear(WRAP_CONTENT, WRAP_CONTENT, Gravity.LEFT, 0, 20, 0, 10));
    }

    /**
     * Flattens a Bundle into preference entries. String and Integer values are written as they
     * are, nested Bundles recurse with their own key as prefix, and every other type is skipped. A
     * prefixed key is prefix + "_|_" + key, where the prefix is only the immediate parent key. For
     * example, a nested bundle under phoneview_params holding OrganizationCode becomes
     * phoneview_params_|_OrganizationCode.
     */
    private void saveBundleToPrefs(Bundle bundle, SharedPreferences.Editor editor, String prefix) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                if (prefix != null) {
                    editor.putString(prefix + "_|_" + key, (String) value);
                } else {
                    editor.putString(key, (String) value);
                }
            } else if (value instanceof Integer) {
                if (prefix != null) {
                    editor.putInt(prefix + "_|_" + key, (int) value);
                } else {
                    editor.putInt(key, (int) value);
                }
            } else if (value instanceof Bundle) {
                saveBundleToPrefs((Bundle) value, editor, key);
            }
        }
    }

    /**
     * Posts ChangePwdByCode with the phone, SMS code and new password, and hands retVal one String
     * on the main thread. That String is the error message when the response pair carries one in
     * second, otherwise the server's response string. ResetPasswordView treats a null or empty
     * result as success.
     */
    public static void changePasswordByCode(SimpleRxConnectManager.IConnectClient client, String serviceAddress, String phoneNumber, String smsCode, String newPassword, final Action1<String> retVal) {
        Map<String, Object> args = new FacadeArgs.MapBuilder().build();
        args.put("PHONENUMBER", phoneNumber);
        args.put("CODE", smsCode);
        args.put("NEWPWD", newPassword);

        FacadeProtocol request = new FacadeProtocol(serviceAddress, "UnHandle", "ChangePwdByCode", args);
        SimpleRxConnectManager.request(client, request, new DefaultParser(), new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> observable) {
                // The result is mapped on the io scheduler and the subscriber runs on the main
                // thread, so retVal can update views directly.
                observable.observeOn(Schedulers.io())
                        .map(new Func1<Pair<Message, Message>, String>() {
                            @Override
                            public String call(Pair<Message, Message> response) {
                                String result = null;
                                // A non-null second element is the failure case; its msg is passed
                                // on as an ordinary value instead of being raised as an Rx error.
                                if (response.second != null) {
                                    result = response.second.msg;
                                } else {
                                    ResponseProtocol responseProtocol = (ResponseProtocol) response.first.protocol;
                                    result = (String) responseProtocol.getResponse();
                                }
                                return result;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(retVal);
            }
        });
    }

    /**
     * Posts CheckPhoneNumber for the organization and phone, delivering on the main thread.
     * Success hands the JSON response to retVal. A failure message in the response pair is thrown
     * inside map, so it reaches onError instead.
     */
    public static void checkPhoneNumber(SimpleRxConnectManager.IConnectClient client, String serviceAddress, String orgCode, String phoneNumber, final Action1<JsonNode> retVal, final Action1<Throwable> onError) {
        Map<String, Object> args = new HashMap<>();
        args.put("ORGGUID", orgCode);
        args.put("PHONENUMBER", phoneNumber);

        FacadeProtocol request = new FacadeProtocol(serviceAddress, "UnHandle", "CheckPhoneNumber", args);
        SimpleRxConnectManager.request(client, request, new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> observable) {
                observable.observeOn(Schedulers.io())
                        .map(new Func1<Pair<Message, Message>, JsonNode>() {
                            @Override
                            public JsonNode call(Pair<Message, Message> response) {
                                // Throwing here turns a server-side failure into an Rx error,
                                // routing it to onError rather than retVal.
                                if (response.second != null) {
                                    throw new RxException(response.second.msg);
                                }
                                ResponseProtocol responseProtocol = (ResponseProtocol) response.first.protocol;
                                JsonNode result = (JsonNode) responseProtocol.getResponse();
                                return result;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(retVal, onError);
            }
        });
    }

    /**
     * Asks the server to send a reset code by SMS and reduces the reply to one String for retVal.
     * The result is the pair's failure message, or the text of an ERROR field in the JSON body, or
     * a fixed parse-error message if the body is not valid JSON. It is null when the body is empty
     * or has no ERROR field. Example: {"ERROR":"busy"} yields "busy"; {"OK":"1"} yields null,
     * which ResetPasswordView.requestSmsCode treats as success.
     */
    public static void forgetPassword(SimpleRxConnectManager.IConnectClient client, String serviceAddress, String phoneNumber, final Action1<String> retVal) {
        Map<String, Object> args = new HashMap<>();
        args.put("PHONENUMBER", phoneNumber);

        FacadeProtocol request = new FacadeProtocol(serviceAddress, "UnHandle", "ForgetPwd", args);
        SimpleRxConnectManager.request(client, request, new DefaultParser(), new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> observable) {
                observable.observeOn(Schedulers.io())
                        .map(new Func1<Pair<Message, Message>, String>() {
                            @Override
                            public String call(Pair<Message, Message> response) {
                                String result = null;
                                if (response.second != null) {
                                    result = response.second.msg;
                                } else {
                                    ResponseProtocol responseProtocol = (ResponseProtocol) response.first.protocol;
                                    String content = (String) responseProtocol.getResponse();
                                    if (!TextUtils.isEmpty(content)) {
                                        try {
                                            JsonNode node = JacksonMapper.getInstance().readTree(content);
                                            // node.size() > 0 skips empty objects. Only an ERROR
                                            // field marks failure; any other content leaves result
                                            // null.
                                            if (node.size() > 0 && node.has("ERROR"))
                                                result = node.get("ERROR").asText();
                                        } catch (IOException e) {
                                            // A body Jackson cannot parse becomes a non-empty
                                            // message, so the caller shows the resend link instead
                                            // of starting the countdown.
                                            result = "解析服务器数据异常";
                                        }
                                    }
                                }
                                return result;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(retVal);
            }
        });
    }

    /**
     * Posts CheckOrgGuid with the caller-built params and passes the raw response string to
     * retVal. OrganizationView forwards that string to onOrgCodeVerified, which accepts only "1".
     * A failure message in the response pair goes to onError.
     */
    public static void checkOrgGuid(SimpleRxConnectManager.IConnectClient client, String serviceAddress,
                                    Map<String, String> params, final Bundle bundle, final Action1<String> retVal, final Action1<Throwable> onError) {
        FacadeProtocol request = new FacadeProtocol(serviceAddress, "UnHandle", "CheckOrgGuid", params);
        SimpleRxConnectManager.request(client, request, new DefaultParser(), new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> observable) {
                observable.observeOn(Schedulers.io())
                        .map(new Func1<Pair<Message, Message>, String>() {
                            @Override
                            public String call(Pair<Message, Message> response) {
                                if (response.second != null) {
                                    throw new RxException(response.second.msg);
                                }
                                ResponseProtocol responseProtocol = (ResponseProtocol) response.first.protocol;
                                return (String) responseProtocol.getResponse();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(retVal, onError);
            }
        });
    }

    /**
     * Restarts the flow after a child activity returns with return_action 0. It first drops the
     * app_server facade. If an organization code is stored, it reopens the phone step with that
     * code and re-registers the stored app-server token on the facade; with no code it returns to
     * the organization step.
     */
    private void checkLoginState() {
        SessionManager.getInstance().removeFacades(new String[]{"app_server"});
        String organizationCode = AuthPreferences.getCompanyCode();
        if (!TextUtils.isEmpty(organizationCode)) {
            // The value read from AppServerTokens is set as the facade's first token part and also
            // passed on as PhoneNumber, so the phone field is pre-filled with it.
            String phoneNumber = AppServerTokens.getAppServerToken();
            if (!TextUtils.isEmpty(phoneNumber)) {
                SessionManager.getInstance().setFacadeToken("app_server", phoneNumber, null);
            }
            Bundle params = new Bundle();
            params.putString("OrganizationCode", organizationCode);
            params.putString("PhoneNumber", phoneNumber);
            showView(1, true, params, false);
        } else {
            showView(0, true, null, false);
        }
    }

    /**
     * Request code 100 marks results from ERPAuthActivity in onActivityResult.
     */
    private void openAuthActivity() {
        Intent intent = new Intent(this, ERPAuthActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Overridable hook for the CheckOrgGuid arguments; by default it sends only ORGGUID set to the
     * typed code.
     */
    protected Map<String, String> buildOrgParams(String organizationCode) {
        Map<String, String> params = new HashMap<>();
        params.put("ORGGUID", organizationCode);
        return params;
    }

    /**
     * Called when ERPAuthActivity returns RESULT_OK; onActivityResult calls finishAuth right after
     * it returns.
     */
    protected abstract void onAuthSucceeded();

    /**
     * Switches the visible step to index view. The new step gets params through setParams before
     * onShow, so it can fill its fields first. On API 14 and up the old step slides out and the
     * new one slides in over 300 ms, and back reverses the direction. Example on a 1080 px wide
     * display going forward: the new view starts 1080 px to the right and animates to translation
     * 0. The old one animates to -1080, is hidden, and is moved back to x 0.
     */
    public void showView(int view, boolean animated, Bundle params, boolean back) {
        if (Build.VERSION.SDK_INT > 13) {
            // Both views are captured before currentIndex changes, because the listeners below
            // still need the outgoing view after the swap.
            final SlideView outView = slideViews[currentIndex];
            final SlideView newView = slideViews[view];
            currentIndex = view;
            ActionBar actionBar = getMyActionBar();
            actionBar.setBackButtonImage(newView.needBackButton() ? R.drawable.ic_arrow_back_black_24dp : 0);
            nextMenuItem.setVisibility(newView.needNextButton() ? View.VISIBLE : View.GONE);
            newView.setParams(params);
            setActionBarTitle(actionBar, newView.getHeaderName());
            newView.onShow();
            // Places the incoming view a full screen width to the right, or to the left when going
            // back, so the translation to 0 slides it into place.
            newView.setX(back ? -AndroidUtilities.displaySize.x : AndroidUtilities.displaySize.x);
            outView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hiding the outgoing view and resetting its x after the slide leaves it ready
                    // to be slid in again later from a known position.
                    outView.setVisibility(View.GONE);
                    outView.setX(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(300).translationX(back ? AndroidUtilities.displaySize.x : -AndroidUtilities.displaySize.x).start();
            newView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The incoming view becomes visible only when its animation starts, so it is
                    // never drawn before the slide begins.
                    newView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(300).translationX(0).start();
        } else {
            // Older platforms skip the animation and just swap visibility between the old and new
            // step.
            ActionBar actionBar = getMyActionBar();
            actionBar.setBackButtonImage(slideViews[view].needBackButton() ? R.drawable.ic_arrow_back_black_24dp : 0);
            nextMenuItem.setVisibility(slideViews[view].needNextButton() ? View.VISIBLE : View.GONE);
            slideViews[currentIndex].setVisibility(View.GONE);
            currentIndex = view;
            slideViews[view].setParams(params);
            slideViews[view].setVisibility(View.VISIBLE);
            setActionBarTitle(actionBar, slideViews[view].getHeaderName());
            slideViews[view].onShow();
        }
    }

    /**
     * Collects currentViewNum and the saveStateParams output of each step from index 0 through
     * currentIndex into one Bundle. It then writes that Bundle, flattened, into the private
     * "logininfo" preferences. Any exception is logged and swallowed, so saving does not interrupt
     * the lifecycle call.
     */
    public void saveState(Bundle state) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("currentViewNum", currentIndex);
            for (int a = 0; a <= currentIndex; a++) {
                SlideView v = slideViews[a];
                if (v != null) {
                    v.saveStateParams(bundle);
                }
            }

            SharedPreferences prefs = LibraryApplication.instance.applicationContext.getSharedPreferences("logininfo", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing before writing keeps keys from an earlier save from lingering when fewer
            // steps are saved this time.
            editor.clear();
            saveBundleToPrefs(bundle, editor, null);
            // commit writes synchronously, so the preferences are stored before
            // onSaveInstanceState returns.
            editor.commit();
        } catch (Exception e) {
            FileLog.e("welritor", e);
        }
    }

    /**
     * Finishes a successful login. It opens the database named for the company code and phone, and
     * blanks the stored auth timestamp. It replaces the app_server facade token with the phone
     * number and the TOKEN field of the login response, then reloads the header cache and shows
     * the sync step. The header cache is reloaded only after the new token is in place.
     */
    protected void onTokenReceived(String phoneNumber, Bundle params) {
        DBInterface.setDBName(this, AuthPreferences.getCompanyCode(), phoneNumber);
        DBInterface.instance().setupDb(this);
        AuthPreferences.saveAuthTimestamp("");
        SessionManager.getInstance().removeFacades(new String[]{"app_server"});
        String token = params.getString("TOKEN");
        SessionManager.getInstance().setFacadeToken("app_server", phoneNumber, token);
        AuthHeaderCache.getInstance().reload();
        // Index 5 is SyncView, whose onShow starts the device sync.
        showView(5, false, null, false);
    }

    /**
     * Shows a one-button alert. A null content shows nothing, which also covers errors whose
     * getMessage is null.
     */
    public void showMessage(String title, String content) {
        if (content != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(content);
            builder.setPositiveButton("确定", null);
            showDialog(builder.create());
        }
    }

    /**
     * Sends the login built by buildLoginArgs to getServerUrl and reports exactly once through
     * callback. A non-empty JSON object without ERROR succeeds, with every top-level field copied
     * as text into the Bundle, e.g. {"TOKEN":"t","N":5} gives TOKEN="t" and N="5". An exception,
     * an ERROR field, or a null or empty node fails; the last case passes null as the error text.
     */
    protected void doLogin(String phoneNumber, String password, final AuthCallback callback) {
        Map<String, Object> args = buildLoginArgs(phoneNumber, password);
        requestLoginInfo(this, getServerUrl(), args, new XDelegate() {
            @Override
            public void run(JsonNode node, Exception e) {
                String errorText = null;
                if (e != null) {
                    errorText = e.getMessage();
                } else if (node != null && node.size() > 0) {
                    if (!node.has("ERROR")) {
                        Bundle params = new Bundle();
                        Iterator<String> fields = node.fieldNames();
                        while (fields.hasNext()) {
                            String key = fields.next();
                            // asText turns numbers and booleans into text, while nested objects or
                            // arrays come through as empty strings in Jackson.
                            params.putString(key, node.get(key).asText());
                        }
                        if (callback != null) {
                            callback.onSuccess(params);
                        }
                        return;
                    } else {
                        errorText = node.get("ERROR").asText();
                    }
                }
                if (callback != null) {
                    callback.onFailure(errorText);
                }
            }
        });
    }

    /**
     * Decides where to go after SyncView's sync. Synced goes to ERPAuthActivity with request 100.
     * Otherwise ERPSettingActivity opens with request 101, whose RESULT_OK then opens the auth
     * activity.
     */
    protected void openNextStep(boolean authSynced) {
        if (authSynced) {
            openAuthActivity();
        } else {
            Intent intent = new Intent(this, ERPSettingActivity.class);
            startActivityForResult(intent, 101);
        }
    }

    /**
     * Overridable hook for the server that every request in this flow targets.
     */
    protected String getServerUrl() {
        return ServerAddress.getServerUrl();
    }

    /**
     * Builds the login arguments from the stored company code, the given phone and password, and
     * this app's package name as APPID. Subclasses may override it to add or change fields.
     */
    protected Map<String, Object> buildLoginArgs(String phoneNumber, String password) {
        Map<String, Object> args = new FacadeArgs.MapBuilder().build();
        args.put("ORGGUID", AuthPreferences.getCompanyCode());
        args.put("PHONENUMBER", phoneNumber);
        args.put("PASSWORD", password);
        args.put("APPID", PackageNameHelper.getAppPackageName());
        return args;
    }

    /**
     * Accepts the organization only when CheckOrgGuid returned exactly "1". The code is then
     * stored, sessions and the server URL are reset, and the phone step opens with the bundle so
     * it can show the code on its switch link. Any other result, including null, shows an
     * explanatory alert.
     */
    protected void onOrgCodeVerified(String code, Bundle bundle) {
        if (TextUtils.equals("1", code)) {
            AuthPreferences.setCompanyCode(bundle.getString("OrganizationCode"));
            resetSession();
            showView(1, true, bundle, false);
        } else {
            showMessage(getString(R.string.app_name), "企业号不能通过验证,请检查企业号输入是否正确或者询问公司管理员.");
        }
    }

    /**
     * Single exit point used by onActivityResult and onBackPressed; subclasses can override it to
     * run extra work before closing.
     */
    public void finishAuth() {
        finish();
    }

    /**
     * Clears SessionManager sessions and facades and resets the server URL. Used when an
     * organization code is accepted or when the user switches away from it, so state from one
     * organization does not carry over.
     */
    protected void resetSession() {
        SessionManager.getInstance().removeSessionsExcept(new String[0]);
        SessionManager.getInstance().removeFacades(new String[0]);
        ServerAddress.resetServerUrl();
    }

    /**
     * Clears sessions and the app_server facade, then sets its token parts to null. PhoneView runs
     * this before each phone check.
     */
    protected void clearServerSettings() {
        SessionManager.getInstance().removeSessionsExcept(new String[0]);
        SessionManager.getInstance().removeFacades(new String[]{"app_server"});
        SessionManager.getInstance().setFacadeToken("app_server", null, null);
    }

    /**
     * Request 100 (auth activity): RESULT_OK calls onAuthSucceeded and then finishes; a cancel
     * with return_action 0 restarts through checkLoginState and keeps the activity; anything else
     * finishes. Request 101 (settings): RESULT_OK opens the auth activity, a cancel with
     * return_action 0 restarts, and anything else finishes. Other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                onAuthSucceeded();
            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                // getIntExtra defaults to -1, so a missing return_action never matches 0 and falls
                // through to finishAuth.
                int action = data.getIntExtra("return_action", -1);
                if (action == 0) {
                    checkLoginState();
                    return;
                }
            }
            finishAuth();
        } else if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                openAuthActivity();
                return;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    int action = data.getIntExtra("return_action", -1);
                    if (action == 0) {
                        checkLoginState();
                        return;
                    }
                }
            }
            finishAuth();
        }
    }

    @Override
    public void onBackPressed() {
        boolean close = false;
        // Steps 0, 1, 3 and 5 close the whole flow. Steps 2 and 4, password and reset, handle back
        // themselves by sliding to the phone step.
        if (currentIndex == 0 || currentIndex == 1 || currentIndex == 3 || currentIndex == 5) {
            // Every step gets onDestroyActivity first, so timers stop and SyncView can end a
            // running sync before the activity finishes.
            for (SlideView v : slideViews) {
                if (v != null) {
                    v.onDestroyActivity();
                }
            }
            close = true;
        } else {
            slideViews[currentIndex].onBackPressed();
        }
        if (close) {
            finishAuth();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the UI in code and picks the first step. authSynced is true only when an
        // app_server facade already existed and both parts of its handleToken pair are non-empty.
        // A fresh install saves a default facade but still counts as unsynced, because appEntity
        // stays null for the check.
        boolean authSynced = true;
        NotificationHelper.cancelNotifications(100);
        FacadesEntity appEntity = SessionManager.getInstance().getFacade("app_server");
        if (appEntity == null) {
            SessionManager.getInstance().saveFacade("app_server", "http://im.platform.example/yyzs/");
        }
        Pair<String, String> token = appEntity == null ? null : appEntity.handleToken();
        if ((token == null || TextUtils.isEmpty(token.first) || TextUtils.isEmpty(token.second))) {
            authSynced = false;
        }
        // The facade check runs before super.onCreate, and the guard below may finish the activity
        // before any layout is built.
        super.onCreate(savedInstanceState);

        // Below API 19, a launcher MAIN intent that reaches an activity which is not the task root
        // finishes this copy. The existing task is then shown instead of a second flow.
        if (Build.VERSION.SDK_INT < 19 && !isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }


        ActionBarLayout.LinearLayoutContainer linearLayout = new ActionBarLayout.LinearLayoutContainer(this);
        final ActionBar actionBar = new ActionBar(this);
        linearLayout.addView(actionBar);

        ScrollView scrollView = new ScrollView(this);
        // fillViewport lets the frame fill the screen height even when a step's content is short,
        // so the bottom-aligned links in the steps sit at the bottom.
        scrollView.setFillViewport(true);
        linearLayout.addView(scrollView, LayoutHelper.createLinear(FILL_PARENT, FILL_PARENT));

        FrameLayout frameLayout = new FrameLayout(this);
        scrollView.addView(frameLayout);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.width = FILL_PARENT;
        layoutParams.height = FILL_PARENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        frameLayout.setLayoutParams(layoutParams);

        // The slot order here defines the indices used throughout the class. Changing it means
        // changing every showView call and the onBackPressed rule as well.
        slideViews[0] = new OrganizationView(this);
        slideViews[1] = new PhoneView(this);
        slideViews[2] = new PasswordView(this);
        slideViews[3] = new SmsCodeView(this);
        slideViews[4] = new ResetPasswordView(this);
        slideViews[5] = new SyncView(this);
        // A synced session starts straight on SyncView; otherwise the organization step is visible
        // first.
        int startScreenIndex = authSynced ? 5 : 0;
        for (int a = 0; a < slideViews.length; a++) {
            slideViews[a].setVisibility(a == startScreenIndex ? View.VISIBLE : View.GONE);
            frameLayout.addView(slideViews[a]);
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) slideViews[a].getLayoutParams();
            layoutParams1.width = FILL_PARENT;
            layoutParams1.height = FILL_PARENT;
            // Side margins are 26 dp on tablets and 18 dp otherwise, with 30 dp above every step.
            layoutParams1.leftMargin = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 26 : 18);
            layoutParams1.rightMargin = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 26 : 18);
            layoutParams1.topMargin = AndroidUtilities.dp(30);
            layoutParams1.gravity = Gravity.TOP | Gravity.LEFT;
            slideViews[a].setLayoutParams(layoutParams1);
        }

        setContentView(linearLayout, actionBar);

        ActionBar myActionBar = getMyActionBar();
        setActionBarTitle(myActionBar, getString(R.string.app_name));
        myActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Item 1 is the Next check mark added below and goes to the current step; id -1 is
                // routed to onBackPressed.
                if (id == 1) {
                    slideViews[currentIndex].onNextPressed();
                } else if (id == -1) {
                    onBackPressed();
                }
            }
        });

        // Created after the click handler is registered and before any showView call below, since
        // showView reads it.
        nextMenuItem = myActionBar.createMenu().addItemWithWidth(1, R.drawable.ic_check_black_24dp, AndroidUtilities.dp(56));
        currentIndex = startScreenIndex;
        myActionBar.setTitle(slideViews[currentIndex].getHeaderName());
        for (int i = 0; i < slideViews.length; i++) {
            if (currentIndex == i) {
                myActionBar.setBackButtonImage(slideViews[i].needBackButton() ? R.drawable.ic_ab_back : 0);
                nextMenuItem.setVisibility(slideViews[i].needNextButton() ? View.VISIBLE : View.GONE);
                slideViews[i].setVisibility(View.VISIBLE);
            } else {
                slideViews[i].setVisibility(View.GONE);
            }
        }
        // With a stored company code, a synced session shows SyncView again. An unsynced one jumps
        // to the phone step, pre-filled with the code and any stored token. Without a code the
        // organization step is shown.
        if (!TextUtils.isEmpty(AuthPreferences.getCompanyCode())) {
            if (authSynced) {
                showView(5, false, null, false);
            } else {
                Bundle params = new Bundle();
                params.putString("OrganizationCode", AuthPreferences.getCompanyCode());
                if (!TextUtils.isEmpty(AppServerTokens.getAppServerToken())) {
                    params.putString("PhoneNumber", AppServerTokens.getAppServerToken());
                }
                showView(1, false, params, false);
            }
        } else {
            showView(0, false, null, false);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the activity from SimpleRxConnectManager before the rest of teardown, since
        // it was the client for every request it made.
        SimpleRxConnectManager.onConnectClientDestroy(this);
        super.onDestroy();
        for (SlideView v : slideViews) {
            if (v != null) {
                v.onDestroyActivity();
            }
        }
        if (progressDialog != null) {
            // dismiss can throw if the dialog's window is already gone during destruction, so the
            // error is only logged.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                FileLog.e("welritor", e);
            }
            progressDialog = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // saveState writes to the logininfo preferences; nothing is added to outState itself.
        saveState(outState);
    }

    /**
     * Result of doLogin. onSuccess gets the response's top-level fields as strings; onFailure gets
     * the error text, which is null when the response was empty.
     */
    public interface AuthCallback {
        void onSuccess(Bundle bundle);

        void onFailure(String error);
    }

    /**
     * Step 1: takes the phone number and checks it with the server for the organization in params.
     * Depending on the response CODE it moves to the SMS step or the password step. It also offers
     * a link back to the organization step, which wipes the stored organization and phone.
     */
    public class PhoneView extends SlideView {

        private final MaterialEditText phoneEdit;
        private final TextView switchOrgView;

        /**
         * The bundle handed on from the organization step. It must be set through setParams before
         * Next is pressed, and the same object goes on to the next step with PhoneNumber added.
         */
        private Bundle params;
        private boolean pendingVerify = false;
        /**
         * Blocks repeat Next presses while the phone check is in flight; both result callbacks
         * clear it.
         */
        private boolean submitting = false;

        public PhoneView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            LinearLayout view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);

            addView(view);
            LinearLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            layoutParams.width = FILL_PARENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.topMargin = AndroidUtilities.dp(20);
            view.setLayoutParams(layoutParams);

            phoneEdit = new MaterialEditText(context);
            phoneEdit.setBaseColor(0xff212121);
            phoneEdit.setPrimaryColor(ThemeColors.textPrimaryColor);
            phoneEdit.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
            phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            AndroidUtilities.clearCursorDrawable(phoneEdit);
            phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            phoneEdit.setMaxLines(1);
            phoneEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            phoneEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
            view.addView(phoneEdit);

            layoutParams = (LayoutParams) phoneEdit.getLayoutParams();
            layoutParams.width = FILL_PARENT;
            layoutParams.height = WRAP_CONTENT;
            phoneEdit.setLayoutParams(layoutParams);
            // The keyboard's next action triggers onNextPressed, the same as the check mark.
            phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_NEXT) {
                        onNextPressed();
                        return true;
                    }
                    return false;
                }
            });


            TextView textView = new TextView(context);
            textView.setText("使用手机号码登录示例云平台验证\n首次使用的用户会收到随机密码短信,作为首次登录密码激活账户");
            textView.setTextColor(0xff757575);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setGravity(Gravity.LEFT);
            textView.setLineSpacing(AndroidUtilities.dp(4), 1.0f);
            view.addView(textView, LayoutHelper.createLinear(WRAP_CONTENT, WRAP_CONTENT, Gravity.LEFT, 0, 28, 0, 10));
            // The check-mark hint is added only when this step shows that button.
            if (needNextButton()) {
                addHintView(context, view);
            }

            // Fills the remaining height with bottom gravity, so the switch link is pinned to the
            // bottom of the step.
            LinearLayout bottomView = new LinearLayout(context);
            bottomView.setGravity(Gravity.BOTTOM);
            addView(bottomView);
            layoutParams = (LayoutParams) bottomView.getLayoutParams();
            layoutParams.width = FILL_PARENT;
            layoutParams.height = FILL_PARENT;
            bottomView.setLayoutParams(layoutParams);

            switchOrgView = new TextView(context);
            switchOrgView.setText("想要切换企业号?");
            switchOrgView.setGravity(Gravity.LEFT);
            switchOrgView.setTextColor(ThemeColors.textPrimaryColor);
            switchOrgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            switchOrgView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            switchOrgView.setPadding(0, AndroidUtilities.dp(24), 0, 0);
            bottomView.addView(switchOrgView);
            layoutParams = (LayoutParams) switchOrgView.getLayoutParams();
            layoutParams.width = WRAP_CONTENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            layoutParams.bottomMargin = AndroidUtilities.dp(20);
            switchOrgView.setLayoutParams(layoutParams);
            // Asks for confirmation before leaving the stored organization.
            switchOrgView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AuthBaseActivity.this);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setMessage("是否确认切换企业号?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // onBackPressed resolves to PhoneView's own, which does nothing. The
                            // lines after it clear the stored company code and phone, invalidate
                            // the header cache, reset the session and slide back to the
                            // organization step.
                            onBackPressed();
                            AuthPreferences.setCompanyCode("");
                            AuthPreferences.setPhoneNumber("");
                            AuthHeaderCache.getInstance().invalidate();
                            resetSession();
                            showView(0, true, null, true);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    showDialog(builder.create());
                }
            });
            // Opens the keyboard on the phone field as soon as the step is built.
            AndroidUtilities.showKeyboard(phoneEdit);
            phoneEdit.requestFocus();
        }

        @Override
        public String getHeaderName() {
            return "手机号码";
        }

        /**
         * Validates and normalizes the number, then asks the server about it. Stripping keeps only
         * digits, e.g. "12-34 5" becomes "12345". CODE "1" stores the phone and opens the SMS step
         * with NeedSendSMS taken from the SMS field. CODE "0" stores it and opens the password
         * step. Any other code shows an alert, and a null or empty response only hides the
         * progress.
         */
        @Override
        public void onNextPressed() {
            if (submitting) {
                return;
            }
            if (phoneEdit.length() == 0) {
                showMessage(getString(R.string.app_name), "请输入手机号码");
                return;
            }

            final String phoneNumber = phoneEdit.getText().toString();
            if (!ValidlyHelper.validlyPhone(phoneNumber)) {
                showMessage(getString(R.string.app_name), "手机号码格式错误");
                return;
            }
            final String strippedPhone = PhoneFormat.stripExceptNumbers(PhoneFormat.stripExceptNumbers(phoneNumber));
            // Reads the organization code from the bundle set by setParams.
            String organizationCode = params.getString("OrganizationCode");
            // args is the same Bundle as params, so PhoneNumber and NeedSendSMS written below also
            // remain in this step's params.
            final Bundle args = params;
            params.putString("PhoneNumber", strippedPhone);
            submitting = true;
            needShowProgress("验证手机号码...");
            // Session state is cleared before the phone check is sent.
            clearServerSettings();

            checkPhoneNumber(AuthBaseActivity.this, getServerUrl(), organizationCode, strippedPhone, new Action1<JsonNode>() {
                @Override
                public void call(JsonNode node) {
                    submitting = false;
                    needHideProgress();
                    if (node != null && node.size() > 0) {
                        String code = node.get("CODE").asText();
                        if (TextUtils.equals("1", code)) {
                            AuthPreferences.setPhoneNumber(strippedPhone);
                            String needSMS = node.get("SMS").asText();
                            args.putString("NeedSendSMS", needSMS);
                            showView(3, true, args, false);
                        } else if (TextUtils.equals("0", code)) {
                            AuthPreferences.setPhoneNumber(strippedPhone);
                            showView(2, true, args, false);
                        } else {
                            showMessage(getString(R.string.app_name), "手机号码检测异常");
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    submitting = false;
                    needHideProgress();
                    // Network and server errors arrive here, including the RxException thrown for
                    // a failure message in checkPhoneNumber.
                    showMessage(getString(R.string.app_name), throwable.getMessage());
                }
            });
        }

        @Override
        public void onBackPressed() {
        }

        @Override
        public void onShow() {
            super.onShow();
            if (phoneEdit != null) {
                phoneEdit.requestFocus();
                phoneEdit.setSelection(phoneEdit.length());
            }
        }

        @Override
        public void restoreStateParams(Bundle bundle) {
            // Restores the typed number and then the saved params. setParams then overwrites the
            // field with params' PhoneNumber or the stored phone.
            String phone = bundle.getString("phoneview_phone");
            if (phone != null) {
                phoneEdit.setText(phone);
            }
            params = bundle.getBundle("phoneview_params");
            if (params != null) {
                setParams(params);
            }
        }

        @Override
        public void saveStateParams(Bundle bundle) {
            // Saves the typed number and the params bundle under phoneview_ keys, skipping empty
            // text and null params.
            String phone = phoneEdit.getText().toString();
            if (phone != null && phone.length() != 0) {
                bundle.putString("phoneview_phone", phone);
            }
            if (params != null) {
                bundle.putBundle("phoneview_params", params);
            }
        }

        @Override
        public void setParams(Bundle params) {
            // A null argument is ignored, so the step keeps its previous params; the SMS step's
            // change-phone link relies on this.
            if (params == null) {
                return;
            }
            this.params = params;
            // The phone comes from params' PhoneNumber when present, else from the stored phone.
            String phoneNumber = params.containsKey("PhoneNumber") ? params.getString("PhoneNumber") : AuthPreferences.getPhoneNumber();
            if (params.containsKey("OrganizationCode")) {
                String code = params.getString("OrganizationCode", "");
                // For example, organization code ABC appears in parentheses in the link text.
                // Without a code the link is made INVISIBLE, which keeps its space in the layout.
                switchOrgView.setText(String.format("想要切换企业号(%s) ?", code));
                switchOrgView.setVisibility(View.VISIBLE);
            } else {
                switchOrgView.setText("想要切换企业号?");
                switchOrgView.setVisibility(View.INVISIBLE);
            }
            phoneEdit.setText(phoneNumber);
        }
    }

    /**
     * Step 3: the user types the one-time password received by SMS, and doLogin sends it as the
     * password. A link at the bottom returns to the phone step.
     */
    public class SmsCodeView extends SlideView {

        private final MaterialEditText codeEdit;
        private final TextView tipView;
        private final TextView hintView;
        private final Object timerLock = new Object();
        private String pendingCode = "";
        private Timer timer;
        /**
         * Countdown length in ms; setParams resets it to 60000, and it is saved and restored under
         * the "time" key.
         */
        private volatile int countdownMillis;
        /**
         * True while setParams is preparing the step; Next is ignored while it is set.
         */
        private boolean sending;
        private boolean submitting;
        private Bundle params;
        private String phoneNumber;
        private TextView resendView;

        public SmsCodeView(Context context) {
            super(context);
            countdownMillis = 60000;
            sending = false;
            submitting = false;

            setOrientation(LinearLayout.VERTICAL);
            tipView = new TextView(context);
            tipView.setTextColor(0xff757575);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tipView.setGravity(Gravity.LEFT);
            tipView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            addView(tipView);
            LayoutParams layoutParams = (LayoutParams) tipView.getLayoutParams();
            layoutParams.width = WRAP_CONTENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT;
            tipView.setLayoutParams(layoutParams);

            codeEdit = new MaterialEditText(context);
            codeEdit.setBaseColor(0xff212121);
            codeEdit.setPrimaryColor(ThemeColors.textPrimaryColor);
            codeEdit.setHint("随机密码");
            AndroidUtilities.clearCursorDrawable(codeEdit);
            codeEdit.setHintTextColor(0xff979797);
            codeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
            codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            codeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            codeEdit.setMaxLines(1);
            addView(codeEdit);
            layoutParams = (LayoutParams) codeEdit.getLayoutParams();
            layoutParams.width = FILL_PARENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = AndroidUtilities.dp(20);
            codeEdit.setLayoutParams(layoutParams);
            codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_NEXT) {
                        onNextPressed();
                        return true;
                    }
                    return false;
                }
            });

            hintView = new TextView(context);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            hintView.setTextColor(0xff757575);
            hintView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            hintView.setGravity(Gravity.LEFT);
            addView(hintView);
            layoutParams = (LayoutParams) hintView.getLayoutParams();
            layoutParams.width = WRAP_CONTENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.topMargin = AndroidUtilities.dp(30);
            hintView.setLayoutParams(layoutParams);

            resendView = new TextView(context);
            resendView.setText("没有收到短信,重新发送?");
            resendView.setVisibility(countdownMillis < 1000 ? View.VISIBLE : View.GONE);
            resendView.setGravity(Gravity.LEFT);
            resendView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            resendView.setTextColor(getResources().getColor(R.color.text_primary));
            resendView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            resendView.setPadding(0, AndroidUtilities.dp(2), 0, AndroidUtilities.dp(12));
            addView(resendView);
            layoutParams = (LayoutParams) resendView.getLayoutParams();
            layoutParams.width = WRAP_CONTENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.topMargin = AndroidUtilities.dp(20);
            resendView.setLayoutParams(layoutParams);
            resendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestSmsCode();
                }
            });

            LinearLayout bottomView = new LinearLayout(context);
            bottomView.setGravity(Gravity.BOTTOM);
            addView(bottomView);
            layoutParams = (LayoutParams) bottomView.getLayoutParams();
            layoutParams.width = FILL_PARENT;
            layoutParams.height = FILL_PARENT;
            bottomView.setLayoutParams(layoutParams);

            //返回
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.LEFT);
            textView.setTextColor(getResources().getColor(R.color.text_primary));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            textView.setPadding(0, AndroidUtilities.dp(24), 0, 0);
            bottomView.addView(textView);
            layoutParams = (LayoutParams) textView.getLayoutParams();
            layoutParams.width = WRAP_CONTENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            layoutParams.bottomMargin = AndroidUtilities.dp(10);
            textView.setLayoutParams(layoutParams);
            textView.setText("更换手机号码?");
            // onBackPressed here is SmsCodeView's own, which cancels the timer and sets params to
            // null. showView then passes null, so PhoneView.setParams returns early and the phone
            // step keeps the bundle it already holds.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    showView(1, true, params, true);
                }
            });
        }

        @Override
        public String getHeaderName() {
            return "短信随机密码";
        }

        /**
         * Empty input shows a toast and shakes the field. Otherwise the typed code is sent as the
         * password through doLogin, using the phone from params, and success hands the response
         * bundle to onTokenReceived.
         */
        @Override
        public void onNextPressed() {
            if (sending || submitting) {
                return;
            }
            String phone = codeEdit.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                String error = "请输入随即密码";
                Toast.makeText(AuthBaseActivity.this, error, Toast.LENGTH_SHORT).show();
                shakeCodeField(false);
                return;
            }
            needShowProgress("正在验证用户信息...");
            doLogin(phoneNumber, phone, new AuthCallback() {
                @Override
                public void onSuccess(Bundle bundle) {
                    submitting = false;
                    needHideProgress();
                    onTokenReceived(phoneNumber, bundle);
                }

                @Override
                public void onFailure(String error) {
                    submitting = false;
                    needHideProgress();
                    ToastCell.show(AuthBaseActivity.this, error);
                }
            });
        }

        /**
         * Cleanup when leaving the step: stops any timer, forgets params and clears the sending
         * flag.
         */
        @Override
        public void onBackPressed() {
            cancelTimer();
            params = null;
            sending = false;
        }

        /**
         * Stops the timer when the activity is torn down, so no timer task outlives it.
         */
        @Override
        public void onDestroyActivity() {
            super.onDestroyActivity();
            cancelTimer();
            sending = false;
        }

        @Override
        public void onShow() {
            super.onShow();
            if (codeEdit != null) {
                codeEdit.requestFocus();
                codeEdit.setSelection(codeEdit.length());
            }
        }

        @Override
        public void restoreStateParams(Bundle bundle) {
            params = bundle.getBundle("smsview_params");
            if (params != null) {
                setParams(params);
            }
            String code = bundle.getString("smsview_code");
            if (code != null) {
                codeEdit.setText(code);
            }
            // getInt returns 0 for a missing "time", and 0 keeps the current countdown.
            Integer time = bundle.getInt("time");
            if (time != 0) {
                countdownMillis = time;
            }
        }

        @Override
        public void saveStateParams(Bundle bundle) {
            if (params != null) {
                bundle.putBundle("smsview_params", params);
            }
            if (countdownMillis != 0) {
                bundle.putInt("time", countdownMillis);
            }
        }

        /**
         * Clears the code field, takes the phone from params and resets the countdown to 60000 ms.
         * With a phone present it formats the number and shows the tip with the number in the
         * medium typeface. It then opens the keyboard and stops any timer.
         */
        @Override
        public void setParams(Bundle params) {
            if (params == null) {
                return;
            }
            codeEdit.setText("");
            this.params = params;
            sending = true;
            phoneNumber = params.getString("PhoneNumber");
            countdownMillis = 60000;
            if (!TextUtils.isEmpty(phoneNumber)) {
                PhoneFormat.getInstance().init("86");
                String number = PhoneFormat.getInstance().format(phoneNumber);
                String format = String.format("我们已经发送随机密码到你的手机 %s", number);
                try {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(format);
                    Typeface typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf");
                    TypefaceSpan span = new TypefaceSpan(typeface);
                    // Example: the message text before the number is 15 characters plus a space,
                    // so a number formatted to 13 characters gets span 16..29.
                    int start = format.indexOf(number);
                    stringBuilder.setSpan(span, start, start + number.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    tipView.setText(stringBuilder);
                } catch (Exception e) {
                    FileLog.e("welritor", e);
                    tipView.setText(format);
                }

                AndroidUtilities.showKeyboard(codeEdit);
                codeEdit.requestFocus();
                cancelTimer();
                clearHintText();

                // NeedSendSMS of "1", which comes from the phone check's SMS field, only shows the
                // resend link. Any other value hides the link and requests a code at once.
                if (!TextUtils.equals("1", params.getString("NeedSendSMS"))) {
                    resendView.setVisibility(View.GONE);
                    requestSmsCode();
                    sending = false;
                } else {
                    sending = false;
                    resendView.setVisibility(View.VISIBLE);
                }
            }
        }

        private void clearHintText() {
            hintView.setText("");
        }

        /**
         * Vibrates for 200 ms when a vibrator exists, then shakes the field; clearPass also
         * empties it. Every caller passes false.
         */
        private void shakeCodeField(boolean clearPass) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(200);
            }
            if (clearPass) {
                codeEdit.setText("");
            }
            AndroidUtilities.shakeTextView(codeEdit, 2, 0);
        }

        private void requestSmsCode() {
        }

        /**
         * Cancels and drops the timer under timerLock, and does nothing when no timer is running.
         * Exceptions are only logged.
         */
        private void cancelTimer() {
            try {
                synchronized (timerLock) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            } catch (Exception e) {
                FileLog.e("welritor", e);
            }
        }
    }

    /**
     * Step 2: takes the account password for the phone from params and logs in with doLogin. It
     * also offers a forgotten-password path into the reset step.
     */
    public class PasswordView extends SlideView {

        private final MaterialEditText passwordEdit;
        private final TextView tipView;
        private boolean submitting;
        private Bundle params;
        private String phoneNumber;

        public PasswordView(Context context) {
            super(context);
            submitting = false;
            setOrientation(LinearLayout.VERTICAL);

            tipView = new TextView(context);
            tipView.setTextColor(0xff757575);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tipView.setGravity(Gravity.LEFT);
            tipView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            tipView.setText("请输入用户密码");
            addView(tipView);
            LayoutParams layoutParams = (LayoutParams) tipView.getLayoutParams();
            layoutParams.width = WRAP_CONTENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT;
            tipView.setLayoutParams(layoutParams);

            passwordEdit = new MaterialEditText(context);
            passwordEdit.setBaseColor(0xff212121);
            passwordEdit.setPrimaryColor(ThemeColors.textPrimaryColor);
            passwordEdit.setHint("用户密码");
            passwordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
            passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            passwordEdit.setMaxLines(1);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordEdit.setTypeface(Typeface.DEFAULT);
            addView(passwordEdit);
            layoutParams = (LayoutParams) passwordEdit.getLayoutParams();
            layoutParams.width = FILL_PARENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = AndroidUtilities.dp(20);
            passwordEdit.setLayoutParams(layoutParams);
            passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_NEXT) {
                        onNextPressed();
                        return true;
                    }
                    return false;
                }
            });
            AndroidUtilities.clearCursorDrawable(passwordEdit);

            TextView textView = new TextView(context);
            textView.setGravity(Gravity.LEFT | Gravity.TOP);
            textView.setTextColor(getResources().getColor(R.color.text_primary));
            textView.setText("忘记密码?");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            textView.setPadding(0, AndroidUtilities.dp(14), 0, 0);
            addView(textView, LayoutHelper.createLinear(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 0, 20, 0, 10));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AuthBaseActivity.this);
                    builder.setMessage("我们将向注册的手机号码发送一条包含验证码的短信");
                    builder.setTitle("忘记密码");
                    // On confirm, sets NeedSendSMS to "1" on the shared params and opens the reset
                    // step, whose setParams requests a code. params must already be set for this
                    // to work.
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle args = params;
                            args.putString("NeedSendSMS", "1");
                            showView(4, true, args, false);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    showDialog(builder.create());
                }
            });
            textView = new TextView(context);
            textView.setTextColor(0xff757575);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setGravity(Gravity.LEFT);
            textView.setLineSpacing(AndroidUtilities.dp(4), 1.0f);
            textView.setText("第一次激活后忘记密码了？\n查看手机短信收件箱有没有含有随机密码的短信");
            addView(textView, LayoutHelper.createLinear(WRAP_CONTENT, WRAP_CONTENT, Gravity.LEFT));
        }

        @Override
        public String getHeaderName() {
            return "密码";
        }

        /**
         * Empty input only shakes the field. Otherwise it logs in with the phone from params, and
         * success goes to onTokenReceived.
         */
        @Override
        public void onNextPressed() {
            if (submitting) {
                return;
            }
            String code = passwordEdit.getText().toString();
            if (code.length() == 0) {
                shakePasswordField(false);
            } else {
                submitting = true;
                needShowProgress("正在验证用户信息...");
                doLogin(phoneNumber, code, new AuthCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        submitting = false;
                        needHideProgress();
                        onTokenReceived(phoneNumber, bundle);
                    }

                    @Override
                    public void onFailure(String error) {
                        submitting = false;
                        needHideProgress();
                        ToastCell.show(AuthBaseActivity.this, error);
                    }
                });
            }
        }

        /**
         * Passes params to the phone step before clearing it. Reversing the two lines would hand
         * PhoneView null, which it ignores.
         */
        @Override
        public void onBackPressed() {
            showView(1, true, params, true);
            params = null;
        }

        @Override
        public void onShow() {
            super.onShow();
            if (passwordEdit != null) {
                passwordEdit.requestFocus();
                passwordEdit.setSelection(passwordEdit.length());
            }
        }

        @Override
        public void restoreStateParams(Bundle bundle) {
            params = bundle.getBundle("passview_params");
            if (params != null) {
                setParams(params);
            }
            String pass = bundle.getString("passview_code");
            if (pass != null) {
                passwordEdit.setText(pass);
            }
        }

        @Override
        public void saveStateParams(Bundle bundle) {
            if (params != null) {
                bundle.putBundle("passview_params", params);
            }
        }

        /**
         * Resets the field, re-enables it, focuses it with the keyboard and takes the phone number
         * from params. Null leaves everything unchanged, which the reset step relies on when it
         * returns here with null.
         */
        @Override
        public void setParams(Bundle params) {
            if (params == null) {
                return;
            }
            passwordEdit.setHint("密码");
            passwordEdit.setEnabled(true);
            passwordEdit.requestFocus();
            AndroidUtilities.showKeyboard(passwordEdit);
            passwordEdit.setText("");
            this.params = params;
            phoneNumber = params.getString("PhoneNumber");
        }

        /**
         * Shows the back arrow, whose action-bar id -1 reaches the activity's onBackPressed and
         * from there this step's back handler.
         */
        @Override
        public boolean needBackButton() {
            return true;
        }

        private void shakePasswordField(boolean clearPass) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(200);
            }
            if (clearPass) {
                passwordEdit.setText("");
            }
            AndroidUtilities.shakeTextView(passwordEdit, 2, 0);
        }
    }

    /**
     * Step 5: a spinner that, when shown, registers for push with the company code and syncs the
     * device authorization, then hands the outcome to openNextStep. It has no title, no Next and
     * no back button, and setParams ignores its argument.
     */
    public class SyncView extends SlideView {
        public SyncView(Context context) {
            super(context);

            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER);

            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            addView(progressBar, LayoutHelper.createLinear(48, 48));

            TextView tipView = new TextView(context);
            tipView.setText("正在同步服务器配置...");
            tipView.setTextColor(0xff757575);
            tipView.setGravity(Gravity.CENTER);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            addView(tipView, LayoutHelper.createLinear(WRAP_CONTENT, WRAP_CONTENT, 16, 16, 16, 16));
        }

        @Override
        public String getHeaderName() {
            return "";
        }

        @Override
        public void onShow() {
            super.onShow();
            // The in-progress flag from AuthPreferences prevents a second sync when the step is
            // shown again while one is running.
            if (!AuthPreferences.isSyncingAuthTimestamp()) {
                String organizationCode = AuthPreferences.getCompanyCode();
                PushService.register(AuthBaseActivity.this, organizationCode);
                AuthPreferences.syncDeviceAuth(AuthBaseActivity.this, getServerUrl(), new AuthPreferences.SyncCallback() {
                    @Override
                    public void onResult(boolean authSynced, String errorMessage) {
                        // An error message is shown, but the flow still moves on through
                        // openNextStep.
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ToastCell.show(AuthBaseActivity.this, errorMessage);
                        }
                        openNextStep(authSynced);
                    }
                });
            }
        }

        @Override
        public void setParams(Bundle params) {

        }

        @Override
        public boolean needNextButton() {
            return false;
        }

        @Override
        public boolean needBackButton() {
            return false;
        }

        @Override
        public void onNextPressed() {
        }

        @Override
        public void onBackPressed() {

        }

        /**
         * Ends an unfinished sync when the activity goes away, so the in-progress flag is not left
         * set for the next launch.
         */
        @Override
        public void onDestroyActivity() {
            if (AuthPreferences.isSyncingAuthTimestamp()) {
                AuthPreferences.finishAuthSync();
            }
        }
    }

    /**
     * Step 4: requests an SMS reset code when opened and runs a resend countdown. It submits the
     * new password with the code through changePasswordByCode, and success returns to the password
     * step.
     */
    public class ResetPasswordView extends SlideView {

        private final MaterialEditText newPasswordEdit;
        private final MaterialEditText codeEdit;
        private final TextView tipView;
        private final TextView resendView;
        private final TextView countdownView;
        private final Object timerLock = new Object();
        private String pendingCode = "";
        private Timer timer;
        /**
         * Remaining countdown in ms. The timer thread writes it and the main thread reads it,
         * hence volatile.
         */
        private volatile int countdownMillis;
        /**
         * Wall-clock time of the last tick in ms; each decrement of countdownMillis is measured
         * from it.
         */
        private double lastTickTime;
        /**
         * True while a code request is pending or the step is being prepared; Next is ignored
         * meanwhile.
         */
        private boolean sending;
        private boolean submitting;
        private Bundle params;
        private String phoneNumber;

        public ResetPasswordView(Context context) {
            super(context);
            countdownMillis = 60000;
            sending = false;
            submitting = false;

            setOrientation(LinearLayout.VERTICAL);

            tipView = new TextView(context);
            tipView.setTextColor(0xff757575);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tipView.setGravity(Gravity.LEFT);
            tipView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            addView(tipView);
            LayoutParams layoutParams = (LayoutParams) tipView.getLayoutParams();
            layoutParams.width = WRAP_CONTENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT;
            tipView.setLayoutParams(layoutParams);

            newPasswordEdit = new MaterialEditText(context);
            newPasswordEdit.setBaseColor(0xff212121);
            newPasswordEdit.setPrimaryColor(ThemeColors.textPrimaryColor);
            newPasswordEdit.setHint("新密码(最少6位字符)");
            newPasswordEdit.setHintTextColor(0xff979797);
            newPasswordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
            newPasswordEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            newPasswordEdit.setMaxLines(1);
            addView(newPasswordEdit);
            layoutParams = (LayoutParams) newPasswordEdit.getLayoutParams();
            layoutParams.width = FILL_PARENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = AndroidUtilities.dp(20);
            newPasswordEdit.setLayoutParams(layoutParams);

            codeEdit = new MaterialEditText(context);
            codeEdit.setBaseColor(0xff212121);
            codeEdit.setPrimaryColor(ThemeColors.textPrimaryColor);
            codeEdit.setHint("验证码");
            codeEdit.setHintTextColor(0xff979797);
            codeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
            codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            codeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            codeEdit.setMaxLines(1);
            addView(codeEdit);
            layoutParams = (LayoutParams) codeEdit.getLayoutParams();
            layoutParams.width = FILL_PARENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = AndroidUtilities.dp(10);
            codeEdit.setLayoutParams(layoutParams);

            countdownView = new TextView(context);
            countdownView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            countdownView.setTextColor(0xff757575);
            countdownView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            countdownView.setGravity(Gravity.LEFT);
            addView(countdownView);
            layoutParams = (LayoutParams) countdownView.getLayoutParams();
            layoutParams.width = WRAP_CONTENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.topMargin = AndroidUtilities.dp(30);
            countdownView.setLayoutParams(layoutParams);

            resendView = new TextView(context);
            resendView.setText("没有收到短信,重新发送?");
            resendView.setVisibility(countdownMillis < 1000 ? View.VISIBLE : View.GONE);
            resendView.setGravity(Gravity.LEFT);
            resendView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            resendView.setTextColor(getResources().getColor(R.color.text_primary));
            resendView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            resendView.setPadding(0, AndroidUtilities.dp(2), 0, AndroidUtilities.dp(12));
            addView(resendView);
            layoutParams = (LayoutParams) resendView.getLayoutParams();
            layoutParams.width = WRAP_CONTENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.topMargin = AndroidUtilities.dp(20);
            resendView.setLayoutParams(layoutParams);
            resendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestSmsCode();
                }
            });

            LinearLayout bottomView = new LinearLayout(context);
            bottomView.setGravity(Gravity.BOTTOM);
            addView(bottomView);
            layoutParams = (LayoutParams) bottomView.getLayoutParams();
            layoutParams.width = FILL_PARENT;
            layoutParams.height = FILL_PARENT;
            bottomView.setLayoutParams(layoutParams);

            //返回
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.LEFT);
            textView.setTextColor(getResources().getColor(R.color.text_primary));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            textView.setPadding(0, AndroidUtilities.dp(24), 0, 0);
            bottomView.addView(textView, LayoutHelper.createLinear(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 0, 0, 0, 20));
            textView.setLayoutParams(layoutParams);
            textView.setText("更改手机号码?");
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        @Override
        public String getHeaderName() {
            return "重置密码";
        }

        @Override
        public boolean needBackButton() {
            return true;
        }

        /**
         * Checks in order that the new password is present, the code is present, and the password
         * is at least 6 characters. For example, "abc12" passes the first two checks and is
         * rejected at the third. Each failure shows a toast and shakes the relevant field.
         */
        @Override
        public void onNextPressed() {
            if (sending || submitting) {
                return;
            }
            String password = newPasswordEdit.getText().toString();
            if (TextUtils.isEmpty(password)) {
                String error = "请输入新密码";
                Toast.makeText(AuthBaseActivity.this, error, Toast.LENGTH_SHORT).show();
                shakeNewPasswordField(false);
                return;
            }
            String phone = codeEdit.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                String error = "请输入验证码";
                Toast.makeText(AuthBaseActivity.this, error, Toast.LENGTH_SHORT).show();
                shakeCodeField(false);
                return;
            }

            if (password.length() < 6) {
                String error = "新密码最少6位";
                Toast.makeText(AuthBaseActivity.this, error, Toast.LENGTH_SHORT).show();
                shakeNewPasswordField(false);
                return;
            }
            needShowProgress("正在重置密码...");
            changePasswordByCode(AuthBaseActivity.this, getServerUrl(), phoneNumber, phone, password, new Action1<String>() {
                @Override
                public void call(String message) {
                    submitting = false;
                    needHideProgress();
                    // An empty reply means the change went through. The timer stops and params is
                    // cleared before showView, so null reaches PasswordView.setParams, which keeps
                    // its earlier phone number.
                    if (TextUtils.isEmpty(message)) {
                        cancelTimer();
                        params = null;
                        sending = false;
                        showView(2, true, params, false);
                    } else {
                        ToastCell.show(AuthBaseActivity.this, message);
                    }
                }
            });
        }

        /**
         * Cleans up, then slides back to the phone step. params is already null at that point, so
         * PhoneView keeps its own bundle.
         */
        @Override
        public void onBackPressed() {
            cancelTimer();
            params = null;
            sending = false;
            showView(1, true, params, true);
        }

        @Override
        public void onDestroyActivity() {
            super.onDestroyActivity();
            cancelTimer();
            sending = false;
        }

        @Override
        public void onShow() {
            super.onShow();
            if (codeEdit != null) {
                codeEdit.requestFocus();
                codeEdit.setSelection(codeEdit.length());
            }
        }

        @Override
        public void restoreStateParams(Bundle bundle) {
            params = bundle.getBundle("smsview_params");
            if (params != null) {
                setParams(params);
            }
            String code = bundle.getString("smsview_code");
            if (code != null) {
                codeEdit.setText(code);
            }
            // getInt returns 0 for a missing "time", and 0 keeps the current countdown.
            Integer time = bundle.getInt("time");
            if (time != 0) {
                countdownMillis = time;
            }
        }

        @Override
        public void saveStateParams(Bundle bundle) {
            // Saves the typed code, params and remaining countdown under the same keys the SMS
            // step uses.
            String code = codeEdit.getText().toString();
            if (code != null && code.length() != 0) {
                bundle.putString("smsview_code", code);
            }
            if (params != null) {
                bundle.putBundle("smsview_params", params);
            }
            if (countdownMillis != 0) {
                bundle.putInt("time", countdownMillis);
            }
        }

        /**
         * Same setup as the SMS step, except that it always requests a code when a phone is
         * present, and it clears the countdown text instead of a hint.
         */
        @Override
        public void setParams(Bundle params) {
            if (params == null) {
                return;
            }
            codeEdit.setText("");
            this.params = params;
            sending = true;
            phoneNumber = params.getString("PhoneNumber");
            countdownMillis = 60000;
            if (!TextUtils.isEmpty(phoneNumber)) {
                PhoneFormat.getInstance().init("86");
                String number = PhoneFormat.getInstance().format(phoneNumber);
                String format = String.format("我们已经发送验证码到你的手机 %s", number);
                try {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(format);
                    Typeface typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf");
                    TypefaceSpan span = new TypefaceSpan(typeface);
                    // Example: the message text before the number is 14 characters plus a space,
                    // so a number formatted to 13 characters gets span 15..28.
                    int start = format.indexOf(number);
                    stringBuilder.setSpan(span, start, start + number.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    tipView.setText(stringBuilder);
                } catch (Exception e) {
                    FileLog.e("welritor", e);
                    tipView.setText(format);
                }

                AndroidUtilities.showKeyboard(codeEdit);
                codeEdit.requestFocus();
                cancelTimer();
                clearCountdownText();
                resendView.setVisibility(View.GONE);
                requestSmsCode();
            }
        }

        private void clearCountdownText() {
            countdownView.setText("");
        }

        private void shakeCodeField(boolean clearPass) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(200);
            }
            if (clearPass) {
                codeEdit.setText("");
            }
            AndroidUtilities.shakeTextView(codeEdit, 2, 0);
        }

        /**
         * Marks sending, shows progress and calls forgetPassword. A null or empty reply starts a
         * fresh one-minute countdown and hides resend. Any message is shown in a toast, and the
         * resend link appears so the user can retry.
         */
        private void requestSmsCode() {
            sending = true;
            needShowProgress("正在请求发送验证码...");
            forgetPassword(AuthBaseActivity.this, getServerUrl(), phoneNumber, new Action1<String>() {
                @Override
                public void call(String message) {
                    sending = false;
                    needHideProgress();
                    if (TextUtils.isEmpty(message)) {
                        cancelTimer();
                        // showCountdown must run before startTimer, because it resets
                        // countdownMillis and lastTickTime; the first tick then subtracts only the
                        // few ms since.
                        showCountdown(1, 0);
                        startTimer();
                        resendView.setVisibility(View.GONE);
                    } else {
                        ToastCell.show(AuthBaseActivity.this, String.format("请求发送验证码发生未知问题,请稍候再试\n[%s]", message));
                        clearCountdownText();
                        cancelTimer();
                        resendView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        /**
         * Resets the countdown to 60000 ms and the tick base to now, and shows the given time. (1,
         * 0) reads 1:00, matching 60000 ms.
         */
        private void showCountdown(int minutes, int seconds) {
            countdownMillis = 60000;
            lastTickTime = System.currentTimeMillis();
            countdownView.setText(String.format("在 %1$d:%2$02d 之后可以重新发送", minutes, seconds));
        }

        private void shakeNewPasswordField(boolean clearPass) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(200);
            }
            if (clearPass) {
                newPasswordEdit.setText("");
            }
            AndroidUtilities.shakeTextView(newPasswordEdit, 2, 0);
        }

        /**
         * Starts a Timer only if none is running; it ticks at once and then every 1000 ms. Each
         * tick subtracts the real elapsed time, so late ticks still count the time that passed,
         * and posts the display update to the UI thread. Example: 60000 minus a 1003 ms gap leaves
         * 58997, shown as 0:58 by integer division.
         */
        private void startTimer() {
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        double currentTime = System.currentTimeMillis();
                        double diff = currentTime - lastTickTime;
                        // The compound assignment narrows the double result back to int, dropping
                        // any fraction of a ms.
                        countdownMillis -= diff;
                        lastTickTime = currentTime;
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (countdownMillis > 0) {
                                    // Example: 61500 ms gives 61500/1000/60 = 1 minute and 61 - 60
                                    // = 1 second, shown as 1:01.
                                    int minutes = countdownMillis / 1000 / 60;
                                    int seconds = countdownMillis / 1000 - minutes * 60;
                                    countdownView.setText(String.format("在 %1$d:%2$02d 之后可以重新发送", minutes, seconds));
                                    resendView.setVisibility(View.GONE);
                                } else {
                                    // At zero or below, the countdown text is cleared, resend is
                                    // offered and the timer is cancelled from the UI thread.
                                    countdownView.setText("");
                                    resendView.setVisibility(View.VISIBLE);
                                    cancelTimer();
                                }
                            }
                        });
                    }
                }, 0, 1000);
            }
        }

        private void cancelTimer() {
            try {
                synchronized (timerLock) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            } catch (Exception e) {
                FileLog.e("welritor", e);
            }
        }
    }

    /**
     * Step 0: takes the organization code, shows a link to the platform's web site, and verifies
     * the code with CheckOrgGuid before onOrgCodeVerified moves on.
     */
    public class OrganizationView extends SlideView {

        private final MaterialEditText orgEdit;
        private boolean submitting = false;

        public OrganizationView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            LinearLayout view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            addView(view, LayoutHelper.createLinear(MATCH_PARENT, WRAP_CONTENT, 0, 20, 0, 0));


            orgEdit = new MaterialEditText(context);
            orgEdit.setBaseColor(0xff212121);
            orgEdit.setPrimaryColor(ThemeColors.textPrimaryColor);
            orgEdit.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
            orgEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            AndroidUtilities.clearCursorDrawable(orgEdit);
            orgEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            orgEdit.setMaxLines(1);
            orgEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            orgEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
            view.addView(orgEdit, LayoutHelper.createLinear(MATCH_PARENT, WRAP_CONTENT));
            orgEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_NEXT) {
                        onNextPressed();
                        return true;
                    }
                    return false;
                }
            });
            TextView textView = new TextView(context);
            // The movement method makes the URLColorSpan below respond to taps.
            textView.setMovementMethod(URLLinkMovementMethod.getInstance());

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append("输入贵公司在 ");
            SpannableString spannableString = new SpannableString("示例云网站");
            int spannableStringLength = spannableString.length();
            // Both spans cover the whole site name, making it a bold, colored link.
            spannableString.setSpan(new URLColorSpan("http://www.platform.example", ThemeColors.textPrimaryColor), 0, spannableStringLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableStringLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(spannableString);
            stringBuilder.append(" 注册的企业号");
            textView.setText(stringBuilder);
            textView.setTextColor(0xff757575);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setGravity(Gravity.LEFT);
            textView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            view.addView(textView, LayoutHelper.createLinear(WRAP_CONTENT, WRAP_CONTENT, Gravity.LEFT, 0, 28, 0, 10));

            // The check-mark hint is added only when this step shows that button.
            if (needNextButton()) {
                addHintView(context, view);
            }
        }
        @Override
        public String getHeaderName() {
            return "公司企业号";
        }


        @Override
        public void onNextPressed() {
            // Blocks repeat Next presses while the organization check is in flight; both result
            // callbacks clear it.
            if (submitting) {
                return;
            }
            String code = orgEdit.getText().toString();
            if (TextUtils.isEmpty(code)) {
                showMessage(getString(R.string.app_name), "请输入公司企业号");
                return;
            }
            // This bundle starts the params chain; the OrganizationCode set here travels to the
            // phone step and onward.
            final Bundle params = new Bundle();
            params.putString("OrganizationCode", code);
            submitting = true;
            needShowProgress("正在验证企业号...");
            // buildOrgParams lets subclasses change what the check sends; by default it sends
            // ORGGUID only.
            Map<String, String> args = buildOrgParams(code);
            checkOrgGuid(AuthBaseActivity.this, getServerUrl(), args, params, new Action1<String>() {
                @Override
                public void call(String result) {
                    submitting = false;
                    needHideProgress();
                    onOrgCodeVerified(result, params);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    submitting = false;
                    needHideProgress();
                    showMessage(getString(R.string.app_name), throwable.getMessage());
                }
            });
        }

        @Override
        public void onShow() {
            super.onShow();
            if (orgEdit != null) {
                // Opens the keyboard and puts the cursor after any existing text each time the
                // step is shown.
                AndroidUtilities.showKeyboard(orgEdit);
                orgEdit.requestFocus();
                orgEdit.setSelection(orgEdit.length());
            }
        }

        @Override
        public void restoreStateParams(Bundle bundle) {
            // Restores a typed code saved under organization_code; nothing changes when none was
            // saved.
            String code = bundle.getString("organization_code");
            if (code != null) {
                orgEdit.setText(code);
            }
        }

        @Override
        public void saveStateParams(Bundle bundle) {
            // Saves the typed code only when it is non-empty.
            String code = orgEdit.getText().toString();
            if (code != null && code.length() != 0) {
                bundle.putString("organization_code", code);
            }
        }
    }
}
