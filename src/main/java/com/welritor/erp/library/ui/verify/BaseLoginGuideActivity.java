/*
 * Runs a five-page login wizard inside one activity. A header with a logo, title and version line
 * sits above a scroll view whose single frame stacks five SlideView pages, and only one page is
 * visible at a time. showPage swaps pages, optionally sliding them sideways, and hands the
 * incoming page a Bundle of arguments through setParams before onShow. The first page tries the
 * stored account, then checks device authorization and the application server address, and jumps
 * to the page where that chain stops. The later pages cover server account login, device
 * authorization, server selection and the final username, password and database login.
 */
package com.welritor.erp.library.ui.verify;

import android.accounts.Account;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;
import com.welritor.android.network.BaseClient;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.parser.JsonParser;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.ui.Components.BotLinkMovementMethod;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.SlideView;
import com.welritor.android.ui.Components.URLSpanBotCommand;
import com.welritor.erp.library.R;
import com.welritor.erp.library.account.AccountUtils;
import com.welritor.erp.library.account.DeviceIdProvider;
import com.welritor.erp.library.account.FacadeLoader;
import com.welritor.erp.library.account.FacadeLogin;
import com.welritor.erp.library.account.LoginCallback;
import com.welritor.erp.library.account.LoginHelper;
import com.welritor.erp.library.account.RememberMe;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.j.ServerLogLauncher;
import com.welritor.erp.library.storage.CredentialStore;
import com.welritor.erp.library.ui.preference.AppDataBaseListFragment;
import com.welritor.erp.library.ui.preference.AppFacadeListFragment;
import com.welritor.erp.library.ui.preference.PreferenceSingChoiceListDialogFragment;
import com.welritor.erp.library.ui.preference.ServerAuthorizeDialog;
import com.welritor.erp.library.utils.AppVersionHelper;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.PackageNameHelper;
import com.welritor.erp.library.utils.ShakeAnimation;
import com.welritor.material.views.ProgressBarCircularIndeterminate;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The pages are inner, non-static classes, so they call showPage, finish, getString and the
 * abstract hooks of this activity directly. A subclass supplies the logo, the title, the
 * server-settings screen and the work done after login.
 */
public abstract class BaseLoginGuideActivity extends Activity {
    /**
     * Only touched in onDestroy, where it is dismissed, any exception is logged, and the field is
     * set back to null.
     */
    private ProgressDialog progressDialog;
    /**
     * Index into slideViews of the page on screen. showPage reads it to find the outgoing page
     * before overwriting it. saveState uses it as the highest page index whose state is written.
     */
    private int currentPage = 0;
    /**
     * Indexed by the PAGE_* constants and sized PAGE_COUNT. onCreate fills every slot once, and
     * onBackPressed and onDestroy still null-check each entry before tearing it down.
     */
    private SlideView[] slideViews;

    /**
     * Called when the server setting view on the final login page is clicked.
     */
    protected abstract void openServerSetting();

    /**
     * Shown centered at the top of the header, above the title.
     */
    protected abstract Drawable getLogoDrawable();

    /**
     * Shown as the single-line header title, 20dp and dark grey, under the logo.
     */
    protected abstract CharSequence getTitleText();

    /**
     * Joins the version name and code, for example name 1.2.0 and code 12 give a label ending in
     * 1.2.0(12). If the package lookup throws NameNotFoundException, the stack trace is printed
     * and the empty string is returned, so the version line stays blank.
     */
    protected CharSequence getVersionText() {
        String version = "";
        try {
            String name = AppVersionHelper.getVersionName(this);
            int code = AppVersionHelper.getVersionCode(this);
            version = String.format("版本号 %s(%d)", name, code);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Called by LoginPanel after a successful final login, right before the activity finishes.
     */
    protected abstract void onLoginFinished();

    /**
     * Empty by default. It runs only when the user backs out of the wizard, just before finish.
     */
    public void onGuideFinish() {

    }

    @Override
    public void onBackPressed() {
        for (SlideView slideView : slideViews) {
            if (slideView != null) {
                slideView.onDestroyActivity();
            }
        }
        onGuideFinish();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any page is built, so it runs ahead of the automatic login that the first
        // page starts when onCreate shows it.
        FacadeLogin.updateFacadeUrl();
        // The root stacks the header above the scrolling page area, top to bottom.
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Horizontal padding is 16dp, with 48dp above the logo and 32dp below the version line.
        headerLayout.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(48), AndroidUtilities.dp(16), AndroidUtilities.dp(32));
        rootLayout.addView(headerLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        //icon
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        headerLayout.addView(imageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        imageView.setImageDrawable(getLogoDrawable());
        //header title
        TextView headerTitle = new TextView(this);
        // ARGB value: fully opaque dark grey.
        headerTitle.setTextColor(0xff212121);
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        headerTitle.setGravity(Gravity.CENTER);
        headerTitle.setSingleLine(true);
        headerLayout.addView(headerTitle, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        headerTitle.setText(getTitleText());
        //version
        TextView versionTitle = new TextView(this);
        // ARGB value: black at alpha 0x8a, which is about 54 percent opacity, so it reads as
        // secondary text under the title.
        versionTitle.setTextColor(0x8a000000);
        versionTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        versionTitle.setGravity(Gravity.CENTER);
        versionTitle.setSingleLine(true);
        headerLayout.addView(versionTitle, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        versionTitle.setText(getVersionText());

        //body container
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.WHITE);
        // Fill the viewport so the page area stretches to the screen height even when a page's
        // content is shorter.
        scrollView.setFillViewport(true);
        rootLayout.addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        //page container ，用于翻页动画
        FrameLayout frameLayout1 = new FrameLayout(this);
        scrollView.addView(frameLayout1);
        // ScrollView.addView has already given the frame layout params. They are cast to
        // FrameLayout.LayoutParams and changed in place.
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) frameLayout1.getLayoutParams();
        layoutParams1.width = LayoutHelper.MATCH_PARENT;
        layoutParams1.height = LayoutHelper.WRAP_CONTENT;
        layoutParams1.gravity = Gravity.TOP | Gravity.LEFT;
        frameLayout1.setLayoutParams(layoutParams1);

        //List of Pages
        slideViews = new SlideView[PAGE_COUNT];
        slideViews[PAGE_INTRO] = new LoadingView(this);
        slideViews[PAGE_LOGIN] = new ServerLoginView(this);
        slideViews[PAGE_DEVICE_AUTH] = new DeviceAuthView(this);
        slideViews[PAGE_FACADE_SETTING] = new FacadeSelectView(this);
        slideViews[PAGE_PASSWORD] = new LoginPanel(this);

        // Only page 0 starts visible and wraps its content, while the others fill the parent. Side
        // margins are 16dp on tablets and 8dp otherwise, and every page gets a 30dp top margin.
        for (int a = 0; a < slideViews.length; a++) {
            slideViews[a].setVisibility(a == 0 ? View.VISIBLE : View.GONE);
            frameLayout1.addView(slideViews[a]);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) slideViews[a].getLayoutParams();
            layoutParams.width = LayoutHelper.MATCH_PARENT;
            layoutParams.height = a == 0 ? LayoutHelper.WRAP_CONTENT : LayoutHelper.MATCH_PARENT;
            layoutParams.leftMargin = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 16 : 8);
            layoutParams.rightMargin = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 16 : 8);
            layoutParams.topMargin = AndroidUtilities.dp(30);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            slideViews[a].setLayoutParams(layoutParams);
        }
        // The second loop calls onShow on page 0, the loading page, which starts the automatic
        // login as soon as the activity is created.
        currentPage = 0;

        for (int a = 0; a < slideViews.length; a++) {
            if (currentPage == a) {
                slideViews[a].setVisibility(View.VISIBLE);
                slideViews[a].onShow();
            }
            else {
                slideViews[a].setVisibility(View.GONE);
            }
        }

        setContentView(rootLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (SlideView slideView : slideViews) {
            if (slideView != null) {
                slideView.onDestroyActivity();
            }
        }
        if (this.progressDialog != null) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
                FileLog.e("erp", e);
            }
            this.progressDialog = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    /**
     * Switches to the page at index page, which must be one of the PAGE_* constants. The incoming
     * page receives args through setParams before onShow, so every page reads its arguments inside
     * onShow. A null args leaves whatever the page held before. With back false the new page
     * enters from the right and the old one leaves to the left; back true mirrors this.
     */
    public void showPage(int page, boolean animated, Bundle args, boolean back) {
        // API levels above 13 use setX and view property animators. Older levels only swap
        // visibility and never animate.
        if (Build.VERSION.SDK_INT > 13) {
            final SlideView outView = slideViews[currentPage];
            final SlideView inView = slideViews[page];
            // currentPage moves before the animation starts. A second showPage during the 300 ms
            // slide therefore treats this incoming page as the outgoing one.
            currentPage = page;
            inView.setParams(args);
            if (animated) {
                // onShow runs while the incoming page is still off screen, so any request it
                // starts overlaps the slide.
                inView.onShow();
                // Puts the incoming page one display width to the side, for example x = 1080 on a
                // 1080-pixel-wide display when moving forward. It then animates translationX to 0,
                // back to its layout position.
                inView.setX(back ? -AndroidUtilities.displaySize.x : AndroidUtilities.displaySize.x);
                outView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once it has slid out, the old page is hidden and its x is reset to 0 for
                        // the next time it is shown.
                        outView.setVisibility(View.GONE);
                        outView.setX(0);
                    }
                }).setDuration(300).translationX(back ? AndroidUtilities.displaySize.x : -AndroidUtilities.displaySize.x).start();
                inView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Made visible only when its own slide begins.
                        inView.setVisibility(View.VISIBLE);
                    }
                }).setDuration(300).translationX(0).start();
            }
            else {
                // Without animation the swap is immediate, and onShow runs after the new page is
                // visible.
                outView.setVisibility(View.GONE);
                inView.setVisibility(View.VISIBLE);
                inView.onShow();
            }
        }
        else {
            // The pre-14 path ignores animated and back and always swaps instantly.
            slideViews[currentPage].setVisibility(View.GONE);
            currentPage = page;
            slideViews[page].setParams(args);
            slideViews[page].setVisibility(View.VISIBLE);
            slideViews[page].onShow();
        }
    }

    /**
     * Writes currentPage into a new Bundle and asks each page from index 0 up to currentPage to
     * add its own state. An exception from any page is logged rather than thrown.
     */
    public void saveState(Bundle bundle) {
        try {
            Bundle bundle1 = new Bundle();
            bundle1.putInt("currentViewNum", currentPage);
            // Only pages up to the current index are asked. For example, with currentPage 2 the
            // loading, server login and device authorization pages take part.
            for (int a = 0; a <= currentPage; a++) {
                SlideView slideView = slideViews[a];
                if (slideView != null) {
                    slideView.saveStateParams(bundle1);
                }
            }
        } catch (Exception e) {
            FileLog.e("erp", e);
        }
    }

    /**
     * The values are used only as array indices. PAGE_COUNT must stay one more than the highest
     * page index, or the array built in onCreate is too small.
     */
    private static final int PAGE_INTRO = 0;
    private static final int PAGE_LOGIN = 1;
    private static final int PAGE_DEVICE_AUTH = 2;
    private static final int PAGE_FACADE_SETTING = 3;
    private static final int PAGE_PASSWORD = 4;
    private static final int PAGE_COUNT = 5;

    /**
     * Key under which LoginPanel reads and writes the application server entry, its token and the
     * chosen database in SessionManager, and passes to LoginHelper and RememberMe.
     */
    private static final String FACADE_APP = "facade_app";

    /**
     * States used by DeviceAuthView, matching the labels setAuthState shows: -1 not applied for, 0
     * applied but not yet approved, 1 approved. authState starts at -1.
     */
    private static final int FACADE_APP_DEVICE_NONE = -1;
    private static final int FACADE_APP_DEVICE_PRE = 0;
    private static final int FACADE_APP_DEVICE_APPROVED = 1;

    /**
     * First page. It shows only a spinner, and each time it is shown it tries the stored account
     * and then routes to whichever later page is needed.
     */
    public class LoadingView extends SlideView {

        public LoadingView(Context context) {
            super(context);
            setOrientation(VERTICAL);

            FrameLayout frameLayout = new FrameLayout(context);
            addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));


            ProgressBarCircularIndeterminate progressBarCircularIndeterminate = new ProgressBarCircularIndeterminate(context, null);
            frameLayout.addView(progressBarCircularIndeterminate, LayoutHelper.createFrame(48, 48, Gravity.CENTER));

        }

        @Override
        public String getHeaderName() {
            return "";
        }

        @Override
        public void onNextPressed() {

        }

        @Override
        public void onShow() {
            super.onShow();
            // autoLogin runs on every onShow, including the first one triggered from onCreate.
            autoLogin();
        }

        @Override
        public void saveStateParams(Bundle bundle) {

        }

        @Override
        public void restoreStateParams(Bundle bundle) {

        }

        /**
         * Works in order: account login, then checkDeviceAuth, then checkFacadeServer. The first
         * step that does not succeed decides which page opens, and only a full pass reaches the
         * password page.
         */
        private void autoLogin() {
            Context context = getContext();
            Account account = AccountUtils.getAuthAccount(context);
            // Called with an empty array of session names to keep, before any login attempt.
            SessionManager.getInstance().removeSessionsExcept(new String[0]);
            // A missing account or a guest account skips the automatic attempt and opens the
            // server login page without prefill.
            if (account == null || AccountUtils.isGuest(context, account)) {
                //如果未存储账户，导航到登录页面
                showPage(PAGE_LOGIN, false, null, false);
            }
            else {
                //登录
                final String accountName = AccountUtils.getAccountName(context, account);
                // The decrypted password is kept so that, if login fails, it can be handed back as
                // prefill with the user name.
                final String password = AccountUtils.decryptPassword(context, account);
                // The trailing false is the same flag ServerLoginView passes as its test-account
                // choice.
                FacadeLogin.login(accountName, password, new LoginCallback() {
                    @Override
                    public void onSuccess(String message) {
                        //Step 1.check device id auth
                        checkDeviceAuth();
                    }

                    @Override
                    public void onError(String status, String message) {
                        // Both failure callbacks land on the server login page, prefilled through
                        // setParams. Only the toast text differs between onError and onFailure.
                        Toast.makeText(getContext(), "登录验证服务器异常", Toast.LENGTH_SHORT).show();
                        //先登录
                        Bundle args = new Bundle();
                        args.putString("UserName", accountName);
                        args.putString("Password", password);
                        showPage(PAGE_LOGIN, false, args, false);
                    }

                    @Override
                    public void onFailure(String status, String message) {
                        Toast.makeText(getContext(), "用户名或者密码错误", Toast.LENGTH_SHORT).show();
                        //先登录
                        Bundle args = new Bundle();
                        args.putString("UserName", accountName);
                        args.putString("Password", password);
                        showPage(PAGE_LOGIN, false, args, false);
                    }
                }, false);
            }
        }

        /**
         * Sends CheckTerminalAuth with this device id and package name. Only a reply of exactly
         * "1" continues to checkFacadeServer. Any other reply, or an error after its text is
         * toasted, opens the device authorization page; back is true there but has no effect
         * because animated is false.
         */
        private void checkDeviceAuth() {
            Context context = getContext();
            String deviceId = DeviceIdProvider.getDeviceId(context);
            HashMap<String, String> params = new HashMap<>();
            params.put("DEVICEID", deviceId);
            params.put("PACKAGE", PackageNameHelper.getPackageName(context));
            // Expects the reply body to parse as a plain string.
            JsonParser parser = new JsonParser(new TypeToken<String>() {
            });
            com.welritor.android.network.Message msg = FacadeLogin.buildAuthMessage("CheckTerminalAuth", params, parser);
            FacadeClient.requestFacade(context, msg, new BaseClient.Callback() {
                @Override
                public void onResult(com.welritor.android.network.Message request, com.welritor.android.network.Message errorMsg) {
                    if (errorMsg == null) {
                        ResponseProtocol responseProtocol = (ResponseProtocol) request.protocol;
                        // Compared as a CharSequence through TextUtils.equals, so a null response
                        // counts as not authorized instead of throwing.
                        CharSequence response = (CharSequence) responseProtocol.getResponse();
                        if (TextUtils.equals(response, "1")) {
                            //Step 2.check facade server
                            checkFacadeServer();
                            return;
                        }
                    }
                    else {
                        Toast.makeText(getContext(), errorMsg.msg, Toast.LENGTH_SHORT).show();
                    }
                    //导航到设备识别码审核
                    showPage(PAGE_DEVICE_AUTH, false, null, true);
                }
            }, FacadeLogin.createAuthTokenHandler(context));
        }

        /**
         * msg.what 0 opens the password page. Values 1 and 2 toast and open server selection. Any
         * other value changes nothing, leaving the spinner on screen.
         */
        private void checkFacadeServer() {
            // A Handler made with no Looper argument binds to the calling thread's looper, here
            // the main thread, so handleMessage can touch views.
            FacadeLoader.loadFacadeUrl(getContext(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            //导航到账户绑定数据库
                            showPage(PAGE_PASSWORD, false, null, true);
                            break;
                        case 1:
                        case 2:
                            Toast.makeText(getContext(), "加载应用服务地址配置异常", Toast.LENGTH_SHORT).show();
                            //导航到选择应用服务地址
                            showPage(PAGE_FACADE_SETTING, false, null, true);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Second page: account login against the authorization server. A successful login slides to
     * device authorization and passes along whether the demo link was used.
     */
    public class ServerLoginView extends SlideView {
        private EditText usernameInput;
        private EditText passwordInput;
        private Button loginButton;
        private View loginContainer;
        /**
         * Set by each submit from its argument and reset to false when setParams receives a
         * prefill. It goes to FacadeLogin.login and is forwarded in the next page's arguments.
         */
        private boolean isTestAccount = false;

        public ServerLoginView(Context context) {
            super(context);
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_login_auth, this, true);
            loginContainer = view.findViewById(R.id.login_auth_container);
            usernameInput = (EditText) view.findViewById(R.id.server_account_username);
            passwordInput = (EditText) view.findViewById(R.id.server_account_password);
            loginButton = (Button) view.findViewById(R.id.btn_login_auth_ok);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitLogin(false);
                }
            });
            TextView signIn = (TextView) view.findViewById(R.id.server_account_login_help);
            signIn.setLinksClickable(true);
            signIn.setMovementMethod(BotLinkMovementMethod.getInstance());

            // Makes two phrases in the help string clickable when the string contains them. If
            // indexOf finds no phrase, that span is skipped and the text stays plain.
            String text = getString(R.string.server_accoubt_login_help);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

            String aySpan = "示例云-移动应用管理平台";
            int idx = text.indexOf(aySpan);
            if (idx != -1) {
                try {
                    // The first phrase opens a fixed web address in a viewer through ACTION_VIEW.
                    spannableStringBuilder.setSpan(new URLSpanBotCommand("示例云-移动应用管理平台") {
                        @Override
                        public void onClick(View view) {
                            Uri data = Uri.parse("http://www.platform.example");
                            Intent intent = new Intent(Intent.ACTION_VIEW, data);
                            startActivity(intent);
                        }
                    }, idx, idx + aySpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } catch (Exception e) {
                    FileLog.e("erp", e);
                }
            }

            aySpan = "演示模式";
            idx = text.indexOf(aySpan);
            if (idx != -1) {
                try {
                    // The second phrase fills in fixed demo credentials and submits with the test
                    // flag. The later pages then take their test paths: a direct authorization
                    // request and the first server in the list.
                    spannableStringBuilder.setSpan(new URLSpanBotCommand("演示模式") {
                        @Override
                        public void onClick(View view) {
                            usernameInput.setText("test");
                            passwordInput.setText("0000");
                            submitLogin(true);
                        }
                    }, idx, idx + aySpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } catch (Exception e) {
                    FileLog.e("erp", e);
                }
            }

            signIn.setText(spannableStringBuilder);
        }

        /**
         * Records the test flag before validating, so a rejected submit still changes it.
         */
        private void submitLogin(boolean isTestAccount) {
            this.isTestAccount = isTestAccount;
            String userName = usernameInput.getText().toString();
            String password = passwordInput.getText().toString();
            if (validateInput(userName, password)) {
                loginServer(userName, password);
            }
        }

        /**
         * An empty user name is reported first. Login starts only when both fields are non-empty.
         */
        private boolean validateInput(String userName, String password) {
            if (TextUtils.isEmpty(userName)) {
                //授权账户不能为空
                MessageDialogs.showShortToast(getContext(), "授权账户不能为空");
                return false;
            }
            if (TextUtils.isEmpty(password)) {
                //授权密码不能为空
                MessageDialogs.showShortToast(getContext(), "授权账户密码不能为空");
                return false;
            }
            return true;
        }

        /**
         * The busy state hides the form until a callback arrives, and every callback clears it
         * first. onError and onFailure show the same toast and keep the user on this page.
         */
        private void loginServer(String userName, String password) {
            setLoginBusy(true);
            FacadeLogin.login(userName, password, new LoginCallback() {
                @Override
                public void onSuccess(String message) {
                    setLoginBusy(false);
                    //导航到设备识别码审核
                    Bundle args = new Bundle();
                    args.putBoolean("IsTestAccount", isTestAccount);
                    // On success the wizard slides forward to device authorization, and
                    // IsTestAccount carries the flag.
                    showPage(PAGE_DEVICE_AUTH, true, args, false);
                }

                @Override
                public void onError(String status, String message) {
                    setLoginBusy(false);
                    Toast.makeText(getContext(), "登录验证服务器异常", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(String status, String message) {
                    setLoginBusy(false);
                    Toast.makeText(getContext(), "登录验证服务器异常", Toast.LENGTH_SHORT).show();
                }
            }, isTestAccount);
        }

        private void setLoginBusy(boolean busy) {
            // INVISIBLE rather than GONE keeps the container's space, so the layout does not jump
            // while busy.
            loginContainer.setVisibility(busy ? View.INVISIBLE : View.VISIBLE);
            usernameInput.setEnabled(!busy);
            passwordInput.setEnabled(!busy);
            loginButton.setEnabled(!busy);
        }

        @Override
        public void onShow() {
            super.onShow();
        }

        /**
         * Receives the prefill sent by autoLogin. Null args, which is how the other pages navigate
         * here, leave the fields as they were. Any prefill also resets the test flag to false.
         */
        @Override
        public void setParams(Bundle params) {
            if (params != null) {
                String userName = params.getString("UserName");
                String password = params.getString("Password");
                isTestAccount = false;
                usernameInput.setText(userName);
                passwordInput.setText(password);
            }
        }
    }

    /**
     * Third page: shows the device id and drives the authorization state. Showing the page resets
     * the state to -1 and immediately asks the server. Approval moves on to server selection with
     * no user action.
     */
    public class DeviceAuthView extends SlideView {
        private TextView authCodeView;
        private TextView authStateView;
        private Button applyButton;
        private Button checkButton;
        /**
         * One of the FACADE_APP_DEVICE_* values. The button handlers read it, and only
         * setAuthState writes it.
         */
        private int authState = -1;
        private boolean isTestAccount = false;

        public DeviceAuthView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);

            View view = LayoutInflater.from(context).inflate(R.layout.fragment_login_device_auth, this, true);
            authCodeView = (TextView) view.findViewById(R.id.login_device_auth_code);
            authStateView = (TextView) view.findViewById(R.id.login_device_auth_state);
            applyButton = (Button) view.findViewById(R.id.btn_login_device_auth_ok);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The apply button acts only in state -1 and the check button only in state 0,
                    // matching updateButtons, which shows just the relevant one.
                    if (authState == FACADE_APP_DEVICE_NONE) {
                        requestAuth();
                    }
                }
            });
            checkButton = (Button) view.findViewById(R.id.btn_login_device_auth_check);
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(authState == FACADE_APP_DEVICE_PRE){
                        checkAuth();
                    }
                }
            });
            View changeAccount = view.findViewById(R.id.btn_login_device_change_account);
            changeAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //返回到使用一般账户登录
                    backToAccount();
                }
            });
        }

        /**
         * Slides to the server selection page and forwards the test flag.
         */
        private void goToServerLogin() {
            Bundle args = new Bundle();
            args.putBoolean("IsTestAccount", isTestAccount);
            showPage(PAGE_FACADE_SETTING, true, args, false);
        }

        /**
         * Updates the label and buttons, then moves on if the state is approved. A value outside
         * the three constants leaves the label as the raw format text.
         */
        private void setAuthState(int state) {
            authState = state;
            String stateTitle = "状态：（%s）";
            switch (authState) {
                case FACADE_APP_DEVICE_NONE:
                    stateTitle = String.format(stateTitle,"未申请授权");
                    break;
                case FACADE_APP_DEVICE_PRE:
                    stateTitle = String.format(stateTitle,"授权已申请，未审核");
                    break;
                case FACADE_APP_DEVICE_APPROVED:
                    stateTitle = String.format(stateTitle,"已授权");
                    break;
            }
            showState(stateTitle);
            updateButtons(state);
            // Navigation happens inside this setter, so every path that reaches state 1, meaning a
            // check reply of "1", moves forward.
            if (authState == FACADE_APP_DEVICE_APPROVED) {
                goToServerLogin();
            }
        }

        private void showState(String stateTitle) {
            authStateView.setText(stateTitle);
        }

        private void setBusy(boolean busy) {
            applyButton.setEnabled(!busy);
            checkButton.setEnabled(!busy);
        }

        /**
         * Logs out of the authorization server before returning to the server login page, so a
         * different account can be used.
         */
        private void backToAccount() {
            FacadeLogin.logout();
            //导航到登录界面
            showPage(PAGE_LOGIN, true, null, false);
        }

        /**
         * State 1, or any other value, hides both buttons because nothing is left to do here.
         */
        private void updateButtons(int state) {
            if (state == FACADE_APP_DEVICE_NONE) {
                applyButton.setVisibility(View.VISIBLE);
                checkButton.setVisibility(View.GONE);
            }
            else if (state == FACADE_APP_DEVICE_PRE) {
                applyButton.setVisibility(View.GONE);
                checkButton.setVisibility(View.VISIBLE);
            }
            else {
                applyButton.setVisibility(View.GONE);
                checkButton.setVisibility(View.GONE);
            }
        }

        /**
         * A reply of "1" to an application is not taken as approval. It triggers checkAuth to read
         * the real state. Any other reply marks the device as pending with state 0.
         */
        private void handleAuthResponse(String response){
            if (TextUtils.equals(response, "1")) {
                //验证成功
                checkAuth();
            }
            else {
                setAuthState(FACADE_APP_DEVICE_PRE);
            }
        }

        /**
         * Asks CheckTerminalAuth for the current state. A reply of "1" means approved, "0" means
         * pending, and anything else means not applied for. A transport error resets to -1 and
         * shows a blocking dialog.
         */
        private void checkAuth() {
            setBusy(true);
            Context context = getContext();
            String deviceId = DeviceIdProvider.getDeviceId(context);
            HashMap<String, String> params = new HashMap<>();
            params.put("DEVICEID", deviceId);
            params.put("PACKAGE", PackageNameHelper.getPackageName(context));
            com.welritor.android.network.Message msg = FacadeLogin.buildAuthMessage("CheckTerminalAuth", params, null);
            FacadeClient.requestFacade(context, msg, new BaseClient.Callback() {
                @Override
                public void onResult(com.welritor.android.network.Message request, com.welritor.android.network.Message errorMsg) {
                    setBusy(false);
                    int state = -1;
                    if (errorMsg == null) {
                        ResponseProtocol responseProtocol = (ResponseProtocol) request.protocol;
                        // The reply is cast straight to String, and a null reply falls through to
                        // the not-applied case.
                        String response = (String) responseProtocol.getResponse();
                        if (TextUtils.equals(response, "1")) {
                            state = FACADE_APP_DEVICE_APPROVED;//验证成功
                        }
                        else if (TextUtils.equals(response, "0")) {
                            state = FACADE_APP_DEVICE_PRE;//来自申请
                        }
                        else {
                            state = FACADE_APP_DEVICE_NONE;//验证失败
                        }
                        setAuthState(state);
                        // A request starts automatically only after a successful reply that is
                        // neither "1" nor "0". For a normal account, a device that has never
                        // applied opens the authorization dialog as soon as the page shows.
                        if (state == FACADE_APP_DEVICE_NONE) {
                            requestAuth();
                        }
                    }
                    else {
                        //设备识别码验证异常
                        setAuthState(FACADE_APP_DEVICE_NONE);
                        // Not cancelable, so the user must choose: retry calls checkAuth again and
                        // quit finishes the activity.
                        AlertDialog dialog = new AlertDialog.Builder(getContext())
                                .setMessage("校验授权码异常:\n" + errorMsg.msg)
                                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        checkAuth();
                                    }
                                })
                                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .setCancelable(false)
                                .create();
                        dialog.show();
                    }
                }
            }, FacadeLogin.createAuthTokenHandler(context));
        }

        /**
         * Test accounts apply directly under the fixed name "Test". A non-empty reply other than
         * "-1" goes to handleAuthResponse, while an empty reply or "-1" shows a retry toast. Other
         * accounts get a ServerAuthorizeDialog whose result goes to handleAuthResponse.
         */
        private void requestAuth() {
            if (isTestAccount) {
                setBusy(true);
                ServerAuthorizeDialog.applyAuthTerminal(getContext(), "Test", new BaseClient.Callback() {
                    @Override
                    public void onResult(final com.welritor.android.network.Message request, com.welritor.android.network.Message errorMsg) {
                        setBusy(false);
                        if (errorMsg == null) {
                            ResponseProtocol responseProtocol = (ResponseProtocol) request.protocol;
                            String response = (String) responseProtocol.getResponse();
                            if (!TextUtils.isEmpty(response) && !TextUtils.equals(response, "-1")) {
                                handleAuthResponse(response);
                            } else {
                                MessageDialogs.showShortToastMessage(getContext(), "申请失败请重试");
                            }
                        }
                        else {
                            MessageDialogs.showShortToastMessage(getContext(), errorMsg.msg);
                        }
                    }
                });
            }
            else {
                ServerAuthorizeDialog dialog = new ServerAuthorizeDialog(getContext());
                dialog.setCallback(new ServerAuthorizeDialog.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        handleAuthResponse(result);
                    }
                });
                dialog.show();
            }
        }

        @Override
        public void onNextPressed() {

        }

        /**
         * Displays the device id, then resets to state -1, which cannot navigate, so buttons left
         * from an earlier visit are replaced before checkAuth sets the real state.
         */
        @Override
        public void onShow() {
            super.onShow();
            //显示授权码
            String code = DeviceIdProvider.getDeviceId(getContext());
            authCodeView.setText(code);
            setAuthState(FACADE_APP_DEVICE_NONE);
            //验证状态
            checkAuth();
        }

        @Override
        public void saveStateParams(Bundle bundle) {
        }

        /**
         * Null args, as sent by backToAccount's counterpart pages and by autoLogin, leave the
         * previous flag in place.
         */
        @Override
        public void setParams(Bundle params) {
            if (params != null) {
                isTestAccount = params.getBoolean("IsTestAccount");
            }
        }

        @Override
        public void restoreStateParams(Bundle bundle) {

        }
    }

    /**
     * Fourth page: finds or sets the application server for this device. On show it loads the
     * configured address, and if one comes back it moves straight to the final login page.
     */
    public class FacadeSelectView extends SlideView {
        private Button okButton;
        private TextView selectedFacadeView;
        private View facadeToolsView;
        private boolean isTestAccount = false;

        public FacadeSelectView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_login_facades, this, true);
            selectedFacadeView = (TextView) view.findViewById(R.id.login_selected_facade);
            facadeToolsView = view.findViewById(R.id.login_facades_tools);
            okButton = (Button) view.findViewById(R.id.btn_login_facades_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFacadeList();
                }
            });

            View changeAccount = view.findViewById(R.id.btn_login_device_change_account);
            changeAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPage(PAGE_LOGIN, true, null, false);
                }
            });
        }

        /**
         * Opens a single-choice list dialog of servers. The chosen entry's Bundle goes to
         * applyFacade.
         */
        private void openFacadeList() {
            AppFacadeListFragment fragment = new AppFacadeListFragment();
            fragment.setListener(new PreferenceSingChoiceListDialogFragment.SelectionListener() {
                @Override
                public void onItemSelected(Bundle args) {
                    applyFacade(args);
                }
            });
            fragment.show(getFragmentManager(), "dialog");
        }

        /**
         * A missing or empty MAINKEY is rejected with a toast, and a valid one is registered for
         * this device.
         */
        private void applyFacade(Bundle args) {
            String facadeMainKey = args.getString("MAINKEY", "");
            if (TextUtils.isEmpty(facadeMainKey)) {
                MessageDialogs.showShortToastMessage(getContext(), "无效的应用服务器配置,请重新选择!");
            }
            else {
                setFacadeConfig(facadeMainKey);
            }
        }

        /**
         * Hides the tool buttons while a request is running, so the user cannot start a second
         * one.
         */
        private void setBusy(boolean busy) {
            facadeToolsView.setVisibility(busy ? View.GONE : View.VISIBLE);
        }

        private void loadFacades() {
            //获取应用服务地址
            fetchTerminalFacade();
        }

        /**
         * msg.what 0 shows msg.obj and slides to the login page. 1 clears the label and, only for
         * test accounts, picks the first listed server automatically. 2 shows msg.obj and stays
         * here. Cases 0 and 2 need msg.obj to be non-null.
         */
        private void fetchTerminalFacade() {
            setBusy(true);
            FacadeLoader.loadFacadeUrl(getContext(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    setBusy(false);
                    switch (msg.what) {
                        case 0:
                            setSelectedFacade(msg.obj.toString());
                            goToLogin();
                            break;
                        case 1:
                            setSelectedFacade("");
                            if (isTestAccount) {
                                getFacadeListTop1ForTest();
                            }
                            break;
                        case 2:
                            setSelectedFacade(msg.obj.toString());
                            break;
                    }
                }
            });
        }

        private void goToLogin() {
            //导航到账户绑定数据库
            Bundle args = new Bundle();
            args.putBoolean("IsTestAccount", isTestAccount);
            showPage(PAGE_PASSWORD, true, args, false);
        }

        /**
         * A null or empty list clears the label. Otherwise the first entry is turned into a Bundle
         * and goes through applyFacade, the same path as a manual pick. A request error is written
         * into the label.
         */
        private void getFacadeListTop1ForTest() {
            setBusy(true);
            AppFacadeListFragment.requestFacadeConfig(getContext(), new BaseClient.Callback() {
                @Override
                public void onResult(com.welritor.android.network.Message request, com.welritor.android.network.Message errorMsg) {
                    setBusy(false);
                    if (errorMsg == null) {
                        ResponseProtocol responseProtocol = (ResponseProtocol) request.protocol;
                        // Unchecked cast: the response must be a list of string maps for get(0)
                        // and mapToBundle to work.
                        List<LinkedHashMap<String, String>> reponse = (List<LinkedHashMap<String, String>>) responseProtocol.getResponse();
                        if (reponse == null || reponse.size() <= 0) {
                            setSelectedFacade("");
                        }
                        else {
                            LinkedHashMap<String, String> map = reponse.get(0);
                            Bundle bundle = AppFacadeListFragment.mapToBundle(map);
                            applyFacade(bundle);
                        }
                    }
                    else {
                        setSelectedFacade(errorMsg.msg);
                    }

                }
            });
        }

        /**
         * Sends SetTerminalAppServer with the device id, package and chosen key. An empty reply
         * means success and reloads the address through loadFacades, whose case 0 then opens the
         * login page. A non-empty reply is shown as an error toast.
         */
        private void setFacadeConfig(String facadeMainKey) {
            setBusy(true);
            HashMap<String, String> params = new HashMap<>();
            params.put("DEVICEID", DeviceIdProvider.getDeviceId(getContext()));
            params.put("APPPACKAGE", PackageNameHelper.getPackageName(getContext()));
            params.put("APPSERVERGUID", facadeMainKey);
            com.welritor.android.network.Message msg = FacadeLogin.buildAuthMessage("SetTerminalAppServer", params, null);
            FacadeClient.requestFacade(getContext(), msg, new BaseClient.Callback() {
                @Override
                public void onResult(com.welritor.android.network.Message request, com.welritor.android.network.Message errorMsg) {
                    setBusy(false);
                    if (errorMsg == null) {
                        ResponseProtocol responseProtocol = (ResponseProtocol) request.protocol;
                        String response = (String) responseProtocol.getResponse();
                        // The label takes the reply even when it is empty, which clears any
                        // earlier text.
                        setSelectedFacade(response);
                        if (!TextUtils.isEmpty(response)) {
                            //设置应用服务器地址异常
                            Toast.makeText(getContext(), response, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            loadFacades();
                        }
                    }
                    else {
                        //设置应用服务器地址异常
                        setSelectedFacade(errorMsg.msg);
                    }
                }
            }, FacadeLogin.createAuthTokenHandler(getContext()));
        }

        private void setSelectedFacade(String url) {
            selectedFacadeView.setText(url);
        }

        /**
         * Every visit reloads the address, so returning here after a server was set moves straight
         * on.
         */
        @Override
        public void onShow() {
            super.onShow();
            fetchTerminalFacade();
        }

        @Override
        public void setParams(Bundle params) {
            if (params != null) {
                isTestAccount = params.getBoolean("IsTestAccount");
            }
        }

        @Override
        public void saveStateParams(Bundle bundle) {

        }

        @Override
        public void restoreStateParams(Bundle bundle) {

        }
    }

    /**
     * Last page: username and password login against the application server chosen earlier, with a
     * database selected first. On success it starts the server log launcher, updates remember-me,
     * and ends the activity through onLoginFinished.
     */
    public class LoginPanel extends SlideView {
        private EditText usernameInput;
        private EditText passwordInput;
        private CheckBox rememberCheck;
        private View serverSettingView;
        private Button loginButton;
        private TextView databaseInfoView;
        /**
         * Set through setParams. Only the test path reloads the database and logs in from stored
         * credentials without user input.
         */
        private boolean isTestAccount = false;

        public LoginPanel(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_login, this, true);
            usernameInput = (EditText) view.findViewById(R.id.lib_login_panle_username);
            passwordInput = (EditText) view.findViewById(R.id.lib_login_panle_password);
            rememberCheck = (CheckBox) view.findViewById(R.id.login_rememberme);
            loginButton = (Button) view.findViewById(R.id.lib_login_panle_login);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attemptLogin();
                }
            });
            databaseInfoView = (TextView) view.findViewById(R.id.app_database_info);
            // The database label and the setup button share one listener, so either opens the
            // database picker.
            View.OnClickListener dbListener = createDatabaseClickListener();
            databaseInfoView.setOnClickListener(dbListener);
            view.findViewById(R.id.app_database_setup).setOnClickListener(dbListener);

            serverSettingView = view.findViewById(R.id.server_setting);
            serverSettingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openServerSetting();
                }
            });
        }

        /**
         * An empty name shows the resource text for no database. Otherwise the name is wrapped in
         * the fixed ERP label format.
         */
        private void showDatabaseName(String dbName) {
            if (TextUtils.isEmpty(dbName)) {
                databaseInfoView.setText(getString(R.string.login_erp_database_empty));
            }
            else {
                dbName = String.format("ERP帐套(%s)", dbName);
                databaseInfoView.setText(dbName);
            }
        }

        /**
         * onError and onFailure react the same way: clear busy, shake both fields and toast the
         * message from the server.
         */
        private void doLogin(final String username, final String password) {
            setLoginBusy(true);
            LoginHelper.login(getContext(), FACADE_APP, username, password, new LoginCallback() {
                @Override
                public void onSuccess(String userGUID) {
                    setLoginBusy(false);
                    // Runs only after login succeeds, because rememberAccount reads the token that
                    // this login stored under FACADE_APP. finishLogin comes last since it closes
                    // the activity.
                    ServerLogLauncher.start(getContext());
                    rememberAccount();
                    finishLogin();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    setLoginBusy(false);
                    usernameInput.startAnimation(ShakeAnimation.createShake());
                    passwordInput.startAnimation(ShakeAnimation.createShake());
                    MessageDialogs.showShortToast(getContext(), errorMsg);
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    setLoginBusy(false);
                    usernameInput.startAnimation(ShakeAnimation.createShake());
                    passwordInput.startAnimation(ShakeAnimation.createShake());
                    MessageDialogs.showShortToast(getContext(), errorMsg);
                }
            });
        }

        private void setLoginBusy(boolean busy) {
            // The button text switches between the logging-in and log-in strings while the request
            // runs.
            loginButton.setText(busy ? getString(R.string.login_in_ing) : getString(R.string.login_in));
            loginButton.setEnabled(!busy);
        }

        private View.OnClickListener createDatabaseClickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseDatabase();
                }
            };
        }

        /**
         * The argument means busy: true disables the two fields, the login button and the server
         * setting view, and false enables them again.
         */
        private void setInputsEnabled(boolean state) {
            usernameInput.setEnabled(!state);
            passwordInput.setEnabled(!state);
            loginButton.setEnabled(!state);
            serverSettingView.setEnabled(!state);
        }

        /**
         * Needs a configured server URL first. In the picked Bundle, SUBTITLE is the database
         * number and TITLE its name. An empty number is rejected; otherwise both are stored for
         * FACADE_APP and the label is refreshed.
         */
        private void chooseDatabase() {
            FacadesEntity entity = SessionManager.getInstance().getFacade(FACADE_APP);
            if (entity == null || TextUtils.isEmpty(entity.getUrl())) {
                MessageDialogs.showShortToastMessage(getContext(), "未配置应用服务器地址,请配置后重试");
                return;
            }
            AppDataBaseListFragment fragment = new AppDataBaseListFragment();
            fragment.setListener(new PreferenceSingChoiceListDialogFragment.SelectionListener() {
                @Override
                public void onItemSelected(Bundle args) {
                    String dbName = args.getString("TITLE", "");
                    String dbNumber = args.getString("SUBTITLE", "");
                    if (TextUtils.isEmpty(dbNumber)) {
                        MessageDialogs.showShortToastMessage(getContext(), "无效的应用帐套配置,请重新选择!");
                    } else {
                        SessionManager.getInstance().updateFacadeDb(FACADE_APP, dbNumber, dbName);
                        refreshDatabase();
                    }
                }
            });
            fragment.show(getFragmentManager(), "dialog");
        }

        /**
         * Checked with a non-empty token saves credentials, and unchecked clears them. Checked
         * with an empty token does nothing, so earlier saved data stays as it was.
         */
        private void rememberAccount() {
            boolean checked = rememberCheck.isChecked();
            if (checked) {
                String accessToken = SessionManager.getInstance().getToken(FACADE_APP);
                if (!TextUtils.isEmpty(accessToken)) {
                    RememberMe.saveCredentials(getContext(), FACADE_APP);
                }
            }
            else {
                RememberMe.clearCredentials();
            }
        }

        /**
         * Only a stored database number counts, so a stored name alone is not enough.
         */
        private boolean hasDatabase() {
            FacadesEntity entity = SessionManager.getInstance().getFacade(FACADE_APP);
            return !(entity == null || TextUtils.isEmpty(entity.getDbNumber()));
        }

        /**
         * The subclass hook runs before finish, while the activity is still alive.
         */
        private void finishLogin() {
            onLoginFinished();
            finish();
        }

        /**
         * Checks the user name, then the password, then the database. Each failure returns early
         * with a toast, and the first two also shake their field.
         */
        public void attemptLogin() {
            String userName = usernameInput.getText().toString();
            String password = passwordInput.getText().toString();
            if (TextUtils.isEmpty(userName)) {
                usernameInput.startAnimation(ShakeAnimation.createShake());
                MessageDialogs.showShortToast(getContext(), "请输入用户名");
                return;
            }

            if (TextUtils.isEmpty(password)) {
                passwordInput.startAnimation(ShakeAnimation.createShake());
                MessageDialogs.showShortToast(getContext(), "请输入密码");
                return;
            }
            if (!hasDatabase()) {
                MessageDialogs.showShortToast(getContext(), "请选择帐套");
                return;
            }
            doLogin(userName, password);
        }

        /**
         * Forces remember-me on, so a successful login saves the credentials again. If
         * CredentialStore holds credentials, they are filled in and login starts at once;
         * otherwise nothing more happens.
         */
        private void fillSavedAccount() {
            if (!rememberCheck.isChecked()) {
                rememberCheck.setChecked(true);
            }
            CredentialStore.Credentials credentials = CredentialStore.getCredentials(getContext());
            if (credentials != null) {
                usernameInput.setText(credentials.username);
                passwordInput.setText(credentials.password);
                attemptLogin();
            }
        }

        @Override
        public void onDestroyActivity() {
            super.onDestroyActivity();
        }

        @Override
        public void onNextPressed() {

        }

        /**
         * Refreshes the database label and loads remember-me credentials on every visit. For test
         * accounts with a database already set, the inputs are disabled while the account info
         * loads, then the result is stored and a saved-account login starts. Without a database,
         * fillSavedAccount runs at once and its login stops at the database check.
         */
        @Override
        public void onShow() {
            super.onShow();
            refreshDatabase();
            loadSavedAccount();
            if (isTestAccount) {
                FacadesEntity entity = SessionManager.getInstance().getFacade(FACADE_APP);
                if (entity != null && !TextUtils.isEmpty(entity.getDbNumber())) {
                    // Passing true disables the inputs until the listener below re-enables them.
                    setInputsEnabled(true);
                    AppDataBaseListFragment.loadAccountInfo(getContext(), new PreferenceSingChoiceListDialogFragment.SelectionListener() {
                        @Override
                        public void onItemSelected(Bundle args) {
                            setInputsEnabled(false);
                            // A null Bundle means no usable account info came back, so the inputs
                            // are enabled again without any login.
                            if (args == null) {
                                MessageDialogs.showShortToastMessage(getContext(), "无效的应用帐套配置,请重新选择!");
                            }
                            else {
                                String dbName = args.getString("TITLE", "");
                                String dbNumber = args.getString("SUBTITLE", "");
                                if (TextUtils.isEmpty(dbNumber)) {
                                    MessageDialogs.showShortToastMessage(getContext(), "无效的应用帐套配置,请重新选择!");
                                } else {
                                    SessionManager.getInstance().updateFacadeDb(FACADE_APP, dbNumber, dbName);
                                    refreshDatabase();
                                    fillSavedAccount();
                                }
                            }
                        }
                    });
                }
                else {
                    fillSavedAccount();
                }
            }
        }

        /**
         * No server URL shows the empty text. An entry whose database number is empty also shows
         * the empty text, even if a database name is stored.
         */
        private void refreshDatabase() {
            String dbName = null;
            if (!hasServerUrl()) {
                showDatabaseName(null);
            }
            else {
                FacadesEntity entity = SessionManager.getInstance().getFacade(FACADE_APP);
                if (entity != null) {
                    String dbNumber = entity.getDbNumber();
                    dbName = entity.getDbName();
                    if (TextUtils.isEmpty(dbNumber)) {
                        dbName = null;
                    }
                }
                showDatabaseName(dbName);
            }
        }

        /**
         * With no stored credentials both fields are cleared. If credentials are flagged but
         * loading returns null, the fields are left untouched and remember-me is unchecked.
         */
        private void loadSavedAccount() {
            Context context = getContext();
            boolean hasCredentials = RememberMe.hasCredentials(context);
            boolean hasSavedAccount = false;
            if (hasCredentials) {
                Pair<String, String> credentials = RememberMe.loadCredentials(context);
                if (credentials != null) {
                    usernameInput.setText(credentials.first);
                    passwordInput.setText(credentials.second);
                    hasSavedAccount = true;
                }
            }
            else {
                usernameInput.setText("");
                passwordInput.setText("");
            }
            rememberCheck.setChecked(hasSavedAccount);
        }

        /**
         * True only for a stored entry with a non-empty URL.
         */
        private boolean hasServerUrl() {
            FacadesEntity entity = SessionManager.getInstance().getFacade(FACADE_APP);
            if (entity == null || TextUtils.isEmpty(entity.getUrl())) {
                return false;
            }
            return true;
        }

        @Override
        public void saveStateParams(Bundle bundle) {
        }

        /**
         * Null args leave the previous flag, so only FacadeSelectView's forward navigation sets
         * it; autoLogin's direct jump passes null.
         */
        @Override
        public void setParams(Bundle params) {
            if (params != null) {
                isTestAccount = params.getBoolean("IsTestAccount");
            }
        }

        @Override
        public void restoreStateParams(Bundle bundle) {
        }
    }
}
