/*
 * Runs a multi-step sign-in flow inside one activity. Five SlideView pages (organization code,
 * phone number, password, SMS random password, SMS reset code) are stacked in one container, and
 * only the page at currentViewIndex is visible. A page moves on by calling switchToView with a
 * Bundle of the values gathered so far; that call hands the bundle to the next page's setParams,
 * slides the two pages and updates the action bar. Each page checks its input, sends a facade
 * request through FacadeClient or ConnectManager, and then advances, shows a message or toast, or
 * calls onLoginSuccess. onLoginSuccess stores the credentials, opens HomeActivity and finishes.
 * onCreate skips the pages entirely when a stored token is present, or routes to IntroActivity
 * first.
 */
package com.welritor.erp.chain.ui.activity;

import android.animation.Animator;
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
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.PhoneFormat.PhoneFormat;
import com.welritor.android.log.FileLog;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.parser.JsonParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.SlideView;
import com.welritor.android.ui.Components.TypefaceSpan;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ClientUserManager;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.push.PushService;
import com.welritor.push.core.PushRegistrar;
import com.tencent.stat.StatService;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views array and the current index shared by all pages. The page classes are inner
 * (non-static) classes, so they reach switchToView, showMessage, needShowProgress and finish
 * through this instance.
 */
@SuppressWarnings("deprecation")
public class LoginActivity extends ThemeActionBarActivity {

    /**
     * Index into views of the page on screen. switchToView sets it before the animation starts, so
     * onItemClick and onBackPressed already act on the new page while it slides in.
     */
    private int currentViewIndex = 0;
    /**
     * Slot order is fixed by onCreate: 0 organization code, 1 phone, 2 password, 3 random code, 4
     * SMS reset. Pages switch using these literal indexes, and onBackPressed treats 0, 1 and 3 as
     * pages that leave the activity.
     */
    private SlideView[] views = new SlideView[5];

    /**
     * onDestroy dismisses this dialog if it is set and clears the field afterwards.
     */
    private ProgressDialog progressDialog;
    /**
     * onLoginSuccess calls this after HomeActivity has been started, so the login screen does not
     * stay behind it in the task.
     */
    public void closeLogin() {
        finish();
    }

    // Nested bundles are flattened into "parentKey_|_key" entries
    private void saveBundleToEditor(Bundle bundle, SharedPreferences.Editor editor, String parentKey) {
        for (String key : bundle.keySet()) {
            Object bundleValue = bundle.get(key);
            if (bundleValue instanceof String) {
                if (parentKey != null) {
                    editor.putString(parentKey + "_|_" + key, (String) bundleValue);
                } else {
                    editor.putString(key, (String) bundleValue);
                }
            } else if (bundleValue instanceof Integer) {
                if (parentKey != null) {
                    editor.putInt(parentKey + "_|_" + key, (Integer) bundleValue);
                } else {
                    editor.putInt(key, (Integer) bundleValue);
                }
            } else if (bundleValue instanceof Bundle) {
                saveBundleToEditor((Bundle) bundleValue, editor, key);
            }
        }
    }

    /**
     * Makes views[viewIndex] the current page. setParams and onShow run before any movement, so
     * the page has its data when it appears. back picks the direction: false brings the new page
     * in from the right and pushes the old one out to the left, and true mirrors that. Both slides
     * last 300 ms. On API 13 and lower the else branch swaps visibility with no animation.
     */
    public void switchToView(int viewIndex, boolean animated, Bundle params, boolean back) {
        if (Build.VERSION.SDK_INT > 13) {
            // Captured before currentViewIndex changes; it is final so the end listener below can
            // hide and reset it.
            final SlideView fromView = views[currentViewIndex];
            final SlideView newView = views[viewIndex];
            currentViewIndex = viewIndex;

            final ActionBar actionBar = getMyActionBar();
            // A page that reports no back button gets 0 in place of the arrow drawable.
            actionBar.setBackButtonImage(newView.needBackButton() ? R.drawable.ic_arrow_back_black_24dp : 0);
            newView.setParams(params);
            setActionBarTitle(actionBar, newView.getHeaderName());
            newView.onShow();
            // Parks the incoming page one screen width off to the side it enters from; the
            // translationX(0) animation below brings it back. Example: on a 1080 px wide display a
            // forward switch starts it at x = 1080, and a back switch starts it at x = -1080.
            newView.setX(back ? -AndroidUtilities.displaySize.x : AndroidUtilities.displaySize.x);
            fromView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The old page is hidden only after it has slid off. Its x is then reset to 0
                    // so a later switch that shows it again does not start it off-screen.
                    fromView.setVisibility(View.GONE);
                    fromView.setX(0);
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
                    // The page is GONE until the slide begins, so it takes no layout space and is
                    // not drawn before its start position is in effect.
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
            final ActionBar actionBar = getMyActionBar();
            actionBar.setBackButtonImage(views[viewIndex].needBackButton() ? R.drawable.ic_arrow_back_black_24dp : 0);
            // The outgoing page is hidden before the index moves, because after the assignment
            // views[currentViewIndex] names the incoming page.
            views[currentViewIndex].setVisibility(View.GONE);
            currentViewIndex = viewIndex;
            views[viewIndex].setParams(params);
            views[viewIndex].setVisibility(View.VISIBLE);
            setActionBarTitle(actionBar, views[viewIndex].getHeaderName());
            views[viewIndex].onShow();
        }
    }

    /**
     * Collects the current page number and each page's saveStateParams output into one Bundle,
     * then writes it flat into the "logininfo" preferences. The outState passed in is not written
     * to. commit() writes synchronously, so the preferences are on disk when this returns.
     */
    public void saveLoginState(Bundle outState) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("currentViewNum", currentViewIndex);
            // Only pages up to the current one are asked for state. Example: on page 2, pages 0, 1
            // and 2 are saved, and 3 and 4 are not.
            for (int a = 0; a <= currentViewIndex; a++) {
                SlideView v = views[a];
                if (v != null) {
                    v.saveStateParams(bundle);
                }
            }
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("logininfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Clearing first drops keys from an earlier save that this round might not write
            // again, such as a code the user has since erased.
            editor.clear();
            saveBundleToEditor(bundle, editor, null);

            editor.commit();
        } catch (Exception e) {
            // Any failure is logged and swallowed, so saving state never interrupts
            // onSaveInstanceState.
            FileLog.e("app_log", e);
        }
    }

    /**
     * A null message shows nothing at all. The single positive button has no listener, so tapping
     * it only closes the dialog.
     */
    public void showMessage(String title, String message) {
        if (message != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("确定", null);
            showDialog(builder.create());
        }
    }

    /**
     * PasswordView and RandomCodeView call this once a UserLogin reply has no ERROR key. It stores
     * the phone number and the password (or random code) as the "app_server" facade token, which
     * onCreate reads back through handleToken to skip login on later launches. Home is started
     * before finishing, so the task is never left empty.
     */
    protected void onLoginSuccess(String clientGuid, String PhoneNumber, String password) {
        SessionManager.getInstance().setFacadeToken("app_server", PhoneNumber, password);
        openHome();
        closeLogin();
    }

    /**
     * Starts HomeActivity without finishing; each caller decides whether to finish this activity
     * afterwards.
     */
    public void openHome() {
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        startActivity(intent);
    }

    /**
     * Initialises and registers push, then records a custom "onCreate" event with the stats
     * service. onCreate calls it on the IntroActivity and HomeActivity early exits as well as on
     * the normal path.
     */
    private void initPushAndStats() {
        PushRegistrar.init(this);
        PushService.init(this);
        PushService.register(this);
        StatService.trackCustomEvent(this, "onCreate", "");
    }

    /**
     * Picks a route before any UI is built. With no stored token, unless the intent carries
     * fromIntro=true, it opens IntroActivity and finishes. When both parts of the token are
     * non-empty, it opens HomeActivity and finishes. Otherwise, or when arriving from the intro,
     * it builds the five pages and shows either the organization page or the phone page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FacadesEntity entity = SessionManager.getInstance().getFacade("app_server");
        // A missing "app_server" facade gets a default endpoint, so later requests have one to
        // use.
        if (entity == null) {
            SessionManager.getInstance().saveFacade("app_server", "http://im.appserver.example/api/");
        }
        // entity is the value read before saveFacade ran, so on a first launch token is always
        // null here even though a facade now exists.
        Pair<String, String> token = entity == null ? null : entity.handleToken();
        if (token == null) {
            Intent intent = getIntent();
            // A null intent, or fromIntro=true, skips this block and falls through to building the
            // login pages.
            if (intent != null && !intent.getBooleanExtra("fromIntro", false)) {
                Intent intent2 = new Intent(LoginActivity.this, IntroActivity.class);
                startActivity(intent2);
                // super.onCreate must run even when finishing at once; Android throws if an
                // activity returns from onCreate without calling through.
                super.onCreate(savedInstanceState);
                initPushAndStats();
                finish();
                return;
            }
        } else if (!TextUtils.isEmpty(token.first) && !TextUtils.isEmpty(token.second)) {
            openHome();
            super.onCreate(savedInstanceState);
            initPushAndStats();
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        // Below API 19, a copy started by a MAIN/LAUNCHER intent while not the task root finishes
        // before building any UI or registering push.
        if (Build.VERSION.SDK_INT < 19 && !isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        initPushAndStats();

        // The action bar and the scroll view are stacked in one linear container; setContentView
        // later receives both the root and the bar.
        ActionBarLayout.LinearLayoutContainer frameLayout = new ActionBarLayout.LinearLayoutContainer(this);
        com.welritor.android.ui.ActionBar.ActionBar actionBar = new com.welritor.android.ui.ActionBar.ActionBar(this);
        frameLayout.addView(actionBar);


        // setFillViewport stretches the content to the screen height, so pages with MATCH_PARENT
        // height can keep their bottom link rows at the bottom even when the content is short.
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        frameLayout.addView(scrollView);

        FrameLayout scrollViewContainer = new FrameLayout(this);
        scrollView.addView(scrollViewContainer);
        // The params are non-null because addView has just given the container the ScrollView's
        // default FrameLayout params; the gravity cast below depends on that type.
        ViewGroup.LayoutParams layoutParams = scrollViewContainer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ((FrameLayout.LayoutParams)layoutParams).gravity = Gravity.TOP | Gravity.LEFT;
        scrollViewContainer.setLayoutParams(layoutParams);

        // Each array slot must match the literal indexes passed to switchToView throughout the
        // pages; reordering these lines changes which page each index opens.
        views[0] = new OrganizationCodeView(this);
        views[1] = new PhoneInputView(this);
        views[2] = new PasswordView(this);
        views[3] = new RandomCodeView(this);
        views[4] = new SmsCodeView(this);

        for (int a = 0; a < views.length; a++) {
            // All pages sit on top of each other in one FrameLayout, so visibility alone decides
            // which page is seen.
            views[a].setVisibility(a == 0 ? View.VISIBLE : View.GONE);
            scrollViewContainer.addView(views[a]);
            // Side margins are 26 dp on tablets and 18 dp on phones, with 30 dp above every page.
            ViewGroup.LayoutParams layoutParams1 = views[a].getLayoutParams();
            layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Page 0 wraps its content; the others fill the height so their bottom-gravity rows
            // reach the bottom of the screen.
            layoutParams1.height = a == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            ((FrameLayout.LayoutParams) layoutParams1).leftMargin = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 26 : 18);
            ((FrameLayout.LayoutParams) layoutParams1).rightMargin = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 26 : 18);
            ((FrameLayout.LayoutParams) layoutParams1).topMargin = AndroidUtilities.dp(30);
            ((FrameLayout.LayoutParams) layoutParams1).gravity = Gravity.TOP | Gravity.LEFT;
            views[a].setLayoutParams(layoutParams1);
        }


        setContentView(frameLayout, actionBar);

        final com.welritor.android.ui.ActionBar.ActionBar actionBar1 = getMyActionBar();
        setActionBarTitle(actionBar1, getString(R.string.app_name));
        // Item 1 is the check mark added below and runs the current page's onNextPressed. Id -1
        // goes to onBackPressed, so the toolbar arrow and the system back key follow the same
        // path.
        actionBar1.setActionBarMenuOnItemClick(new com.welritor.android.ui.ActionBar.ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == 1) {
                    views[currentViewIndex].onNextPressed();
                } else if (id == -1) {
                    onBackPressed();
                }
            }
        });
        // Id 1 here must match the branch in onItemClick; the item is 56 dp wide.
        actionBar1.createMenu().addItemWithWidth(1, R.drawable.ic_check_black_24dp, AndroidUtilities.dp(56));

        // Page 0 is shown directly without animation first. The switchToView call below then moves
        // to the page chosen from the saved company code.
        currentViewIndex = 0;
        actionBar1.setTitle(views[currentViewIndex].getHeaderName());
        for (int a = 0; a < views.length; a++) {
            if (currentViewIndex == a) {
                actionBar1.setBackButtonImage(views[a].needBackButton() ? R.drawable.ic_ab_back : 0);
                views[a].setVisibility(View.VISIBLE);
                views[a].onShow();
            } else {
                views[a].setVisibility(View.GONE);
            }
        }

        // With a stored company code the organization step is skipped. Page 1 opens with
        // OrganizationCode set, which makes its change-organization link visible, and with
        // PhoneNumber filled from the session token. Without a code, page 0 is switched to again,
        // which runs its onShow a second time.
        if (!TextUtils.isEmpty(AuthPreferences.getCompanyCode())) {
            Bundle params = new Bundle();
            params.putString("OrganizationCode", AuthPreferences.getCompanyCode());
            params.putString("PhoneNumber", ClientUserManager.getInstance().getSessionToken());
            switchToView(1, true, params, false);
        } else {
            switchToView(0, true, null, false);
        }
    }

    @Override
    public void onDestroy() {
        // FacadeClient.cancel is called with this activity, the same context every
        // FacadeClient.request here passes, before the pages are torn down. Each page then stops
        // its own timer through onDestroyActivity.
        FacadeClient.cancel(this);
        super.onDestroy();
        for (SlideView v : views) {
            if (v != null) {
                v.onDestroyActivity();
            }
        }
        // dismiss can throw once the window is gone; the error is logged and the field is cleared
        // either way.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                FileLog.e("app_log", e);
            }
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {

        if (currentViewIndex == 0 || currentViewIndex == 1 || currentViewIndex == 3) {
            for (SlideView v : views) {
                if (v != null) {
                    v.onDestroyActivity();
                }
            }
            this.closeLogin();
            finish();
        } else {
            views[currentViewIndex].onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveLoginState(outState);
    }

    /**
     * Reset-password page (index 4), opened from the password page's forgot link. setParams
     * requests an SMS code (ForgetPwd) for the phone in params and starts a one-minute countdown.
     * Next sends the code with a new password (ChangePwdByCode) and returns to the password page
     * when the reply text is empty.
     */
    public class SmsCodeView extends SlideView {

        private Bundle params;
        private String phoneNumber;
        private TextView tipView;
        private MaterialEditText codeEdit;
        private TextView countdownView;
        private TextView resendView;

        /**
         * At most one Timer exists at a time: startTimer creates one only when this is null, and
         * stopTimer cancels it and clears the field under timerLock.
         */
        private Timer timer;
        private final Object timerLock = new Object();
        /**
         * Remaining countdown in milliseconds, where 60000 is one minute. It is decremented on the
         * Timer thread and read on the UI thread, hence volatile.
         */
        private volatile int time = 60000;
        /**
         * Wall-clock milliseconds of the previous tick; each tick subtracts the gap since then
         * from time.
         */
        private double lastCodeTime;

        private MaterialEditText newPasswordEdit;

        /**
         * True from setParams until the ForgetPwd reply or a token timeout, and cleared by back
         * and destroy. While true, onNextPressed does nothing.
         */
        private boolean sending = false;
        private boolean submitting = false;

        private String lastError = "";

        public SmsCodeView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);

            tipView = new TextView(context);
            tipView.setTextColor(0xff757575);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tipView.setGravity(Gravity.LEFT);
            tipView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            addView(tipView);
            LayoutParams layoutParams = (LayoutParams) tipView.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT;
            tipView.setLayoutParams(layoutParams);

            newPasswordEdit = new MaterialEditText(context);
            newPasswordEdit.setBaseColor(0xff212121);
            newPasswordEdit.setPrimaryColor(ThemeColors.backgroundColor);
            newPasswordEdit.setHint("新密码(最少6位字符)");
            newPasswordEdit.setHintTextColor(0xff979797);
            newPasswordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            newPasswordEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            newPasswordEdit.setMaxLines(1);
            addView(newPasswordEdit, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0));

            codeEdit = new MaterialEditText(context);
            codeEdit.setBaseColor(0xff212121);
            codeEdit.setPrimaryColor(ThemeColors.backgroundColor);
            codeEdit.setHint("验证码");
            codeEdit.setHintTextColor(0xff979797);
            codeEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            codeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            codeEdit.setMaxLines(1);
            addView(codeEdit, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0));

            countdownView = new TextView(context);
            countdownView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            countdownView.setTextColor(0xff757575);
            countdownView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            countdownView.setGravity(Gravity.LEFT);
            addView(countdownView);
            LayoutParams layoutParams1 = (LayoutParams) countdownView.getLayoutParams();
            layoutParams1.width = LayoutParams.WRAP_CONTENT;
            layoutParams1.height = LayoutParams.WRAP_CONTENT;
            layoutParams1.gravity = Gravity.LEFT;
            layoutParams1.topMargin = AndroidUtilities.dp(30);
            countdownView.setLayoutParams(layoutParams1);

            resendView = new TextView(context);
            resendView.setText("没有收到短信,重新发送?");
            // time starts at 60000, so the resend link starts hidden; it appears when the
            // countdown ends or a code request fails.
            resendView.setVisibility(time < 1000 ? View.VISIBLE : View.GONE);
            resendView.setGravity(Gravity.LEFT);
            resendView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            resendView.setTextColor(getResources().getColor(R.color.text_primary));
            resendView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            resendView.setPadding(0, AndroidUtilities.dp(2), 0, AndroidUtilities.dp(12));
            addView(resendView);
            LayoutParams layoutParams2 = (LayoutParams) resendView.getLayoutParams();
            layoutParams2.width = LayoutParams.WRAP_CONTENT;
            layoutParams2.height = LayoutParams.WRAP_CONTENT;
            layoutParams2.gravity = Gravity.LEFT;
            layoutParams2.topMargin = AndroidUtilities.dp(20);
            resendView.setLayoutParams(layoutParams2);
            resendView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestSmsCode();
                }
            });

            // This row fills the remaining height with bottom gravity, which pushes the
            // change-number link to the foot of the page.
            LinearLayout frameLayout1 = new LinearLayout(context);
            frameLayout1.setGravity(Gravity.BOTTOM);
            addView(frameLayout1);
            LayoutParams layoutParams3 = (LayoutParams) frameLayout1.getLayoutParams();
            layoutParams3.width = LayoutParams.MATCH_PARENT;
            layoutParams3.height = LayoutParams.MATCH_PARENT;
            frameLayout1.setLayoutParams(layoutParams3);

            TextView textView = new TextView(context);
            textView.setGravity(Gravity.LEFT);
            textView.setTextColor(getResources().getColor(R.color.text_primary));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            textView.setPadding(0, AndroidUtilities.dp(24), 0, 0);
            frameLayout1.addView(textView);
            LayoutParams layoutParams5 = (LayoutParams) textView.getLayoutParams();
            layoutParams5.width = LayoutParams.WRAP_CONTENT;
            layoutParams5.height = LayoutParams.WRAP_CONTENT;
            layoutParams5.gravity = Gravity.BOTTOM | Gravity.LEFT;
            layoutParams5.bottomMargin = AndroidUtilities.dp(10);
            textView.setLayoutParams(layoutParams5);
            textView.setText("更改手机号码?");
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resolves to this page's onBackPressed, which stops the countdown and returns
                    // to the phone page.
                    onBackPressed();
                }
            });
        }

        @Override
        public String getHeaderName() {
            return "重置密码";
        }

        @Override
        public void setParams(Bundle params) {
            if (params == null) {
                return;
            }
            codeEdit.setText("");
            this.params = params;
            sending = true;
            phoneNumber = params.getString("PhoneNumber");
            time = 60000;
            if (!TextUtils.isEmpty(phoneNumber)) {
                PhoneFormat.getInstance().init("86");
                String fphone = PhoneFormat.getInstance().format(phoneNumber);
                String str = String.format("我们已经发送验证码到你的手机 %s", fphone);
                try {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
                    TypefaceSpan span = new TypefaceSpan(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
                    // indexOf finds where the formatted number sits in the message; if setting the
                    // span throws, for example when index is -1, the plain string is shown
                    // instead.
                    int index = str.indexOf(fphone);
                    stringBuilder.setSpan(span, index, index + fphone.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    tipView.setText(stringBuilder);
                } catch (Exception e) {
                    FileLog.e("app_log", e);
                    tipView.setText(str);
                }

                AndroidUtilities.showKeyboard(codeEdit);
                codeEdit.requestFocus();

                // Any running countdown is cancelled and its text cleared before the new request,
                // so two timers never tick at once.
                stopTimer();
                clearCodeText();
                resendView.setVisibility(View.GONE);
                requestSmsCode();
            }
        }

        @Override
        public void saveStateParams(Bundle bundle) {
            String code = codeEdit.getText().toString();
            if (code != null && code.length() != 0) {
                bundle.putString("smsview_code", code);
            }
            if (params != null) {
                bundle.putBundle("smsview_params", params);
            }
            if (time != 0) {
                bundle.putInt("time", time);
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
            Integer t = bundle.getInt("time");
            if (t != 0) {
                time = t;
            }
        }

        @Override
        public void onNextPressed() {
            if (sending || submitting) {
                return;
            }
            final String newPwd = newPasswordEdit.getText().toString();
            if (TextUtils.isEmpty(newPwd)) {
                Toast.makeText(LoginActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
                shakeNewPasswordField(false);
                return;
            }
            final String code = codeEdit.getText().toString();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                shakeCodeField(false);
                return;
            }
            if (newPwd.length() < 6) {
                Toast.makeText(LoginActivity.this, "新密码最少6位", Toast.LENGTH_SHORT).show();
                shakeNewPasswordField(false);
                return;
            }

            needShowProgress("正在重置密码...");
            Map<String, Object> args = new FacadeArgs.MapBuilder().build();
            args.put("PHONENUMBER", phoneNumber);
            args.put("CODE", code);
            args.put("NEWPWD", newPwd);
            FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getFacadeName(),
                "UnHandle", "ChangePwdByCode", args);
            Message request = new Message.MessageBuilder<>().withProtocol(protocol).withParser(new JsonParser<String>(new TypeToken<String>() {
            })).build();
            FacadeClient.request(LoginActivity.this, request, new FacadeClient.FacadeCallback() {
                @Override
                public void onResult(Message request, Message response) {
                    submitting = false;
                    needHideProgress();
                    String errorMsg;
                    // The callbacks here treat a null response as a delivered reply whose parsed
                    // body sits in request.protocol. An empty body means success; any other text,
                    // or response.msg when response is non-null, is toasted.
                    if (response == null) {
                        errorMsg = (String) ((ResponseProtocol) request.protocol).getResponse();
                        if (TextUtils.isEmpty(errorMsg)) {
                            stopTimer();
                            // The password page is opened with null params; PasswordView.setParams
                            // returns at once on null, so it keeps the phone number it had before.
                            params = null;
                            SmsCodeView.this.sending = false;
                            switchToView(2, true, params, false);
                            return;
                        }
                    } else {
                        errorMsg = response.msg;
                    }
                    Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTokenTimeout(Message request) {
                    submitting = false;
                    needHideProgress();
                }
            });
        }


        /**
         * Sends ForgetPwd for phoneNumber with a map reply parser. A null response whose map is
         * empty or lacks an ERROR value counts as sent: the countdown restarts at 1:00 and the
         * resend link hides. An ERROR value, or a non-null response, toasts the problem, clears
         * the countdown and shows the resend link so the user can ask again.
         */
        private void requestSmsCode() {
            sending = true;
            needShowProgress("正在请求发送验证码...");
            // This local map shadows the params Bundle field, which is left untouched.
            Map<String, Object> params = new HashMap<>();
            params.put("PHONENUMBER", phoneNumber);
            FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getFacadeName(), "UnHandle", "ForgetPwd", params);
            Message request = new Message.MessageBuilder<>().withProtocol(protocol).withParser(new JsonParser<LinkedTreeMap<String, String>>(new TypeToken<LinkedTreeMap<String, String>>() {
            })).build();
            FacadeClient.request(LoginActivity.this, request, new FacadeClient.FacadeCallback() {
                @Override
                public void onResult(Message request, Message response) {
                    sending = false;
                    needHideProgress();
                    String errorMsg = null;
                    if (response == null) {
                        LinkedTreeMap<String, String> result = (LinkedTreeMap<String, String>) ((ResponseProtocol) request.protocol).getResponse();
                        if (result != null && result.size() > 0) {
                            errorMsg = result.containsKey("ERROR") ? result.get("ERROR") : null;
                        }
                        if (TextUtils.isEmpty(errorMsg)) {
                            stopTimer();
                            // Besides printing 1:00, this resets time to 60000 and stamps
                            // lastCodeTime, the baseline that startTimer's first tick measures
                            // from.
                            setCountdownText(1, 0);
                            startTimer();
                            resendView.setVisibility(View.GONE);
                            return;
                        }
                    } else {
                        errorMsg = "内部错误";
                    }
                    Toast.makeText(getContext(), String.format("请求发送验证码发生未知问题,请稍候再试\n[%s]", errorMsg), Toast.LENGTH_SHORT).show();
                    clearCodeText();
                    stopTimer();
                    resendView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTokenTimeout(Message request) {
                    sending = false;
                }
            });
        }

        /**
         * Cancelling and nulling under timerLock means the next startTimer always builds a new
         * Timer, since a cancelled java.util.Timer cannot schedule again. With no timer running it
         * does nothing.
         */
        private void stopTimer() {
            try {
                synchronized (timerLock) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            } catch (Exception e) {
                FileLog.e("app_log", e);
            }
        }

        /**
         * Also resets time to a full minute and records now as the tick baseline; minutes and
         * seconds are used only for the text, so (1, 0) prints 1:00.
         */
        private void setCountdownText(int minutes, int seconds) {
            time = 60000;
            lastCodeTime = System.currentTimeMillis();
            countdownView.setText(String.format("在 %1$d:%2$02d 之后可以重新发送", minutes, seconds));
        }

        private void clearCodeText() {
            countdownView.setText("");
        }

        private void shakeCodeField(boolean clear) {
            Vibrator v = (Vibrator) LoginActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(200);
            }
            if (clear) {
                codeEdit.setText("");
            }
            AndroidUtilities.shakeTextView(codeEdit, 2, 0);
        }
        private void shakeNewPasswordField(boolean clear) {
            Vibrator v = (Vibrator) LoginActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(200);
            }
            if (clear) {
                newPasswordEdit.setText("");
            }
            AndroidUtilities.shakeTextView(newPasswordEdit, 2, 0);
        }

        /**
         * Schedules a tick every 1000 ms on a Timer thread, starting at once. Each tick subtracts
         * the real time elapsed since the previous tick, so late ticks do not stretch the
         * countdown, and posts the display update to the UI thread. Once time reaches zero or
         * below, the text is cleared, the resend link shows and the timer stops. Nothing happens
         * while a timer already exists.
         */
        private void startTimer() {
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        double currentTime = System.currentTimeMillis();
                        double diff = currentTime - lastCodeTime;
                        lastCodeTime = currentTime;
                        // time is an int and diff a double; the compound assignment converts back
                        // and drops the fraction.
                        time -= diff;
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (time > 0) {
                                    // Example: time = 59800 gives 59800 / 1000 = 59, so minutes =
                                    // 0 and seconds = 59, shown as 0:59.
                                    int minutes = time / 1000 / 60;
                                    int seconds = time / 1000 - minutes * 60;
                                    countdownView.setText(String.format("在 %1$d:%2$02d 之后可以重新发送", minutes, seconds));
                                    resendView.setVisibility(View.GONE);
                                } else {
                                    countdownView.setText("");
                                    resendView.setVisibility(View.VISIBLE);
                                    stopTimer();
                                }
                            }
                        });
                    }
                }, 0, 1000);
            }
        }

        @Override
        public void onBackPressed() {
            stopTimer();
            params = null;
            sending = false;
            switchToView(1, true, params, false);
        }

        @Override
        public void onDestroyActivity() {
            super.onDestroyActivity();
            stopTimer();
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
        public boolean needBackButton() {
            return true;
        }
    }

    /**
     * Password page (index 2), reached when CheckPhoneNumber returns CODE "0". Next sends
     * UserLogin with the phone from params and the typed password, and calls onLoginSuccess when
     * the JSON reply has no ERROR key. The forgot link opens the SMS reset page with the same
     * params plus NeedSendSMS=1.
     */
    public class PasswordView extends SlideView {

        private MaterialEditText passwordEdit;
        private Bundle params;
        private TextView tipView;

        /**
         * Set just before UserLogin is sent and cleared by both callbacks; while true, further
         * presses are ignored.
         */
        private boolean submitting;

        public PasswordView(Context context) {
            super(context);

            setOrientation(LinearLayout.VERTICAL);

            tipView = new TextView(context);
            tipView.setTextColor(0xff757575);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tipView.setGravity(Gravity.LEFT);
            tipView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            String message = "输入账户密码,验证用户安全性";
            tipView.setText(message);
            addView(tipView);
            LayoutParams layoutParams = (LayoutParams) tipView.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT;
            tipView.setLayoutParams(layoutParams);

            passwordEdit = new MaterialEditText(context);
            passwordEdit.setBaseColor(0xff212121);
            passwordEdit.setPrimaryColor(ThemeColors.backgroundColor);
            passwordEdit.setHint("密码");
            passwordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            passwordEdit.setMaxLines(1);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // A password input type gives the field a monospace typeface; resetting it to DEFAULT
            // keeps the normal font while the transformation masks the characters.
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordEdit.setTypeface(Typeface.DEFAULT);
            addView(passwordEdit);
            LayoutParams layoutParams1 = (LayoutParams) passwordEdit.getLayoutParams();
            layoutParams1.width = LayoutParams.MATCH_PARENT;
            layoutParams1.height = LayoutParams.WRAP_CONTENT;
            layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams1.topMargin = AndroidUtilities.dp(20);
            passwordEdit.setLayoutParams(layoutParams1);
            // The keyboard's next action submits, the same as the check button.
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
            textView.setGravity(Gravity.TOP | Gravity.LEFT);
            textView.setTextColor(getResources().getColor(R.color.text_primary));
            textView.setText("忘记密码?");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            textView.setPadding(0, AndroidUtilities.dp(14), 0, 0);
            addView(textView);
            LayoutParams layoutParams6 = (LayoutParams) textView.getLayoutParams();
            layoutParams6.width = LayoutParams.WRAP_CONTENT;
            layoutParams6.height = LayoutParams.WRAP_CONTENT;
            layoutParams6.gravity = Gravity.TOP | Gravity.LEFT;
            textView.setLayoutParams(layoutParams6);

            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setMessage("我们将向注册的手机号码发送一条包含验证码的短信");
                    builder.setTitle("忘记密码");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // bundle is the page's own params object, not a copy, so NeedSendSMS
                            // stays in it afterwards. params must already have been set by
                            // setParams. back=true makes the SMS page enter from the left.
                            Bundle bundle = params;
                            bundle.putString("NeedSendSMS","1");
                            switchToView(4, true, bundle, true);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    showDialog(builder.create());
                }
            });
        }

        @Override
        public String getHeaderName() {
            return "密码";
        }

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
        }

        @Override
        public void saveStateParams(Bundle bundle) {
            if (params != null) {
                bundle.putBundle("passview_params", params);
            }
        }

        @Override
        public void restoreStateParams(Bundle bundle) {
            params = bundle.getBundle("passview_params");
            if (params != null) {
                setParams(params);
            }
            String code = bundle.getString("passview_code");
            if (code != null) {
                passwordEdit.setText(code);
            }
        }

        @Override
        public void onNextPressed() {
            if (submitting) {
                return;
            }

            final String phoneNumber = params.getString("PhoneNumber");
            final String password = passwordEdit.getText().toString();
            if (password.length() == 0) {
                shakePasswordField(false);
                return;
            }
            submitting = true;

            needShowProgress("正在验证用户信息...");
            Map<String, Object> args = new FacadeArgs.MapBuilder().build();
            args.put("PHONENUMBER", phoneNumber);
            args.put("PASSWORD", password);
            args.put("REQUESTID", "PRIMEVIP");
            FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getFacadeName(), "UnHandle", "UserLogin", args);
            Message request = new Message.MessageBuilder<>().withProtocol(protocol).build();
            FacadeClient.request(LoginActivity.this, request, new FacadeClient.FacadeCallback() {
                @Override
                public void onResult(Message request, Message response) {
                    submitting = false;
                    needHideProgress();
                    String errorText = null;
                    // The raw body is parsed with org.json. Without an ERROR key, USERGUID is read
                    // and login succeeds. Malformed JSON, or a reply lacking USERGUID, throws
                    // JSONException; that is printed and leaves errorText null for the toast.
                    if (response == null) {
                        final ResponseProtocol protocol = (ResponseProtocol) request.protocol;
                        try {
                            JSONObject json = new JSONObject((String) protocol.getResponse());
                            if (!json.has("ERROR")) {
                                String clientGuid = json.getString("USERGUID");
                                onLoginSuccess(clientGuid, phoneNumber, password);
                                return;
                            } else {
                                errorText = json.getString("ERROR");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        errorText = response.msg;
                    }
                    Toast.makeText(LoginActivity.this, errorText, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTokenTimeout(Message request) {
                    submitting = false;
                    needHideProgress();
                }
            });
        }

        @Override
        public void onBackPressed() {
            switchToView(1, true, params, false);
            params = null;
        }

        @Override
        public boolean needBackButton() {
            return true;
        }

        /**
         * Vibrates for 200 ms and shakes tipView, the line above the field; clear=true also
         * empties the password.
         */
        private void shakePasswordField(boolean clear) {
            Vibrator v = (Vibrator) LoginActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(200);
            }
            if (clear) {
                passwordEdit.setText("");
            }
            AndroidUtilities.shakeTextView(tipView, 2, 0);
        }

        @Override
        public void onShow() {
            super.onShow();
            if (passwordEdit != null) {
                passwordEdit.requestFocus();
                passwordEdit.setSelection(passwordEdit.length());
            }
        }
    }

    /**
     * Random-password page (index 3), reached when CheckPhoneNumber returns CODE "1". The code
     * typed here goes out as PASSWORD in UserLogin, so success passes through onLoginSuccess just
     * like the password page and stores the code as the password.
     */
    public class RandomCodeView extends SlideView {

        private Bundle params;
        private String phoneNumber;
        private TextView phoneTipView;
        private MaterialEditText codeEdit;
        private TextView countdownView;
        private TextView resendView;

        private Timer timer;
        private final Object timerLock = new Object();
        private volatile int time = 60000;

        private boolean sending = false;
        private boolean submitting = false;

        private String lastError = "";

        public RandomCodeView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);

            phoneTipView = new TextView(context);
            phoneTipView.setTextColor(0xff757575);
            phoneTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            phoneTipView.setGravity(Gravity.LEFT);
            phoneTipView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            addView(phoneTipView);
            LayoutParams layoutParams = (LayoutParams) phoneTipView.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT;
            phoneTipView.setLayoutParams(layoutParams);

            codeEdit = new MaterialEditText(context);
            codeEdit.setBaseColor(0xff212121);
            codeEdit.setPrimaryColor(ThemeColors.backgroundColor);
            codeEdit.setHint("随机密码");
            AndroidUtilities.clearCursorDrawable(codeEdit);
            codeEdit.setHintTextColor(0xff979797);
            codeEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            codeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            codeEdit.setMaxLines(1);
            addView(codeEdit);
            LayoutParams layoutParams1 = (LayoutParams) codeEdit.getLayoutParams();
            layoutParams1.width = LayoutParams.MATCH_PARENT;
            layoutParams1.height = LayoutParams.WRAP_CONTENT;
            layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams1.topMargin = AndroidUtilities.dp(20);
            codeEdit.setLayoutParams(layoutParams1);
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

            countdownView = new TextView(context);
            countdownView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            countdownView.setTextColor(0xff757575);
            countdownView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            countdownView.setGravity(Gravity.LEFT);
            addView(countdownView);
            LayoutParams layoutParams2 = (LayoutParams) countdownView.getLayoutParams();
            layoutParams2.width = LayoutParams.WRAP_CONTENT;
            layoutParams2.height = LayoutParams.WRAP_CONTENT;
            layoutParams2.gravity = Gravity.LEFT;
            layoutParams2.topMargin = AndroidUtilities.dp(30);
            countdownView.setLayoutParams(layoutParams2);

            resendView = new TextView(context);
            resendView.setText("没有收到短信,重新发送?");
            // time starts at 60000, so the resend link starts hidden; setParams decides its
            // visibility afterwards.
            resendView.setVisibility(time < 1000 ? View.VISIBLE : View.GONE);
            resendView.setGravity(Gravity.LEFT);
            resendView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            resendView.setTextColor(getResources().getColor(R.color.text_primary));
            resendView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            resendView.setPadding(0, AndroidUtilities.dp(2), 0, AndroidUtilities.dp(12));
            addView(resendView);
            LayoutParams layoutParams3 = (LayoutParams) resendView.getLayoutParams();
            layoutParams3.width = LayoutParams.WRAP_CONTENT;
            layoutParams3.height = LayoutParams.WRAP_CONTENT;
            layoutParams3.gravity = Gravity.LEFT;
            layoutParams3.topMargin = AndroidUtilities.dp(20);
            resendView.setLayoutParams(layoutParams3);
            resendView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    resendCode();
                }
            });

            LinearLayout frameLayout1 = new LinearLayout(context);
            frameLayout1.setGravity(Gravity.BOTTOM);
            addView(frameLayout1);
            LayoutParams layoutParams4 = (LayoutParams) frameLayout1.getLayoutParams();
            layoutParams4.width = LayoutParams.MATCH_PARENT;
            layoutParams4.height = LayoutParams.MATCH_PARENT;
            frameLayout1.setLayoutParams(layoutParams4);

            TextView textView = new TextView(context);
            textView.setGravity(Gravity.LEFT);
            textView.setTextColor(getResources().getColor(R.color.text_primary));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            textView.setPadding(0, AndroidUtilities.dp(24), 0, 0);
            frameLayout1.addView(textView);
            LayoutParams layoutParams5 = (LayoutParams) textView.getLayoutParams();
            layoutParams5.width = LayoutParams.WRAP_CONTENT;
            layoutParams5.height = LayoutParams.WRAP_CONTENT;
            layoutParams5.gravity = Gravity.BOTTOM | Gravity.LEFT;
            layoutParams5.bottomMargin = AndroidUtilities.dp(10);
            textView.setLayoutParams(layoutParams5);
            textView.setText("更改手机号码?");
            // onBackPressed first stops the timer and sets params to null, so page 0 receives null
            // and enters from the left.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                    switchToView(0, true, params, true);
                }
            });
        }

        @Override
        public String getHeaderName() {
            return "短信随机密码";
        }

        @Override
        public void setParams(Bundle params) {
            if (params == null) {
                return;
            }
            codeEdit.setText("");
            this.params = params;
            sending = true;
            phoneNumber = params.getString("PhoneNumber");
            time = 60000;
            if (!TextUtils.isEmpty(phoneNumber)) {
                PhoneFormat.getInstance().init("86");
                String fphone = PhoneFormat.getInstance().format(phoneNumber);
                String str = String.format("我们已经发送随机密码到你的手机 %s", fphone);
                try {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
                    TypefaceSpan span = new TypefaceSpan(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
                    int index = str.indexOf(fphone);
                    stringBuilder.setSpan(span, index, index + fphone.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    phoneTipView.setText(stringBuilder);
                } catch (Exception e) {
                    FileLog.e("app_log", e);
                    phoneTipView.setText(str);
                }

                AndroidUtilities.showKeyboard(codeEdit);
                codeEdit.requestFocus();

                stopTimer();
                clearCountdownText();
                // PhoneInputView copies the reply's SMS value into NeedSendSMS before switching
                // here.
                if (TextUtils.equals("1", params.getString("NeedSendSMS"))) {
                    sending = false;
                    resendView.setVisibility(View.VISIBLE);
                } else {
                    resendView.setVisibility(View.GONE);
                    resendCode();
                    sending = false;
                }
            }
        }

        @Override
        public void saveStateParams(Bundle bundle) {
            if (params != null) {
                bundle.putBundle("smsview_params", params);
            }
            if (time != 0) {
                bundle.putInt("time", time);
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
            Integer t = bundle.getInt("time");
            if (t != 0) {
                time = t;
            }
        }

        @Override
        public void onNextPressed() {
            if (sending || submitting) {
                return;
            }
            final String code = codeEdit.getText().toString();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(LoginActivity.this, "请输入随即密码", Toast.LENGTH_SHORT).show();
                shakeCodeField(false);
                return;
            }

            needShowProgress("正在验证用户信息...");
            Map<String, Object> args = new FacadeArgs.MapBuilder().build();
            args.put("PHONENUMBER", phoneNumber);
            args.put("PASSWORD", code);
            args.put("REQUESTID", "PRIMEVIP");
            FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getFacadeName(), "UnHandle", "UserLogin", args);
            Message request = new Message.MessageBuilder<>().withProtocol(protocol).withParser(new JsonParser<String>(new TypeToken<String>() {
            })).build();
            FacadeClient.request(LoginActivity.this, request, new FacadeClient.FacadeCallback() {
                @Override
                public void onResult(Message request, Message response) {
                    submitting = false;
                    needHideProgress();
                    String errorText = null;
                    // Same handling as the password page: a JSON body without ERROR yields
                    // USERGUID and success, and an ERROR value or response.msg is toasted.
                    if (response == null) {
                        final ResponseProtocol protocol = (ResponseProtocol) request.protocol;
                        try {
                            JSONObject json = new JSONObject((String) protocol.getResponse());
                            if (!json.has("ERROR")) {
                                String clientGuid = json.getString("USERGUID");
                                onLoginSuccess(clientGuid, phoneNumber, code);
                                return;
                            } else {
                                errorText = json.getString("ERROR");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        errorText = response.msg;
                    }
                    Toast.makeText(LoginActivity.this, errorText, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTokenTimeout(Message request) {
                    submitting = false;
                    needHideProgress();
                }
            });
        }

        private void resendCode() {

        }

        private void shakeCodeField(boolean clear) {
            Vibrator v = (Vibrator) LoginActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(200);
            }
            if (clear) {
                codeEdit.setText("");
            }
            AndroidUtilities.shakeTextView(codeEdit, 2, 0);
        }

        private void stopTimer() {
            try {
                synchronized (timerLock) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            } catch (Exception e) {
                FileLog.e("app_log", e);
            }
        }

        private void clearCountdownText() {
            countdownView.setText("");
        }

        @Override
        public void onBackPressed() {
            stopTimer();
            params = null;
            sending = false;
        }

        @Override
        public void onDestroyActivity() {
            super.onDestroyActivity();
            stopTimer();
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

    }

    /**
     * Organization page (index 0). It checks the typed code with CheckOrgGuid through
     * ConnectManager and, when CHECK is "1", opens the phone page with OrganizationCode in params.
     */
    public class OrganizationCodeView extends SlideView {

        private MaterialEditText orgCodeEdit;

        /**
         * Set when CheckOrgGuid is sent and cleared when its reply arrives; presses in between are
         * ignored.
         */
        private boolean submitting = false;

        public OrganizationCodeView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            LinearLayout editLayout = new LinearLayout(context);
            editLayout.setOrientation(LinearLayout.VERTICAL);
            addView(editLayout);
            LayoutParams layoutParams = (LayoutParams) editLayout.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.topMargin = AndroidUtilities.dp(20);
            editLayout.setLayoutParams(layoutParams);

            orgCodeEdit = new MaterialEditText(context);
            orgCodeEdit.setBaseColor(0xff212121);
            orgCodeEdit.setPrimaryColor(ThemeColors.backgroundColor);
            orgCodeEdit.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
            orgCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            AndroidUtilities.clearCursorDrawable(orgCodeEdit);
            orgCodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            orgCodeEdit.setMaxLines(1);
            orgCodeEdit.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            orgCodeEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            editLayout.addView(orgCodeEdit);
            LayoutParams layoutParams1 = (LayoutParams) orgCodeEdit.getLayoutParams();
            layoutParams1.width = LayoutParams.MATCH_PARENT;
            layoutParams1.height = LayoutParams.WRAP_CONTENT;
            orgCodeEdit.setLayoutParams(layoutParams1);
            orgCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_NEXT) {
                        onNextPressed();
                        return true;
                    }
                    return false;
                }
            });

            TextView hint = new TextView(context);
            hint.setText("输入所属公司的企业号.");
            hint.setTextColor(0xff757575);
            hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            hint.setGravity(Gravity.LEFT);
            hint.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            addView(hint);
            LayoutParams layoutParams3 = (LayoutParams) hint.getLayoutParams();
            layoutParams3.width = LayoutParams.WRAP_CONTENT;
            layoutParams3.height = LayoutParams.WRAP_CONTENT;
            layoutParams3.topMargin = AndroidUtilities.dp(28);
            layoutParams3.bottomMargin = AndroidUtilities.dp(10);
            layoutParams3.gravity = Gravity.LEFT;
            hint.setLayoutParams(layoutParams3);

            TextView skipText = new TextView(context);
            skipText.setGravity(Gravity.LEFT);
            skipText.setTextColor(getResources().getColor(R.color.text_primary));
            skipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            skipText.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            skipText.setPadding(0, AndroidUtilities.dp(24), 0, 0);
            addView(skipText, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 0, 0, 0, 10));
            skipText.setText("没有企业号,跳过?");
            // INVISIBLE keeps the link's layout space. Its handler would open the phone page with
            // an empty OrganizationCode, which still counts as present for the change-organization
            // link.
            skipText.setVisibility(View.INVISIBLE);
            skipText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putString("OrganizationCode", "");
                    switchToView(1, true, args, true);
                }
            });

            // Focus and keyboard are requested in the constructor, before the page is attached;
            // onShow requests focus again when the page appears.
            AndroidUtilities.showKeyboard(orgCodeEdit);
            orgCodeEdit.requestFocus();
        }

        @Override
        public void onNextPressed() {
            if (submitting) {
                return;
            }
            final String organizationCode = orgCodeEdit.getText().toString();
            if (!TextUtils.isEmpty(organizationCode)) {
                // Final so the reply callback can pass it on; it holds only OrganizationCode.
                final Bundle args = new Bundle();
                args.putString("OrganizationCode", organizationCode);
                submitting = true;
                needShowProgress("正在验证企业号...");
                Map<String, Object> args1 = new HashMap<>();
                args1.put("ORGGUID", organizationCode);
                args1.put("REQUESTID", "PRIMEVIP");
                FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getFacadeName(), "UnHandle", "CheckOrgGuid", args1);
                RMConnect connect = new RMConnect.Builder(LoginActivity.class).withProtocol(protocol).withParser(new JSONNodeParser()).withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(Message request, Message response) {
                        submitting = false;
                        if (response == null) {
                            JsonNode node = (JsonNode) ((ResponseProtocol) request.protocol).getResponse();
                            if (TextUtils.equals("1", node.get("CHECK").asText())) {
                                JsonNode orgInfo = node.get("ORGINFO");
                                args.getString("OrganizationCode");
                                orgInfo.get("SHOPORGGUID").asText();
                                orgInfo.get("HXAPPKEY").asText();
                                // back=true, so the phone page enters from the left although this
                                // is the forward step.
                                switchToView(1, true, args, true);
                            } else {
                                showMessage(getString(R.string.app_name), "企业号不能通过验证,请更换一个企业号或者询问公司管理员.");
                            }
                        } else {
                            if (response.code != 0) {
                                showMessage(getString(R.string.app_name), response.msg);
                            }
                        }
                        needHideProgress();
                    }
                }).build();
                // getContext() is the LoginActivity that built this page.
                ConnectManager.getInstance().request(getContext(), connect);
            } else {
                showMessage(getString(R.string.app_name), "请输入所属公司的企业号");
            }
        }

        @Override
        public void restoreStateParams(Bundle bundle) {
            String code = bundle.getString("organization_code");
            if (code != null) {
                orgCodeEdit.setText(code);
            }
        }

        @Override
        public String getHeaderName() {
            return "所属公司企业号";
        }

        @Override
        public void saveStateParams(Bundle bundle) {
            String code = orgCodeEdit.getText().toString();
            if (code != null && code.length() != 0) {
                bundle.putString("organization_code", code);
            }
        }

        @Override
        public void onShow() {
            super.onShow();
            if (orgCodeEdit != null) {
                orgCodeEdit.requestFocus();
                orgCodeEdit.setSelection(orgCodeEdit.length());
            }
        }
    }

    /**
     * Phone page (index 1). It takes an 11-digit number starting with 1 and checks it with
     * CheckPhoneNumber against the OrganizationCode in params. The reply's CODE routes onward: "1"
     * goes to the random-password page and "0" to the password page.
     */
    public class PhoneInputView extends SlideView {
        private MaterialEditText phoneEdit;
        private TextView changeOrgView;
        private Bundle params;
        private boolean busy = false;
        private boolean submitting = false;

        public PhoneInputView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);

            LinearLayout editLayout = new LinearLayout(context);
            editLayout.setOrientation(LinearLayout.HORIZONTAL);
            addView(editLayout);
            LayoutParams layoutParams = (LayoutParams) editLayout.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.topMargin = AndroidUtilities.dp(20);
            editLayout.setLayoutParams(layoutParams);

            phoneEdit = new MaterialEditText(context);
            phoneEdit.setBaseColor(0xff212121);
            phoneEdit.setPrimaryColor(ThemeColors.backgroundColor);
            phoneEdit.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
            phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            AndroidUtilities.clearCursorDrawable(phoneEdit);

            phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            phoneEdit.setMaxLines(1);
            phoneEdit.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            phoneEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            editLayout.addView(phoneEdit);
            LayoutParams layoutParams1 = (LayoutParams) phoneEdit.getLayoutParams();
            layoutParams1.width = LayoutParams.MATCH_PARENT;
            layoutParams1.height = LayoutParams.WRAP_CONTENT;
            phoneEdit.setLayoutParams(layoutParams1);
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
            String message = String.format("使用手机号码快捷登录%s.未注册用户,赶快加入我们吧.", getString(R.string.app_name));
            textView.setText(message);
            textView.setTextColor(0xff757575);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setGravity(Gravity.LEFT);
            textView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            addView(textView);
            LayoutParams layoutParams2 = (LayoutParams) textView.getLayoutParams();
            layoutParams2.width = LayoutParams.WRAP_CONTENT;
            layoutParams2.height = LayoutParams.WRAP_CONTENT;
            layoutParams2.topMargin = AndroidUtilities.dp(28);
            layoutParams2.bottomMargin = AndroidUtilities.dp(10);
            layoutParams2.gravity = Gravity.LEFT;
            textView.setLayoutParams(layoutParams2);

            LinearLayout faqContainer = new LinearLayout(context);
            faqContainer.setGravity(Gravity.BOTTOM);
            addView(faqContainer);
            LayoutParams layoutParams3 = (LayoutParams) faqContainer.getLayoutParams();
            layoutParams3.width = LayoutParams.MATCH_PARENT;
            layoutParams3.height = LayoutParams.MATCH_PARENT;
            faqContainer.setLayoutParams(layoutParams3);

            changeOrgView = new TextView(context);
            changeOrgView.setText("变更企业号?");
            changeOrgView.setGravity(Gravity.LEFT);
            changeOrgView.setTextColor(0xff4d83b3);
            changeOrgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            changeOrgView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            changeOrgView.setPadding(0, AndroidUtilities.dp(24), 0, 0);
            faqContainer.addView(changeOrgView);
            LayoutParams layoutParams7 = (LayoutParams) changeOrgView.getLayoutParams();
            layoutParams7.width = LayoutParams.WRAP_CONTENT;
            layoutParams7.height = LayoutParams.WRAP_CONTENT;
            layoutParams7.gravity = Gravity.BOTTOM | Gravity.LEFT;
            layoutParams7.bottomMargin = AndroidUtilities.dp(10);
            changeOrgView.setLayoutParams(layoutParams7);
            changeOrgView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setMessage("是否确认变更企业号?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This calls the page's own onBackPressed, which does nothing; the
                            // switch to page 0 with null params follows and enters from the left.
                            onBackPressed();
                            switchToView(0, true, null, true);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    showDialog(builder.create());
                }
            });
            AndroidUtilities.showKeyboard(phoneEdit);
            phoneEdit.requestFocus();
        }

        @Override
        public String getHeaderName() {
            return "手机号码";
        }

        @Override
        public void setParams(Bundle params) {
            if (params == null) {
                return;
            }
            this.params = params;
            String phone = "";
            if (params.containsKey("PhoneNumber")) {
                phone = params.getString("PhoneNumber");
            }
            if (params.containsKey("OrganizationCode")) {
                changeOrgView.setVisibility(View.VISIBLE);
            } else {
                changeOrgView.setVisibility(View.INVISIBLE);
            }
            phoneEdit.setText(phone);
        }

        @Override
        public void restoreStateParams(Bundle bundle) {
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
            String phone = phoneEdit.getText().toString();
            if (phone != null && phone.length() != 0) {
                bundle.putString("phoneview_phone", phone);
            }
            if (params != null) {
                bundle.putBundle("phoneview_params", params);
            }
        }

        @Override
        public void onNextPressed() {
            if (submitting) {
                return;
            }
            if (phoneEdit.length() == 0) {
                showMessage(getString(R.string.app_name), "请输入手机号码");
                return;
            }
            // Matches exactly 11 digits: a leading 1, a second digit from the class (plus the
            // listed pairs), then 8 more digits. The input is stripped to digits first, so only 3,
            // 5, 7 and 8 count inside the class. Example: 13812345678 matches, while 12812345678
            // fails at its second digit.
            Pattern p = Pattern.compile("^[1]([3|5|7|8][0-9]{1}|59|58|88|89)[0-9]{8}$");
            // stripExceptNumbers keeps only the digits, so spaces or dashes typed by the user do
            // not break the match.
            String phone = PhoneFormat.stripExceptNumbers(PhoneFormat.stripExceptNumbers(phoneEdit.getText().toString()));
            Matcher matcher = p.matcher(phone);
            if (!matcher.find()) {
                showMessage(getString(R.string.app_name), "手机号码格式错误");
                return;
            }
            String orgCode = params.getString("OrganizationCode");

            // args is the same object as params, so the stripped PhoneNumber is stored in this
            // page's params too and travels to the next page.
            final Bundle args = params;
            args.putString("PhoneNumber", phone);

            submitting = true;
            needShowProgress("验证手机号码...");

            // This local map shadows the params field for the rest of the method; the Bundle is
            // reached through args.
            Map<String, Object> params = new HashMap<>();
            params.put("ORGGUID", orgCode);
            params.put("PHONENUMBER", phone);
            FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getFacadeName(), "UnHandle", "CheckPhoneNumber", params);
            Message request = new Message.MessageBuilder<>().withProtocol(protocol).withParser(new JsonParser<LinkedTreeMap<String, String>>(new TypeToken<LinkedTreeMap<String, String>>() {
            })).build();
            FacadeClient.request(LoginActivity.this, request, new FacadeClient.FacadeCallback() {
                @Override
                public void onResult(Message request, Message response) {
                    submitting = false;
                    needHideProgress();
                    if (response == null) {
                        LinkedTreeMap<String, String> result = (LinkedTreeMap<String, String>) ((ResponseProtocol) request.protocol).getResponse();
                        if (result != null && result.size() > 0) {
                            String code = result.get("CODE");
                            // CODE "1" also copies the reply's SMS value into NeedSendSMS, which
                            // RandomCodeView.setParams reads. Any CODE other than "1" or "0" shows
                            // an error, and an empty or null map shows nothing.
                            if (TextUtils.equals("1", code)) {
                                String sms = result.get("SMS");
                                args.putString("NeedSendSMS", sms);
                                switchToView(3, true, args, false);
                            } else if (TextUtils.equals("0", code)) {
                                switchToView(2, true, args, false);
                            } else {
                                showMessage(getString(R.string.app_name), "手机号码异常");
                            }
                        }
                    } else {
                        // A non-null response shows its msg only when its code is non-zero.
                        if (response.code != 0) {
                            showMessage(getString(R.string.app_name), response.msg);
                        }
                    }

                }

                @Override
                public void onTokenTimeout(Message request) {
                }
            });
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
        public void onBackPressed() {

        }
    }
}
