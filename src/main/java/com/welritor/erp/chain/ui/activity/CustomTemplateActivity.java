/*
 * Sends a push message to one member through either the SendVipSMS or the SendVipWX facade method,
 * letting the user edit a template passed in the intent. onCreate reads content, type, name and
 * phone from the extras and fills the ${客户名称} slot with the name. It then builds an editor, an
 * over-length warning for SMS only, a live preview and a send button. A TextWatcher keeps the
 * preview and warning in step with the editor. The button calls sendMessage, which shows progress
 * and, when DATA is "1", posts a NotificationCenter2 notification and closes the screen.
 */
package com.welritor.erp.chain.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.navigation.SpanUtils;
import com.welritor.erp.library.config.ThemeColors;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 自定义消息模板发送界面
 */

public class CustomTemplateActivity extends LibDarkActionBarActivity {
    /**
     * Phone number from the "vip_phone" extra. It is both the send target and the first line of
     * the preview, and the user cannot edit it.
     */
    private String vipPhone;
    private String messageContent;
    /**
     * Value of the "messageType" extra. "sms_message_push" selects SMS and adds the length
     * warning; any other value selects SendVipWX. It must be non-null, since equals is called on
     * it in onCreate and sendMessage.
     */
    private String messageType;
    /**
     * Created only for SMS and left null otherwise, which is why the TextWatcher checks it before
     * use.
     */
    private TextView overLengthHint;
    private String customerName;

    public void sendMessage(CharSequence phone, String message) {
        // Progress is shown before the request and hidden again in both the result action and the
        // error action.
        needShowProgress("正在发送...");
        Map<String, Object> params = new HashMap<>();
        FacadeProtocol protocol;
        // Both branches send identical PHONE and CONTENT parameters to the same server URL with
        // the current token; only the facade method name differs.
        if (messageType.equals("sms_message_push")) {
            params.put("PHONE", phone);
            params.put("CONTENT", message);
            protocol = new FacadeProtocol(ServerConfig.getServerUrl2(), "handle", "SendVipSMS", params).
                    withToken(AppFacadeToken.getInstance().getToken());
        } else {
            params.put("PHONE", phone);
            params.put("CONTENT", message);
            protocol = new FacadeProtocol(ServerConfig.getServerUrl2(), "handle", "SendVipWX", params).
                    withToken(AppFacadeToken.getInstance().getToken());
        }

        SimpleRxConnectManager.request(this, CustomTemplateActivity.class, protocol, new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> reqObservable) {
                // Parsing runs on the computation scheduler, and the result is switched back to
                // the main thread before any Toast or finish.
                reqObservable
                        .observeOn(Schedulers.computation())
                        .map(new Func1<Pair<Message, Message>, String>() {
                            @Override
                            public String call(Pair<Message, Message> pair) {
                                // A non-null second message marks failure. Throwing RxException
                                // inside map sends it, like any other exception thrown here, to
                                // the error action below instead of the result action.
                                if (pair.second != null) {
                                    throw new RxException(pair.second.msg);
                                }
                                ResponseProtocol responseProtocol = (ResponseProtocol) pair.first.protocol;
                                String result = null;
                                JsonNode response = (JsonNode) responseProtocol.getResponse();
                                if (response != null) {
                                    // DATA is read as text. A null response leaves result null.
                                    result = response.get("DATA").asText();
                                }
                                return result;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String result) {
                                needHideProgress();
                                // Only the exact string "1" counts as sent: other screens receive
                                // the shared notification and this one closes. Any other value
                                // keeps the screen open with its text, so the user can try again.
                                if (result.equals("1")) {
                                    Toast.makeText(CustomTemplateActivity.this, "消息推送成功", Toast.LENGTH_SHORT).show();
                                    NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.notificationName);
                                    finish();
                                } else {
                                    Toast.makeText(CustomTemplateActivity.this, "消息推送失败,请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                needHideProgress();
                                // The server's error text is not shown; every failure gives the
                                // same generic toast.
                                ToastCell.show(CustomTemplateActivity.this, "消息推送失败,请稍后再试");
                            }
                        });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageContent = getIntent().getStringExtra("content");
        messageType = getIntent().getStringExtra("messageType");
        customerName = getIntent().getStringExtra("name");
        // Only the 客户名称 placeholder is replaced, and other placeholders stay in the text as
        // written. For content "尊敬的${客户名称}" and name "张三", the result is "尊敬的张三". If that
        // placeholder is present, the "name" extra must be set, because String.replace does not
        // accept a null replacement.
        if (!TextUtils.isEmpty(messageContent)) {
            for (String placeholder : SpanUtils.extractPlaceholders(messageContent)) {
                if (placeholder.equals("客户名称")) {
                    messageContent = messageContent.replace("${" + placeholder + "}", customerName);
                }
            }
        }
        vipPhone = getIntent().getStringExtra("vip_phone");
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar);
        setContentView(container, actionBar);

        actionBar.setTitle("发送推送消息");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                }
            }
        });

        final MaterialEditText editText = new MaterialEditText(this);
        // This 100-character limit is a MaterialEditText setting, separate from the 70-character
        // SMS warning below.
        editText.setMaxCharacters(100);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        editText.setBaseColor(0xFF212121);
        editText.setPrimaryColor(ThemeColors.textPrimaryColor);
        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setHint("请输入自定义模板内容");
        editText.setText(TextUtils.isEmpty(messageContent) ? "" : (messageContent));
        // Returning true for IME_ACTION_NEXT consumes that keyboard action, so pressing next does
        // nothing. Other actions are left to the default handling.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    return true;
                }
                return false;
            }
        });
        container.addView(editText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 16, 16, 0));
        // The warning view is added right under the editor and stays hidden until the text passes
        // 70 characters.
        if (messageType.equals("sms_message_push")) {
            overLengthHint = new TextView(this);
            overLengthHint.setTextColor(getResources().getColor(R.color.md_red_400));
            overLengthHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            overLengthHint.setText("字符长度超过70个,短信将分为多条发送");
            container.addView(overLengthHint, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 16, 8, 16, 0));
            overLengthHint.setVisibility(View.GONE);
        }

        final TextView view = new TextView(this);
        view.setTextColor(getResources().getColor(R.color.body_text_1));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        view.setSingleLine(false);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setBackground(getResources().getDrawable(R.drawable.text_background));
        view.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(6));
        // The preview is filled here because the TextWatcher is attached only at the end of
        // onCreate and does not fire for this initial text. For the same reason, the length
        // warning stays hidden for long initial content until the first edit.
        view.setText(vipPhone + ":" + "\n\n" + (TextUtils.isEmpty(messageContent) ? "" : messageContent));
        container.addView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 240, 16, 16, 16, 0));
        FrameLayout layout = new FrameLayout(this);
        final TextView submit = new TextView(this);
        submit.setClickable(true);
        submit.setGravity(Gravity.CENTER);
        submit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        submit.setTextColor(getResources().getColor(R.color.md_white_1000));
        submit.setText("点击发送");
        submit.setBackground(getResources().getDrawable(R.drawable.btn_primary));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor text is what gets sent, not the preview, and the target is always
                // vipPhone. An empty editor gives a toast and no request.
                String content = editText.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(CustomTemplateActivity.this, "消息不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    sendMessage(vipPhone, content);
                }
            }
        });
        // The FrameLayout takes the remaining height and the button is pinned to its bottom, so
        // the send button sits at the foot of the screen.
        container.addView(layout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(submit, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 40, Gravity.BOTTOM, 16, 0, 16, 8));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The preview is rebuilt from the full current text on every change.
                view.setText(vipPhone + ":" + "\n\n" + s);
                // 超长提示只在短信推送时存在
                if (overLengthHint != null) {
                    // The test is strictly greater than 70: at 70 characters the warning is
                    // hidden, and at 71 it shows.
                    if (s.length() > 70) {
                        overLengthHint.setVisibility(View.VISIBLE);
                    } else {
                        if (overLengthHint.getVisibility() == View.VISIBLE) {
                            overLengthHint.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
