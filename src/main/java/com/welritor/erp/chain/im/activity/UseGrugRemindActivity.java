/*
 * Composes a medication reminder for one member and sends it. Drug tags enter the edit text as
 * image spans laid over a three-character "<#>" placeholder. The spans and drug names are kept in
 * two parallel lists, one entry per tag in text order. A text watcher drops the tags whose
 * placeholder has been broken by a deletion, then rebuilds a preview that replaces each
 * placeholder, in order, with its drug name. The send button posts that preview text to the facade
 * "addToDoEventForReminderTime" handler and immediately opens DrugRemindEventActivty.
 */
package com.welritor.erp.chain.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.navigation.SpanUtils;
import com.welritor.erp.chain.db.entity.OrderEntity;
import com.welritor.erp.chain.im.cell.MemberProfileCell;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UseGrugRemindActivity extends BaseActionBarActivity {
    /**
     * A value of 1 makes the profile cell show its search-member mode; any other value turns that
     * mode off.
     */
    private int memberFlag;
    private String userId;
    private String userName;
    private TextView messageView;
    private MaterialEditText editText;
    /**
     * Snapshot of the text taken before each edit; afterTextChanged compares lengths against it to
     * detect deletions.
     */
    private CharSequence lastText;
    /**
     * spans and names are parallel: createDrugSpan adds to both at the same index, and the watcher
     * removes from both at the same index.
     */
    private final ArrayList<SpanUtils.CenteredImageSpan> spans = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private boolean ignoreChanges = false;

    /**
     * Adds a greeting with the member's name only when a user id was passed; it runs after the
     * watcher is attached, so the preview shows the greeting at once.
     */
    private void insertGreeting() {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String text = String.format("尊敬的会员 %s:", userName);
        editText.append(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        // Each extra falls back to 0 or an empty string when it is missing, though getExtras
        // itself must not return null.
        memberFlag = args.getInt("flag", 0);
        userId = args.getString("userid", "");
        userName = args.getString("username", "");
        String userImage = args.getString("userimage", "");

        ActionBarLayout.LinearLayoutContainer rootLayout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("用药提醒");
        rootLayout.addView(actionBar);
        setContentView(rootLayout, actionBar);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishActivity();
                }
            }
        });

        ScrollView scrollView = new ScrollView(this);
        rootLayout.addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f));

        FrameLayout frameLayout = new FrameLayout(this);
        scrollView.addView(frameLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        MemberProfileCell profileCell = new MemberProfileCell(this);
        if (memberFlag == 1) {
            profileCell.setSerachMember(true);
        } else {
            profileCell.setSerachMember(false);
        }
        profileCell.setValue(userId, userName, userImage, false);
        linearLayout.addView(profileCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 8));

        linearLayout.addView(new ShadowSectionCell(this), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        TextSettingsCell settingsCell = new TextSettingsCell(this);
        settingsCell.setTextAndValue("输入用药提醒信息", "添加体醒商品", true);
        settingsCell.setValueTextSize(18);
        settingsCell.setTextColor(0xff757575);
        linearLayout.addView(settingsCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 8));

        RxViewAction.clickNoDouble(settingsCell).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
            }
        });

        editText = new MaterialEditText(this);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        editText.setBaseColor(0xff696969);
        editText.setPrimaryColor(ThemeColors.backgroundColor);
        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.requestFocus();
        linearLayout.addView(editText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 0));

        messageView = new TextView(this);
        messageView.setTextColor(0x80000000);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        messageView.setSingleLine(false);
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        messageView.setBackgroundResource(R.drawable.text_background);
        messageView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        messageView.setMinLines(3);
        linearLayout.addView(messageView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 8, 16, 0));

        TextView sendButton = new TextView(this);
        sendButton.setText("发送消息");
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        sendButton.setTextColor(0xffffffff);
        sendButton.setSingleLine();
        sendButton.setBackgroundResource(R.drawable.btn_primary);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setEllipsize(TextUtils.TruncateAt.END);
        // The send button is added to the root layout below the weighted scroll view, so it stays
        // visible while the form scrolls.
        rootLayout.addView(sendButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 16, 8, 16, 8));

        // The message is sent and the next screen opens right away, without waiting for the
        // server's reply.
        RxViewAction.clickNoDouble(sendButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                sendMessage();
                Intent intent = new Intent(UseGrugRemindActivity.this, DrugRemindEventActivty.class);
                startActivity(intent);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!ignoreChanges) {
                    // SpannableString copies the spans as well as the characters, so the snapshot
                    // is independent of later edits.
                    lastText = new SpannableString(s);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!ignoreChanges) {
                    editText.getSelectionEnd();
                    // On deletion, drop the drug tags whose spans are no longer in the text
                    if (s.toString().length() < lastText.toString().length()) {
                        Spannable spannable = editText.getText();

                        // The loop walks backwards so that removing entry i does not shift the
                        // entries still to be visited, and it removes the name at the same index
                        // to keep the two lists aligned.
                        for (int i = spans.size() - 1; i >= 0; i--) {
                            SpanUtils.CenteredImageSpan span = spans.get(i);
                            int startIndex = spannable.getSpanStart(span);
                            // A span is dropped when it is no longer attached (start -1) or no
                            // longer covers exactly three characters; for example, backspacing
                            // over the ">" leaves the span covering only "<#".
                            if (startIndex == -1 || spannable.getSpanEnd(span) - startIndex != 3) {
                                // Detaching the span leaves any remaining placeholder characters
                                // in the text as plain characters.
                                spannable.removeSpan(span);
                                spans.remove(span);
                                names.remove(i);
                            }
                        }
                    }
                }
                // The preview is rebuilt after every change, insertions included.
                refreshPreview();
            }
        });

        insertGreeting();
    }

    // Shows the typed text with each "<#>" placeholder replaced by its drug name
    private void refreshPreview() {
        int index = 0;
        String str = editText.getText().toString();
        StringBuilder sb = new StringBuilder(str);
        int res;
        // Placeholders are replaced from left to right with names in list order, and replacement
        // stops once the names run out, so any extra "<#>" the user typed stays literal. With
        // names [#X, #Y], " <#>,用量： <#>,用量：" becomes " #X,用量： #Y,用量：".
        while ((res = sb.indexOf("<#>")) != -1 && index < names.size()) {
            String name = names.get(index++);

            sb.replace(res, res + 3, name);
        }
        messageView.setText(sb.toString());
    }


    private void appendText(CharSequence text) {
        // Moving the cursor to the end keeps later typing after the newly appended tag.
        editText.append(text);
        editText.setSelection(editText.getText().length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 0 and RESULT_OK are used; the "name" extra becomes a drug
        // tag.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                String drugName = extras.getString("name");
                appendDrugTag(drugName);
            }
        }
    }

    private void appendDrugTag(String name) {
        // For the name "A", the stored name is "#A" and the appended text is " <#>,用量：", with the
        // image span drawn over "<#>".
        String goodName = String.format("#%s", name);
        SpannableStringBuilder spannableStringBuilder = createDrugSpan(goodName);

        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(" ");
        text.append(spannableStringBuilder);
        text.append(",用量：");

        appendText(text);
    }


    /**
     * Returns the placeholder with its span attached and records the tag; an empty name returns an
     * empty builder and records nothing.
     */
    public SpannableStringBuilder createDrugSpan(String drug) {
        SpannableStringBuilder name = new SpannableStringBuilder("");
        if (!TextUtils.isEmpty(drug)) {
            SpanUtils.CenteredImageSpan drugSpan = SpanUtils.viewToImageSpan(drug, R.layout.good_name_cell, 0);


            name.append("<#>");

            // The span covers exactly the three placeholder characters, which is the length the
            // watcher checks. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge from widening
            // it.
            name.setSpan(drugSpan, name.length() - 3, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Tags are only ever appended at the end of the text, so the list order matches the
            // order of the placeholders that refreshPreview replaces.
            spans.add(drugSpan);
            names.add(drug);
        }
        return name;
    }


    private void finishActivity() {
        finish();
    }

    private void sendMessage() {
        final Map mapData = new HashMap();

        mapData.put("TOUSER", userId);
        // The preview text is sent, so the drug names appear in place of the placeholders;
        // EVENTDATE is sent empty.
        mapData.put("TEXT", messageView.getText());
        mapData.put("EVENTDATE", "");

        SimpleRxConnectManager.request(this, UseGrugRemindActivity.class,
                new FacadeProtocol(ServerConfig.getFacadeUrl(), "handle", "addToDoEventForReminderTime", mapData).withToken(AppFacadeToken.getInstance().getToken()),
                new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> observable) {
                // The reply is parsed into order entities, but the success action ignores the
                // result; only failures surface, as a toast.
                observable.observeOn(Schedulers.computation())
                        .map(new Func1<Pair<Message, Message>, List<OrderEntity>>() {
                            @Override
                            public List<OrderEntity> call(Pair<Message, Message> message) {
                                if (message.second != null) {
                                    throw new RxException(message.second.msg);
                                }
                                JsonNode ordersNode = (JsonNode) ((ResponseProtocol) message.first.protocol).getResponse();
                                List<OrderEntity> list = new ArrayList<OrderEntity>();
                                if (ordersNode != null) {
                                    for (int i = 0, size = ordersNode.size(); i < size; i++) {
                                        OrderEntity orderEntity = OrderEntity.jsonToEntity(ordersNode.get(i));
                                        list.add(orderEntity);
                                    }
                                }
                                return list;
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<OrderEntity>>() {
                            @Override
                            public void call(List<OrderEntity> response) {
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                ToastCell.show(UseGrugRemindActivity.this, e + "加载订单发生异常...");
                            }
                        });
            }
        });
    }
}
