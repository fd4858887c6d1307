/*
 * Builds a two-page flow that writes a medication reminder message for a member and sends it to
 * the server as a timed to-do event. The first page holds the member cell, an action that opens
 * product selection, an edit box and a preview. Each chosen product goes into the edit box as a
 * "<#>" placeholder shown as an image, with its name kept in a parallel list. The preview swaps
 * the names back in. Its button passes the member and the preview text to the second page, which
 * picks a date and time, checks them and posts the request. Both pages read and overwrite the
 * activity's member fields, and results from the member and product pickers come back through
 * onActivityResult to the first page.
 */
package com.welritor.erp.chain.im.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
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
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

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
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.navigation.SpanUtils;
import com.welritor.erp.chain.im.cell.MemberProfileCell;
import com.welritor.erp.library.config.ThemeColors;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.input.StepByStepActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VIPDrugRemindActivity extends StepByStepActivity {

    /**
     * Shared by the parse in isRemindTimeInPast and by both pickers. With this pattern,
     * substring(0, 10) is the "yyyy-MM-dd" part and substring(11) is the "HH:mm" part, so the
     * pickers' substrings depend on it staying exactly this shape.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * A value of 1 marks a chosen member. It puts the member cell into search mode and is the only
     * state in which the add-product action opens the product picker.
     */
    private int flag;
    private String userId;
    private String userName;
    private String userImage;
    /**
     * Filled with tomorrow's date by the RemindSettingPage constructor. It is later replaced only
     * by the date picker.
     */
    private String remindDate;
    /**
     * The default time until the time picker sets one. getDateParm joins it to remindDate as
     * "yyyy-MM-dd HH:mm".
     */
    private String remindTime = "00:00";
    /**
     * Holds the last bundle handed to showView. RemindSettingPage.onBackPressed sets it to null.
     */
    private Bundle resultBundle = new Bundle();

    @Override
    protected List<SlideStep> getViews() {
        // The list order fixes the page indexes used by showView: 0 is the message page and 1 is
        // the schedule page.
        List<SlideStep> pages = new ArrayList<>();
        pages.add(new DrugInputPage(this));
        pages.add(new RemindSettingPage(this));
        return pages;
    }

    @Override
    protected void onMenuItemSelected(int position) {

    }

    @Override
    protected int getInitialViewIndex() {
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from the product picker opened by openAddPrimeGoodsForResult.
        // Request code 10 comes from MembersListActivity. The "isuser" flag added to each result
        // tells DrugInputPage.setParams whether to append a product tag or rebind the member. Both
        // branches expect data to carry extras when the result is RESULT_OK.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                bundle.putBoolean("isuser", false);
                resultBundle = bundle;
                showView(0, false, resultBundle, true);
            }
        } else if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                bundle.putBoolean("isuser", true);
                resultBundle = bundle;
                showView(0, true, resultBundle, true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The member fields are filled from the launch extras before super.onCreate. The page
        // constructors read them through bindMember, so they must be set before the pages are
        // built.
        Bundle bundle = getIntent().getExtras();
        flag = bundle.getInt("flag", 0);
        userId = bundle.getString("userid", "");
        userName = bundle.getString("username", "");
        userImage = bundle.getString("userimage", "");
        super.onCreate(savedInstanceState);
        getMyActionBar().setBackgroundColor(ThemeColors.textPrimaryColor);
    }

    /**
     * The message page. drugSpans and drugNames are parallel lists: index i in each refers to the
     * same tag, in the order the tags were inserted. refreshPreview assumes this order matches the
     * order of the placeholders in the text.
     */
    public class DrugInputPage extends SlideStep {

        private MemberProfileCell memberCell;
        private TextView previewView;
        private MaterialEditText editText;
        /**
         * When true, the watcher skips the snapshot and the pruning but still refreshes the
         * preview.
         */
        private boolean suppressWatcher = false;
        /**
         * The text as it was just before the latest edit, taken in beforeTextChanged.
         * afterTextChanged compares its length with the new text to spot a deletion.
         */
        private CharSequence previousText;

        private final ArrayList<SpanUtils.CenteredImageSpan> drugSpans = new ArrayList<>();
        private final List<String> drugNames = new ArrayList<>();

        public DrugInputPage(Context context) {
            super(context);

            FrameLayout frameLayout = new FrameLayout(context);
            addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

            ScrollView scrollView = new ScrollView(context);
            frameLayout.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 0, 0, 0, 64));

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

            memberCell = new MemberProfileCell(context);
            bindMember();
            linearLayout.addView(memberCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 8));
            // Opens the member list with request code 10. The chosen member comes back through
            // onActivityResult and then setParams with isuser set to true.
            memberCell.setDelegate(new MemberProfileCell.Delegate() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(VIPDrugRemindActivity.this, MembersListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("is_drugremind_select", 10);
                    intent.putExtras(bundle);
                    VIPDrugRemindActivity.this.startActivityForResult(intent, 10);
                }
            });

            ShadowSectionCell shadowSectionCell = new ShadowSectionCell(context);
            linearLayout.addView(shadowSectionCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

            TextSettingsCell drugAddCell = new TextSettingsCell(context);
            drugAddCell.setTextAndValue("输入用药提醒信息", "添加提醒商品", true);
            drugAddCell.setValueTextSize(16);
            drugAddCell.setTextColor(0xFF757575);
            linearLayout.addView(drugAddCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 8));
            RxViewAction.clickNoDouble(drugAddCell).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    // Adding a product is allowed only after a member is set (flag 1). Otherwise a
                    // toast asks the user to choose a member.
                    if (flag == 1) {
                        ActivityNavigator.openAddPrimeGoodsForResult(VIPDrugRemindActivity.this, 0, 0);
                    } else {
                        ToastCell.show(VIPDrugRemindActivity.this, "请选择会员");
                    }
                }
            });

            editText = new MaterialEditText(context);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            editText.setBaseColor(0xFF696969);
            editText.setPrimaryColor(com.welritor.erp.chain.auth.ThemeColors.backgroundColor);
            editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
            editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            editText.requestFocus();
            linearLayout.addView(editText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 0));

            previewView = new TextView(context);
            // As a colour int, Integer.MIN_VALUE is 0x80000000, which is black at about half
            // alpha.
            previewView.setTextColor(Integer.MIN_VALUE);
            previewView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            previewView.setSingleLine(false);
            previewView.setEllipsize(TextUtils.TruncateAt.END);
            previewView.setBackgroundResource(com.welritor.erp.chain.R.drawable.text_background);
            previewView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8),
                    AndroidUtilities.dp(8), AndroidUtilities.dp(8));
            previewView.setMinLines(3);
            linearLayout.addView(previewView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 8, 16, 0));

            TextView sendButton = new TextView(context);
            sendButton.setText("预览");
            sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            sendButton.setTextColor(0xFFFFFFFF);
            sendButton.setSingleLine();
            sendButton.setBackgroundResource(com.welritor.erp.chain.R.drawable.btn_primary);
            sendButton.setGravity(Gravity.CENTER);
            sendButton.setEllipsize(TextUtils.TruncateAt.END);
            frameLayout.addView(sendButton, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.BOTTOM, 16, 8, 16, 8));
            RxViewAction.clickNoDouble(sendButton).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    // Sends the preview text, with names already substituted, to page 1 rather
                    // than the raw "<#>" text. flag is forced to 1 here whatever the member state,
                    // so submitRemind checks for an empty userId on its own.
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 1);
                    bundle.putString("userid", userId);
                    bundle.putString("username", userName);
                    bundle.putString("userimage", userImage);
                    bundle.putString("content", previewView.getText().toString());
                    resultBundle = bundle;
                    showView(1, true, resultBundle, false);
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (!suppressWatcher) {
                        // A copy is taken so the snapshot does not change as the Editable is
                        // modified during the edit.
                        previousText = new SpannableString(s);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!suppressWatcher) {
                        editText.getSelectionEnd();
                        String editable = s.toString();
                        // Only the lengths are compared. For example, deleting one character of a
                        // "<#>" makes the text one shorter and starts the scan below.
                        int updatedLen = editable.toString().length();
                        int oldLen = previousText.toString().length();

                        // Text got shorter: drop the drug tags whose span was deleted
                        if (updatedLen < oldLen) {
                            Spannable spannable = editText.getText();
                            // The loop runs backwards so that drugNames.remove(i) does not shift
                            // entries still to be visited. drugSpans is pruned by object at the
                            // same position, so the two lists stay aligned.
                            for (int i = drugSpans.size() - 1; i >= 0; i--) {
                                SpanUtils.CenteredImageSpan span = drugSpans.get(i);
                                // getSpanStart returns -1 once the span is no longer attached to
                                // the text. Pruning only runs when the text got shorter, so a
                                // same-length replacement keeps every tag. A span whose text is no
                                // longer a whole "<#>" is dropped as well.
                                int start = spannable.getSpanStart(span);
                                // For example, if a deletion leaves a tag's span covering only
                                // "<#", the text check fails. The span and its name are removed,
                                // and the leftover "<#" no longer matches in refreshPreview.
                                if (start == -1 || !TextUtils.equals("<#>",
                                        spannable.subSequence(start, spannable.getSpanEnd(span)).toString())) {
                                    spannable.removeSpan(span);
                                    drugSpans.remove(span);
                                    drugNames.remove(i);
                                }
                            }
                        }
                    }
                    // This runs on every change, outside the suppress check, so the preview always
                    // reflects the current text.
                    refreshPreview();
                }
            });
            // Adds the greeting only when the launch extras already named a member.
            appendGreeting();
        }

        @Override
        public String getHeaderName() {
            return "用药提醒";
        }

        @Override
        public boolean canExitActivity() {
            return true;
        }

        @Override
        public boolean needBackButton() {
            return true;
        }

        @Override
        public void onBackPressed() {
            canExitActivity();
        }

        @Override
        public void setParams(Bundle bundle) {
            // A null bundle, as sent when page 1 goes back, leaves the message and member
            // untouched.
            if (bundle != null) {
                boolean isuser = bundle.getBoolean("isuser");
                if (isuser) {
                    flag = bundle.getInt("flag", 0);
                    userId = bundle.getString("userid", "");
                    userName = bundle.getString("username", "");
                    userImage = bundle.getString("userimage", "");
                    bindMember();
                    // The greeting is added at the end of the existing text, so choosing another
                    // member adds a second greeting rather than replacing the first.
                    appendGreeting();
                } else {
                    // A missing name makes createDrugSpan return an empty builder. Only the
                    // surrounding text is then appended, and no tag is recorded.
                    String name = bundle.getString("name");
                    appendDrugTag(name);
                }
            }
        }

        private void appendText(CharSequence text) {
            editText.append(text);
            // Moves the cursor to the end so that further typing follows the appended text.
            editText.setSelection(editText.getText().length());
        }

        private void bindMember() {
            if (flag == 1) {
                // Search mode is on when a member is chosen (flag 1) and off otherwise.
                memberCell.setSerachMember(true);
            } else {
                memberCell.setSerachMember(false);
            }
            memberCell.setValue(userId, userName, userImage, false);
        }

        private void appendDrugTag(String drugName) {
            // The stored name carries a leading "#". A product named "Aspirin" is recorded as
            // "#Aspirin", and the edit box gets " <#>" followed by the dosage prompt.
            SpannableStringBuilder drugSpan = createDrugSpan(String.format("#%s", drugName));
            SpannableStringBuilder span = new SpannableStringBuilder();
            span.append(" ");
            span.append(drugSpan);
            span.append(",用量：");
            appendText(span);
        }

        private void appendGreeting() {
            if (!TextUtils.isEmpty(userId)) {
                // Uses userName, but the check is on userId, so a member with an id and an empty
                // name still gets a greeting.
                String text = String.format("尊敬的会员 %s:", userName);
                editText.append(text);
            }
        }

        // Inserts a "<#>" placeholder rendered as an image span and remembers the drug name for it
        public SpannableStringBuilder createDrugSpan(String drugName) {
            SpannableStringBuilder spannable = new SpannableStringBuilder("");
            // An empty name records nothing. This keeps the number of names equal to the number of
            // placeholders actually inserted.
            if (!TextUtils.isEmpty(drugName)) {
                // The image is drawn from the good_name_cell layout showing the name. The
                // characters underneath are still "<#>", which the watcher and refreshPreview rely
                // on.
                SpanUtils.CenteredImageSpan imageSpan = SpanUtils.viewToImageSpan(drugName, com.welritor.erp.chain.R.layout.good_name_cell, 0);
                spannable.append("<#>");
                // The span covers the last three characters, which are the "<#>" just appended.
                spannable.setSpan(imageSpan, spannable.length() - 3, spannable.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                drugSpans.add(imageSpan);
                drugNames.add(drugName);
            }
            return spannable;
        }

        // Replaces each placeholder with its drug name, in order
        private void refreshPreview() {
            String string = editText.getText().toString();
            StringBuilder stringBuilder = new StringBuilder(string);
            String mark = "<#>";
            // For example, with text "X <#>,a <#>,b" and names ["#A","#B"], the result is "X #A,a
            // #B,b". The loop stops when the names run out, so any extra placeholders stay as
            // literal "<#>".
            int index = stringBuilder.indexOf(mark);
            int i = 0;
            while (index != -1 && i < drugNames.size()) {
                // The 3 is the length of the "<#>" mark. Each search starts again from the
                // beginning because earlier marks have already been replaced.
                stringBuilder.replace(index, index + 3, drugNames.get(i));
                i++;
                index = stringBuilder.indexOf(mark);
            }
            previewView.setText(stringBuilder.toString());
        }
    }

    /**
     * The schedule page. It shows the member and the message from page 1, collects the reminder
     * date and time, and submits the event.
     */
    public class RemindSettingPage extends SlideStep {
        private TextView contentView;
        private MemberProfileCell memberCell;
        private TextSettingsCell dateCell;
        private TextSettingsCell timeCell;

        public RemindSettingPage(final Context context) {
            super(context);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // 86400000 ms is 24 hours, so the default date is tomorrow, formatted in the device's
            // default time zone.
            remindDate = dateFormat.format(new Date(System.currentTimeMillis() + 86400000L));

            FrameLayout group = new FrameLayout(context);
            addView(group, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

            ScrollView scrollView = new ScrollView(context);
            group.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 0, 0, 0, 64));

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP));

            memberCell = new MemberProfileCell(context);
            bindMember();
            linearLayout.addView(memberCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 8));
            // As on page 1, a picked member comes back through onActivityResult, which shows page
            // 0, not this page.
            memberCell.setDelegate(new MemberProfileCell.Delegate() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(VIPDrugRemindActivity.this, MembersListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("is_drugremind_select", 10);
                    intent.putExtras(bundle);
                    VIPDrugRemindActivity.this.startActivityForResult(intent, 10);
                }
            });

            dateCell = new TextSettingsCell(context);
            dateCell.setTextAndValue("提醒日期", remindDate, true);
            dateCell.setBackgroundResource(com.welritor.erp.chain.R.drawable.list_selector);
            linearLayout.addView(dateCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 0));
            RxViewAction.clickNoDouble(dateCell).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    setRemindDate(context);
                }
            });

            timeCell = new TextSettingsCell(context);
            timeCell.setTextAndValue("提醒时间", remindTime, true);
            timeCell.setBackgroundResource(com.welritor.erp.chain.R.drawable.list_selector);
            linearLayout.addView(timeCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            RxViewAction.clickNoDouble(timeCell).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    setRemindTime(context);
                }
            });

            contentView = new TextView(context);
            contentView.setTextColor(Integer.MIN_VALUE);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            contentView.setSingleLine(false);
            contentView.setEllipsize(TextUtils.TruncateAt.END);
            contentView.setBackgroundResource(com.welritor.erp.chain.R.drawable.text_background);
            contentView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8),
                    AndroidUtilities.dp(8), AndroidUtilities.dp(8));
            contentView.setMinLines(3);
            linearLayout.addView(contentView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 8, 16, 0));

            TextView sendButton = new TextView(context);
            sendButton.setText("添加提醒事件");
            sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            sendButton.setTextColor(0xFFFFFFFF);
            sendButton.setSingleLine();
            sendButton.setBackgroundResource(com.welritor.erp.chain.R.drawable.btn_primary);
            sendButton.setGravity(Gravity.CENTER);
            sendButton.setEllipsize(TextUtils.TruncateAt.END);
            group.addView(sendButton, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.BOTTOM, 16, 8, 16, 8));
            RxViewAction.clickNoDouble(sendButton).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    submitRemind();
                }
            });
        }

        @Override
        public String getHeaderName() {
            return "用户药品提醒事件";
        }

        @Override
        public boolean needBackButton() {
            return true;
        }

        @Override
        public void onBackPressed() {
            // Going back clears the shared bundle and shows page 0 with null.
            // DrugInputPage.setParams ignores null, so the typed message is kept.
            resultBundle = null;
            showView(0, true, resultBundle, true);
        }

        @Override
        public void setParams(Bundle bundle) {
            if (bundle != null) {
                // The values come from the preview button on page 1. They overwrite the
                // activity-wide member fields, which both pages read.
                flag = bundle.getInt("flag", 0);
                userId = bundle.getString("userid", "");
                userName = bundle.getString("username", "");
                userImage = bundle.getString("userimage", "");
                bindMember();
                String content = bundle.getString("content", "");
                contentView.setText(content);
            }
        }

        private void bindMember() {
            if (flag == 1) {
                memberCell.setSerachMember(true);
            } else {
                memberCell.setSerachMember(false);
            }
            memberCell.setValue(userId, userName, userImage, false);
        }

        /**
         * Parses the combined "yyyy-MM-dd HH:mm" string and treats a moment equal to the current
         * time as past. For example, a date of today with the default "00:00" is always rejected.
         */
        private boolean isRemindTimeInPast() {
            Date set = null;
            try {
                set = dateTimeFormat.parse(getDateParm().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (set.getTime() <= System.currentTimeMillis()) {
                return true;
            }
            return false;
        }

        private void submitRemind() {
            // Validation runs in order: first a member must be chosen, then the time must be in
            // the future. Each failure shows a toast and sends nothing.
            if (TextUtils.isEmpty(userId)) {
                ToastCell.show(VIPDrugRemindActivity.this, "请选择会员");
                return;
            }
            if (isRemindTimeInPast()) {
                ToastCell.show(VIPDrugRemindActivity.this, "设置时间应大于当前系统时间");
                return;
            }

            Map<String, Object> params = new HashMap<>();
            params.put("TOUSER", userId);
            // TEXT is the displayed CharSequence, which holds the names, not the placeholders.
            // EVENTDATE is the "date time" builder from getDateParm.
            params.put("TEXT", contentView.getText());
            params.put("EVENTDATE", getDateParm());

            // Calls the facade method "addToDoEventForReminderTime" through "handle", signed with
            // the current app token.
            FacadeProtocol request = new FacadeProtocol(ServerConfig.getFacadeUrl(), "handle", "addToDoEventForReminderTime", params).withToken(AppFacadeToken.getInstance().getToken());

            SimpleRxConnectManager.request(VIPDrugRemindActivity.this, VIPDrugRemindActivity.class, request, new RxAckDelegate() {
                @Override
                public void onResult(Observable<Pair<Message, Message>> valueObservable) {
                    // The response is parsed on the computation scheduler and the toasts run on
                    // the main thread.
                    valueObservable
                            .observeOn(Schedulers.computation())
                            .map(new Func1<Pair<Message, Message>, Boolean>() {
                                @Override
                                public Boolean call(Pair<Message, Message> data) {
                                    // A non-null second message is an error. Throwing turns it
                                    // into the error branch of the subscription.
                                    if (data.second != null) {
                                        throw new RxException(data.second.msg);
                                    }

                                    ResponseProtocol response = (ResponseProtocol) data.first.protocol;
                                    JsonNode node = (JsonNode) response.getResponse();

                                    boolean success = false;
                                    // Success means DATA is exactly "1". A failure that carries
                                    // ERROR is thrown, and one without ERROR returns false and
                                    // shows the failure toast.
                                    if (node.has("DATA")) {
                                        success = TextUtils.equals("1", node.get("DATA").asText());
                                    }
                                    if (!success && node.has("ERROR")) {
                                        throw new RxException(node.get("ERROR").asText());
                                    }

                                    return success;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean success) {
                                    if (success) {
                                        ToastCell.show(VIPDrugRemindActivity.this, "添加用药提醒成功");
                                        // On success the caller gets RESULT_OK with a "RESULT"
                                        // extra set to true, and the activity closes.
                                        Intent data = new Intent();
                                        data.putExtra("RESULT", true);
                                        setResult(RESULT_OK, data);
                                        finish();
                                    } else {
                                        ToastCell.show(VIPDrugRemindActivity.this, "添加用药提醒失败");
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable error) {
                                    // Any error, including an RxException from the map above, ends
                                    // here with one generic toast. The error's message is not
                                    // shown.
                                    ToastCell.show(VIPDrugRemindActivity.this, "添加用药提醒发生异常...");
                                }
                            });
                }
            });
        }

        private CharSequence getDateParm() {
            CharSequence dateParm = "";
            // Returns an empty string if either part is null. Otherwise it returns a StringBuilder
            // such as "yyyy-MM-dd HH:mm".
            if (remindDate != null && remindTime != null) {
                dateParm = new StringBuilder().append(remindDate).append(" ").append(remindTime);
            }
            return dateParm;
        }

        private void setRemindDate(Context context) {
            Calendar ca = Calendar.getInstance();
            int mYear = ca.get(Calendar.YEAR);
            int mMonth = ca.get(Calendar.MONTH);
            // The picker opens on tomorrow's day number in the current month and year.
            int mDay = ca.get(Calendar.DAY_OF_MONTH) + 1;

            DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker dp,
                                              int year, int month, int dayOfMonth) {
                            // The Date constructor counts years from 1900 and takes a 0-based
                            // month, the same as the picker's month value. Formatting and taking
                            // the first 10 characters gives "yyyy-MM-dd".
                            Date d = new Date(year - 1900, month, dayOfMonth);
                            remindDate = dateTimeFormat.format(d).substring(0, 10);
                            dateCell.setTextAndValue("提醒日期", remindDate, true);
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }

        private void setRemindTime(Context context) {
            Calendar ca = Calendar.getInstance();
            // The picker starts at the current hour and minute in 24-hour mode.
            int mHour = ca.get(Calendar.HOUR_OF_DAY);
            int mMinute = ca.get(Calendar.MINUTE);

            TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                            // Shift by 8 hours so that formatting the epoch offset in UTC+8 yields the picked HH:mm
                            int time = (hourOfDay - 8) * 60 + minute;
                            // For example, picking 09:30 gives time = 1 * 60 + 30 = 90 minutes,
                            // which is 5,400,000 ms. Formatted at UTC+8 this reads "09:30" after
                            // substring(11). A pick before 08:00 gives a negative offset, such as
                            // 03:15 giving -285 minutes, and still formats as "03:15".
                            Date d = new Date(time * 60 * 1000);
                            remindTime = dateTimeFormat.format(d).substring(11);
                            timeCell.setTextAndValue("提醒时间", remindTime, true);
                        }
                    }, mHour, mMinute, true);
            timePickerDialog.show();
        }
    }
}
