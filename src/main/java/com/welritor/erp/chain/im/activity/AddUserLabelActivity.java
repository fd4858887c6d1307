/*
 * Lets the user attach a text label to one member, identified by the "member_id" extra, with
 * "member_name" used for the title and the prompt. Text typed in labelInput goes, through the done
 * button or the keyboard's next action, to confirmAddLabel. That method asks for confirmation
 * before addLabel checks the length, posts adduserlabel and, on a "1" reply, stores the label on
 * the locally stored member and finishes. An empty memberId closes the activity in onCreate before
 * any view exists.
 */
package com.welritor.erp.chain.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ClientUserManager;
import com.welritor.erp.chain.auth.CompanyPrefs;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.auth.ShopToken;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.navigation.ToastHelper;
import com.welritor.erp.chain.db.MessageController;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.MemberEntity;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;

import java.util.HashMap;

public class AddUserLabelActivity extends BaseActionBarActivityWithAnalytics{
    private MaterialEditText labelInput;
    /**
     * Key used both to look up member through MessageController and to re-read it from
     * MessagesStorage after success.
     */
    private String memberId;
    /**
     * Supplies the ERP guid that is sent as uid.
     */
    private MemberEntity member;
    private String memberName;
    private View doneButton;

    /**
     * The dialog only confirms; validation runs in addLabel after the positive button. An empty
     * label typed from the keyboard action still reaches this dialog, while the done button
     * filters it out first.
     */
    private void confirmAddLabel(final String label){
        new AlertDialog.Builder(this)
                .setTitle("添加标签")
                .setMessage(String.format("是否对 %s 标记标签 #%s",memberName,label))
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addLabel(label);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    /**
     * Rejects empty labels and labels longer than 10 characters before any request; for example an
     * 11-character label only shows the length toast.
     */
    private void addLabel(final String label){
        if (TextUtils.isEmpty(label)){
            Toast.makeText(this,"请输入会员标签",Toast.LENGTH_SHORT).show();
            return;
        }
        if (label.length()>10) {
            Toast.makeText(this,"会员标签长度超出限制",Toast.LENGTH_SHORT).show();
            return;
        }

        needShowProgress("正在更新会员标签...");
        HashMap<String,String> params = new HashMap<>();
        params.put("orgguid", CompanyPrefs.getShopOrgGuid());
        params.put("uid",member.getERPGuid());
        params.put("cguid",ClientUserManager.getInstance().getSessionToken());
        params.put("label",label);
        // Goes to the second server URL's shopAPI with the shop token, not the app facade token.
        FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getServerUrl2(),"shopAPI", "adduserlabel", params)
                .withToken(ShopToken.getInstance().getToken());

        Message request = new Message.MessageBuilder()
                .withProtocol(protocol)
                .build();

        FacadeClient.request(this, request, new FacadeClient.FacadeCallback() {
            @Override
            public void onResult(Message msg, Message error) {
                needHideProgress();
                // Success needs no error and a string response equal to "1"; anything else shows a
                // retry toast and leaves the screen open.
                if (error != null || !TextUtils.equals("1",((ResponseProtocol<String>)msg.protocol).getResponse())){
                    Toast.makeText(AddUserLabelActivity.this,"添加标签失败,请稍后重试!",Toast.LENGTH_SHORT).show();
                }else {
                    // The member is re-read by its id, given the label and written back, so local
                    // data matches the server before the screen closes.
                    MemberEntity m = MessagesStorage.getInstance().findMemberWithHXId(memberId);
                    m.addLabel(label);
                    MessagesStorage.getInstance().updateMemberEntity(m);
                    finish();
                }
            }
            @Override
            public void onTokenTimeout(Message request) {
                needHideProgress();
                ToastHelper.showAccountError(AddUserLabelActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        memberId = bundle.getString("member_id","");
        memberName = bundle.getString("member_name","");
        // Without a member id there is nothing to label, so the activity closes before member
        // lookup or views.
        if (TextUtils.isEmpty(memberId)){
            finish();
            return;
        }
        member = MessageController.getInstance().findUser(memberId);

        ActionBarLayout.LinearLayoutContainer content = new ActionBarLayout.LinearLayoutContainer(this);
        final ActionBar actionBar = new ActionBar(this);
        content.addView(actionBar);
        // addView without params gives the action bar the container's default LinearLayout params,
        // which are then widened to full width.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) actionBar.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        actionBar.setLayoutParams(layoutParams);
        setContentView(content,actionBar);
        actionBar.setTitle(memberName);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back item; 1 is the done item added below. Empty input is ignored here
                // without a message.
                if (id==-1){
                    finish();
                }else if (id==1){
                    if (labelInput.getText().length()==0){
                        return;
                    }
                    String label = labelInput.getText().toString();
                    confirmAddLabel(label);
                }
            }
        });
        ActionBarMenu menu = actionBar.createMenu();
        doneButton = menu.addItemWithWidth(1,R.drawable.ic_done,AndroidUtilities.dp(56));

        LinearLayout fragmentView = new LinearLayout(this);
        fragmentView.setOrientation(LinearLayout.VERTICAL);
        content.addView(fragmentView);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) fragmentView.getLayoutParams();
        layoutParams1.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams1.height = LinearLayout.LayoutParams.MATCH_PARENT;
        fragmentView.setLayoutParams(layoutParams1);
        // Consumes every touch on the form area so it does not fall through to views beneath.
        fragmentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        labelInput = new MaterialEditText(this);
        labelInput.setBaseColor(0xff212121);
        labelInput.setPrimaryColor(ThemeColors.backgroundColor);
        labelInput.setHintTextColor(0xff979797);
        labelInput.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        labelInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        labelInput.setSingleLine(true);
        labelInput.setMaxLines(1);
        labelInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The keyboard's Next action doubles as submit through the listener below.
        labelInput.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        labelInput.setHint("请输入会员标签");
        AndroidUtilities.clearCursorDrawable(labelInput);
        labelInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Next action submits; returning false lets other actions keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String label = labelInput.getText().toString();

                    confirmAddLabel(label);
                    return true;
                }
                return false;
            }
        });
        fragmentView.addView(labelInput, LayoutHelper.createLinear(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 24, 24, 24, 0));

        TextView messageTextView = new TextView(this);
        messageTextView.setText("会员标签不能为空,最大长度10个字符");
        messageTextView.setTextColor(0xff757575);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        messageTextView.setGravity(Gravity.LEFT);
        messageTextView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
        fragmentView.addView(messageTextView, LayoutHelper.createLinear(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 24, 28, 24, 10));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the keyboard each time the screen comes back to the foreground, not only on first
        // creation.
        AndroidUtilities.showKeyboard(labelInput);
    }
}
