/*
 * Password prompt that logs the stored ERP user of the "facade_app" facade in again. onCreate
 * reads the user name from the facade's token. If the facade or the user name is missing, it
 * finishes at once with return_action -1. A successful login takes one of two paths. It either
 * posts the authEvent from the launching intent on the RxBus, or, when there is no event, returns
 * request_id with RESULT_OK and posts erpAuthSucceeded through NotificationCenter2. Both paths
 * then finish. A failed login keeps the screen open, shakes the field and shows the server's
 * description. Confirming an account switch resets AuthPreferences and finishes with return_action
 * 0.
 */
package com.welritor.erp.library.ui.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Pair;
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
import com.welritor.android.rx.xrxbus.RxBus;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.ui.input.cells.TextCheckCell;
import com.welritor.erp.library.R;
import com.welritor.erp.library.account.LoginCallback;
import com.welritor.erp.library.account.LoginHelper;
import com.welritor.erp.library.callback.NotificationCenter2;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.config.ThemeColors;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.event.ERPPostWithAuthEvent;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.j.ServerLogLauncher;
import com.welritor.erp.library.ui.LibLightActionBarActivity;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.ShakeAnimation;

import rx.functions.Action1;

/**
 * 使用facade_app账户登录获取facade授权，需要使用保存的ERP账户
 */
public class ERPAuthActivity extends LibLightActionBarActivity {

    /**
     * Set from token.first in onCreate and sent as the login user in attemptLogin.
     */
    private String erpUserName;
    private TextCheckCell rememberCheckCell;
    private MaterialEditText passwordField;

    /**
     * Starts as "facade_app" and is replaced by the request_cookiekey extra when the intent
     * carries it.
     */
    private String cookieKey = "facade_app";
    /**
     * Stays 0 when the intent has no request_id. It is echoed back only on the RESULT_OK path.
     */
    private long requestId;
    /**
     * When non-null, a successful login posts this event instead of setting a result, and the
     * account-switch link is hidden.
     */
    private ERPPostWithAuthEvent authEvent;

    /**
     * An empty password only shows a toast and sends no request. Otherwise the progress indicator
     * is shown, and each of the three callbacks hides it again.
     */
    private void attemptLogin() {
        String password = passwordField.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            needShowProgress("正在登录ERP应用服务器...");
            LoginHelper.login(this, "facade_app", erpUserName, password, new LoginCallback() {
                @Override
                public void onSuccess(String token) {
                    needHideProgress();
                    // The log launcher starts before the result is returned and the screen closes.
                    ServerLogLauncher.start(ERPAuthActivity.this);
                    returnAuthResult();
                }

                @Override
                public void onError(String error, String errorDes) {
                    needHideProgress();
                    // onError and onFailure get the same handling. The field shakes and the
                    // description from the callback is shown, so the user can retry.
                    passwordField.startAnimation(ShakeAnimation.createShake());
                    MessageDialogs.showShortToast((Context) ERPAuthActivity.this, (CharSequence) errorDes);
                }

                @Override
                public void onFailure(String failureCode, String failureDes) {
                    needHideProgress();
                    passwordField.startAnimation(ShakeAnimation.createShake());
                    MessageDialogs.showShortToast((Context) ERPAuthActivity.this, (CharSequence) failureDes);
                }
            });
        }
    }

    /**
     * Both early exits use RESULT_CANCELED. The caller tells them apart by return_action: -1 when
     * no facade or user name is available, 0 when an account switch was confirmed.
     */
    private void finishWithAction(int action) {
        Intent intent = new Intent();
        intent.putExtra("return_action", action);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    private void returnAuthResult() {
        // On the event path no result is set, so the caller sees the default RESULT_CANCELED, and
        // no erpAuthSucceeded notification is posted.
        if (authEvent != null) {
            RxBus.getDefault().post(authEvent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("request_id", requestId);
            setResult(Activity.RESULT_OK, intent);
            NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.erpAuthSucceeded, "facade_app");
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent.hasExtra("request_cookiekey")) {
            cookieKey = intent.getStringExtra("request_cookiekey");
        }
        requestId = getIntent().getLongExtra("request_id", 0);

        authEvent = ERPPostWithAuthEvent.fromIntent(intent);

        FacadesEntity facade = SessionManager.getInstance().getFacade("facade_app");
        // Returning here leaves the activity with no content view, since the layout is built only
        // after this check.
        if (facade == null) {
            finishWithAction(-1);
            return;
        }

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) actionBar.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        actionBar.setLayoutParams(layoutParams);
        setContentView(container, actionBar);

        setActionBarTitle(actionBar, "ERP绑定用户密码");
        actionBar.setBackButtonImage(0);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // id -1 is the back item and closes without a result. id 1 is the check item added
                // just below and starts the login.
                if (id == -1) {
                    finish();
                } else if (id == 1) {
                    attemptLogin();
                }
            }
        });

        ActionBarMenu checkMenu = actionBar.createMenu();
        checkMenu.addItemWithWidth(1, R.drawable.ic_check_black_24dp, AndroidUtilities.dp(56));

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        container.addView(linearLayout);
        layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        linearLayout.setLayoutParams(layoutParams);
        // Consume touches so they do not pass through the content area
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        TextView textView = new TextView(this);
        // A null token, or an empty first value, sends control to the else branch at the end,
        // which finishes with -1.
        Pair<String, String> token = facade.handleToken();
        if (token != null && !TextUtils.isEmpty(token.first)) {
            erpUserName = token.first;
            String dbName = facade.getDbName();
            // The label names the database only when the facade reports one.
            if (TextUtils.isEmpty(dbName)) {
                textView.setText(String.format("已绑定ERP用户 \n%s", erpUserName));
            } else {
                textView.setText(String.format("已绑定ERP(%s) \n用户:%s", dbName, erpUserName));
            }

            textView.setTextColor(0xff212121);
            textView.setGravity(Gravity.LEFT);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 24, 24, 0));

            passwordField = new MaterialEditText(this);

            passwordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            passwordField.setBaseColor(0xff212121);
            passwordField.setPrimaryColor(ThemeColors.textPrimaryColor);
            passwordField.setMaxLines(1);
            passwordField.setLines(1);
            passwordField.setSingleLine(true);
            passwordField.setGravity(Gravity.LEFT);
            // The DONE action is handled by the listener below, which starts the login. NEXT is
            // accepted there too.
            passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // Setting the password input type switches the field to a monospace typeface, so the
            // default typeface is restored afterwards.
            passwordField.setTypeface(Typeface.DEFAULT);
            linearLayout.addView(passwordField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 24, 24, 0));
            passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_NEXT || i == EditorInfo.IME_ACTION_DONE) {
                        attemptLogin();
                        return true;
                    }
                    return false;
                }
            });

            TextView helpLoginTextView = new TextView(this);
            helpLoginTextView.setText("请输入绑定的企业ERP用户密码.");

            helpLoginTextView.setTextColor(0xff757575);
            helpLoginTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            helpLoginTextView.setGravity(Gravity.LEFT);
            helpLoginTextView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            linearLayout.addView(helpLoginTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 24, 28, 24, 10));

            rememberCheckCell = new TextCheckCell(this);
            linearLayout.addView(rememberCheckCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 8, 8, 8, 8));
            // The initial check state comes from SessionManager. Each click toggles the stored
            // setting and redraws the cell with the value the toggle returns, so the cell always
            // shows what is stored.
            rememberCheckCell.setTextAndCheck("记住密码", SessionManager.getInstance().isRememberPasscode(this), false);
            RxViewAction.clickNoDouble(rememberCheckCell).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    boolean isCheck = SessionManager.getInstance().toggleRememberPasscode(ERPAuthActivity.this);
                    rememberCheckCell.setTextAndCheck("记住密码", isCheck, false);
                }
            });

            LinearLayout helpLayout = new LinearLayout(this);
            helpLayout.setGravity(Gravity.BOTTOM);
            linearLayout.addView(helpLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 24, 28, 24, 10));
            // The account-switch link is shown only when no authEvent drives this screen.
            helpLayout.setVisibility(authEvent == null ? View.VISIBLE : View.GONE);
            TextView changeBindTextView = new TextView(this);
            changeBindTextView.setText("切换医药365账户(手机号码)?");
            changeBindTextView.setGravity(Gravity.LEFT);
            changeBindTextView.setTextColor(0xff4d83b3);
            changeBindTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            changeBindTextView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            changeBindTextView.setPadding(0, AndroidUtilities.dp(24), 0, 0);
            helpLayout.addView(changeBindTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 0, 0, 0, AndroidUtilities.dp(10)));
            changeBindTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ERPAuthActivity.this);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setMessage("是否确认切换医药365账户?");
                    // The confirming action sits on the negative button and the dismissing one on
                    // the positive button. A null listener simply closes the dialog.
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AuthPreferences.resetAuth();
                            finishWithAction(0);
                        }
                    });
                    builder.setPositiveButton("取消", null);
                    showDialog(builder.create());
                }
            });
        } else {
            finishWithAction(-1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus and the keyboard go to the password field each time the screen comes to the front.
        passwordField.requestFocus();
        AndroidUtilities.showKeyboard(passwordField);
    }
}
