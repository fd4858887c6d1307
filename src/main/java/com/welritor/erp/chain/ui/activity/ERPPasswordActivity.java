/*
 * Asks for the ERP password of the user bound to a session facade and reports whether login
 * succeeded. onCreate reads the target cookie and request id from the intent and loads the facade;
 * without one it cancels at once. submitLogin sends the stored user name and typed password
 * through LoginHelper. Success returns RESULT_OK plus a NotificationCenter2 broadcast, so both
 * startActivityForResult callers and notification observers learn of it. Error and failure look
 * the same to the user: a shake and a toast.
 */
package com.welritor.erp.chain.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.ui.input.cells.TextCheckCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.library.account.LoginCallback;
import com.welritor.erp.library.account.LoginHelper;
import com.welritor.erp.library.callback.NotificationCenter2;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.j.ServerLogLauncher;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.ShakeAnimation;

import rx.functions.Action1;

public class ERPPasswordActivity extends ThemeActionBarActivity {

    private String requestId;
    private TextCheckCell rememberCheck;
    private MaterialEditText passwordInput;
    private String userName;
    /**
     * Chooses which SessionManager facade to log into; onCreate overwrites it from the
     * target_cookie extra or resets it to the same default.
     */
    private String targetCookie = "facade_app";

    /**
     * Triggered by the check menu item and by the keyboard's Done or Next action. An empty
     * password stops here with a toast and sends no request.
     */
    private void submitLogin() {
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            needShowProgress("正在登录ERP应用服务器...");
            LoginHelper.login(this, targetCookie, userName, password, new LoginCallback() {
                @Override
                public void onSuccess(String token) {
                    needHideProgress();
                    // ServerLogLauncher is started only after a successful login, before the
                    // screen closes.
                    ServerLogLauncher.start(ERPPasswordActivity.this);
                    finishWithResult();
                }

                @Override
                public void onError(String error, String message) {
                    needHideProgress();
                    passwordInput.startAnimation(ShakeAnimation.createShake());
                    MessageDialogs.showShortToast((Context) ERPPasswordActivity.this, (CharSequence) message);
                }

                @Override
                public void onFailure(String error, String message) {
                    needHideProgress();
                    passwordInput.startAnimation(ShakeAnimation.createShake());
                    MessageDialogs.showShortToast((Context) ERPPasswordActivity.this, (CharSequence) message);
                }
            });
        }
    }

    /**
     * Sends the result two ways. Callers using activity results read RESULT_OK with request_id,
     * and observers of erpPasswordVerified get the cookie and request id through
     * NotificationCenter2.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("RESULT", true);
        intent.putExtra("request_id", requestId);
        setResult(Activity.RESULT_OK, intent);
        NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.erpPasswordVerified, targetCookie, requestId);
        finish();
    }

    /**
     * RESULT_CANCELED makes a caller such as ERPActivity finish itself.
     */
    private void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The request id is passed back unchanged in both the result intent and the notification,
        // so a caller can match the reply to its own request.
        if (intent.hasExtra("target_cookie")) {
            targetCookie = intent.getStringExtra("target_cookie");
        } else {
            targetCookie = "facade_app";
        }
        requestId = getIntent().getStringExtra("request_id");
        FacadesEntity facadesEntity = SessionManager.getInstance().getFacade(targetCookie);
        // Without a facade there is no user to log in, so the screen cancels before any view is
        // built. Calling finish inside onCreate skips onResume, which would otherwise touch the
        // missing passwordInput.
        if (facadesEntity == null) {
            cancel();
            return;
        }

        ActionBarLayout.LinearLayoutContainer layoutContainer = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        layoutContainer.addView(actionBar);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) actionBar.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        actionBar.setLayoutParams(lp);
        setContentView(layoutContainer, actionBar);

        setActionBarTitle(actionBar, "输入ERP用户密码");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(final int id) {
                // Leaving through id -1 sets no result, so the caller gets Android's default
                // RESULT_CANCELED. Id 1 is the check item added below.
                if (id == -1) {
                    finish();
                } else if (id == 1) {
                    submitLogin();
                }
            }
        });

        ActionBarMenu menu = actionBar.createMenu();
        menu.addItemWithWidth(1, R.drawable.ic_check_black_24dp, AndroidUtilities.dp(56));

        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        layoutContainer.addView(contentLayout);
        lp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        contentLayout.setLayoutParams(lp);
        // Returning true consumes every touch on the form background, so touches do not fall
        // through to views behind it.
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        {
            TextView userDescView = new TextView(this);
            // The user name is the first element of handleToken's result, and submitLogin sends it
            // with the typed password.
            userName = facadesEntity.handleToken().first;
            String codeG = facadesEntity.getDbName();
            if (TextUtils.isEmpty(codeG)) {
                userDescView.setText(String.format("已绑定ERP用户 \n%s", userName));
            } else {
                userDescView.setText(String.format("已绑定ERP(%s) \n用户:%s", codeG, userName));
            }
            userDescView.setTextColor(0xff212121);
            userDescView.setGravity(Gravity.LEFT);
            userDescView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            contentLayout.addView(userDescView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 24, 24, 0));

            passwordInput = new MaterialEditText(this);
            passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            passwordInput.setBaseColor(0xff212121);
            passwordInput.setPrimaryColor(ThemeColors.backgroundColor);
            passwordInput.setMaxLines(1);
            passwordInput.setLines(1);
            passwordInput.setSingleLine(true);
            passwordInput.setGravity(Gravity.LEFT);
            passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordInput.setTypeface(Typeface.DEFAULT);
            contentLayout.addView(passwordInput, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 24, 24, 0));
            passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    // Next is accepted as well as Done, so a keyboard that reports either action
                    // still submits.
                    if (i == EditorInfo.IME_ACTION_NEXT || i == EditorInfo.IME_ACTION_DONE) {
                        submitLogin();
                        return true;
                    }
                    return false;
                }
            });

            rememberCheck = new TextCheckCell(this);
            contentLayout.addView(rememberCheck, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                    Gravity.LEFT, 8, 8, 8, 8));
            rememberCheck.setTextAndCheck("记住密码", SessionManager.getInstance().isRememberPasscode(this), false);
            RxViewAction.clickNoDouble(rememberCheck).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    // toggleRememberPasscode returns the new stored state, and the checkbox is
                    // redrawn from that value rather than flipped locally, so it always matches
                    // SessionManager.
                    boolean isRemember = SessionManager.getInstance().toggleRememberPasscode(ERPPasswordActivity.this);
                    rememberCheck.setTextAndCheck("记住密码", isRemember, false);
                }
            });
            {
                TextView textView = new TextView(this);
                textView.setText("为什么会显示这个界面?\n\n首次使用ERP相关功能或者ERP用户登录信息缓存失效,都可能导致显示此界面.");
                textView.setTextColor(0xff757575);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setGravity(Gravity.LEFT);
                textView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
                contentLayout.addView(textView, LayoutHelper.createLinear(
                        LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 24, 28, 24, 10));
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        passwordInput.requestFocus();
        AndroidUtilities.showKeyboard(passwordInput);
    }
}
