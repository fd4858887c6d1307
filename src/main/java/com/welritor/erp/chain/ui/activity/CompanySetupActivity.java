/*
 * Shows one text field with a done button and binds the user to the entered company code. Tapping
 * done with a non-empty field sends the text as ORGGUID to the facade call UserSaveOrgguid, along
 * with the current token, and shows a progress indicator until the callback arrives. The activity
 * finishes with RESULT_OK only when the reply has no non-empty ERROR entry. Any other reply shows
 * a toast and leaves the screen open for another try. Back and the home item both finish with
 * RESULT_CANCELED.
 */
package com.welritor.erp.chain.ui.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JsonParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;

import java.util.HashMap;
import java.util.Map;

public class CompanySetupActivity extends BaseActionBarActivityWithAnalytics {

    /**
     * Created in onCreate and read by the done handler and onResume; onResume always runs after
     * onCreate, so it is set by then.
     */
    private MaterialEditText companyInput;

    /**
     * The code goes out unchanged, with no trimming. The progress indicator shown here is hidden
     * again in both callback paths.
     */
    private void bindCompany(final String INCODE) {
        needShowProgress("正在绑定企业号...");
        final Map<String, Object> placeOrderMap = new HashMap<>();
        placeOrderMap.put("ORGGUID", INCODE);
        FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getFacadeUrl(), "handle", "UserSaveOrgguid", placeOrderMap);
        protocol.withToken(AppFacadeToken.getInstance().getToken());
        FacadeClient.request(CompanySetupActivity.this,
                new Message.MessageBuilder().withProtocol(protocol)
                        .withParser(new JsonParser<LinkedTreeMap<String, String>>(new TypeToken<LinkedTreeMap<String, String>>() {
                        })).build(), new FacadeClient.FacadeCallback() {
                    @Override
                    public void onResult(Message message, Message error) {
                        needHideProgress();
                        if (error == null) {
                            // JsonParser was built with a TypeToken for a string map, so the
                            // response is read back as that map; the cast is unchecked.
                            @SuppressWarnings("unchecked") LinkedTreeMap<String, String> result = ((ResponseProtocol<LinkedTreeMap<String, String>>) message.protocol).getResponse();
                            String tError = null;
                            // A null or empty map leaves tError null, and an ERROR value of "" is
                            // also empty to TextUtils.isEmpty, so both count as success. For
                            // example, {} finishes with RESULT_OK, while {"ERROR":"x"} shows a
                            // toast reading x.
                            if (result != null && result.size() > 0) {
                                tError = result.get("ERROR");
                            }
                            if (TextUtils.isEmpty(tError)) {
                                finishWithResult(true);
                            } else {
                                Toast.makeText(CompanySetupActivity.this, tError, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A transport or parse failure shows a fixed toast, and the activity
                            // stays open so the user can retry.
                            Toast.makeText(CompanySetupActivity.this, "绑定企业号失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onTokenTimeout(Message message) {
                        // The progress indicator must be hidden here too, or it would stay on
                        // screen after a token timeout.
                        needHideProgress();
                        Toast.makeText(CompanySetupActivity.this, "请求被拒绝,请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Every exit from this screen passes through here, so the caller gets RESULT_OK only after a
     * successful bind.
     */
    private void finishWithResult(boolean success) {
        if (success) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through finishWithResult so it sets RESULT_CANCELED explicitly, the same
        // as the home item.
        finishWithResult(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer content = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar mActionBar = new ActionBar(this);
        content.addView(mActionBar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mActionBar.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        mActionBar.setLayoutParams(layoutParams);
        setContentView(content, mActionBar);
        mActionBar.setAllowOverlayTitle(true);
        mActionBar.setTitle("绑定企业号");
        mActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is treated as cancel. Id 1 is the done item added below with
                // addItemWithWidth.
                if (id == -1) {
                    finishWithResult(false);
                } else if (id == 1) {
                    // An empty field is ignored without any message. Only the length is checked,
                    // so text made only of spaces is still sent.
                    if (companyInput.getText().length() == 0) {
                        return;
                    }
                    final String companyID = companyInput.getText().toString();
                    bindCompany(companyID);
                }
            }
        });
        ActionBarMenu menu = mActionBar.createMenu();
        // The id 1 here must match the branch in onItemClick.
        menu.addItemWithWidth(1, R.drawable.ic_done, AndroidUtilities.dp(56));

        LinearLayout mainView = new LinearLayout(this);
        mainView.setOrientation(LinearLayout.VERTICAL);
        content.addView(mainView);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mainView.getLayoutParams();
        layoutParams1.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams1.height = LinearLayout.LayoutParams.MATCH_PARENT;
        mainView.setLayoutParams(layoutParams1);
        //disable others touch
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        companyInput = new MaterialEditText(this);
        companyInput.setBaseColor(0xFF212121);
        companyInput.setPrimaryColor(ThemeColors.backgroundColor);
        companyInput.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        companyInput.setInputType(InputType.TYPE_CLASS_TEXT);
        companyInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        companyInput.setMaxLines(1);
        companyInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        companyInput.setHint("输入企业号");
        mainView.addView(companyInput, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 36, 24, 24, 24, 0));
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so focus and the soft keyboard come back each time the user
        // returns to the screen.
        companyInput.requestFocus();
        AndroidUtilities.showKeyboard(companyInput);
    }
}
