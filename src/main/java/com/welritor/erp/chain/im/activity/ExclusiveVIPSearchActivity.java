/*
 * Searches members by a phone or card number and binds the chosen one to the signed-in user. An
 * editor search action or the search button calls searchVip, which sends FindVIP, turns the
 * response's data array into ERPVIPEntity objects on an io thread and shows them as VipCardCell
 * rows through VipCardAdapter. Tapping a row calls bindMember, which posts member and counselor
 * JSON objects to counselor_bind_member; on success the activity finishes with RESULT_OK and a
 * RESULT extra. The searching flag drops new searches while one is running, and onDestroy releases
 * requests made with this activity as the connect client.
 */
package com.welritor.erp.chain.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.io.json.JacksonMapper;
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
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ClientUserManager;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.db.entity.ERPVIPEntity;
import com.welritor.erp.chain.model.ClientUserEntity;
import com.welritor.erp.chain.ui.cells.VipCardCell;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements IConnectClient so the activity itself can be passed to SimpleRxConnectManager in both
 * requests and in onDestroy; the two methods below supply its context and the class used as its
 * key.
 */
public class ExclusiveVIPSearchActivity extends BaseActionBarActivity implements SimpleRxConnectManager.IConnectClient {

    private ScannerInputView searchInput;
    private RecyclerView resultList;

    private VipCardAdapter resultAdapter;
    private TextView conditionText;
    private ProgressBar progressBar;
    private TextView hintText;
    /**
     * Built once in onCreate (the usage hint with the search icon) and reused by showEmptyHint
     * each time the hint is redrawn.
     */
    private CharSequence hintSpan;
    /**
     * Checked together with a non-empty input by both search triggers in onCreate.
     */
    private boolean searchEnabled = true;
    /**
     * True while a FindVIP request is running; set only through setSearching so the flag and the
     * spinner stay in step.
     */
    private boolean searching = false;


    @Override
    public Context getClientContext() {
        return this;
    }

    @Override
    public Class<?> getClientInitiator() {
        return ExclusiveVIPSearchActivity.class;
    }

    /**
     * Shows a blocking progress until the reply arrives. The memberinfo object takes code, name
     * and points directly, and runs WXID, phone and ID card through nullToEmpty so missing values
     * go out as empty strings. The counselorinfo object is filled from the current user, sending
     * userId as the phone.
     */
    private void bindMember(ERPVIPEntity member) {
        needShowProgress("正在引入会员...");
        Map<String, Object> arguments = new HashMap<>();
        ObjectNode memberInfo = JacksonMapper.getInstance().createObjectNode();
        memberInfo.put("userguid", member.code);
        // The WXID comes from the other Bundle filled in searchVip, which only holds it when the
        // search result had a WXID field.
        memberInfo.put("wxid", StringUtils.nullToEmpty(member.other.getString("WXID")));
        memberInfo.put("name", member.name);
        memberInfo.put("phone", StringUtils.nullToEmpty(member.phone));
        memberInfo.put("cardid", StringUtils.nullToEmpty(member.idCard));
        memberInfo.put("userpoint", member.points);

        ObjectNode counselorInfo = JacksonMapper.getInstance().createObjectNode();
        ClientUserEntity entity = ClientUserManager.getCurrentUser();
        counselorInfo.put("userguid", StringUtils.nullToEmpty(entity.userGUID));
        counselorInfo.put("phone", StringUtils.nullToEmpty(entity.userId));
        counselorInfo.put("name", StringUtils.nullToEmpty(entity.userName));

        arguments.put("memberinfo", memberInfo);
        arguments.put("counselorinfo", counselorInfo);

        SimpleRxConnectManager.request(this,
                new FacadeProtocol(ServerConfig.getServerUrl2(), "handle", "counselor_bind_member", arguments).withToken(AppFacadeToken.getInstance().getToken()),
                new RxAckDelegate() {
                    @Override
                    public void onResult(Observable<Pair<Message, Message>> observable) {
                        // The reply is parsed off the main thread; an exception thrown in map goes
                        // to the error subscriber, whose toast shows its message.
                        observable.observeOn(Schedulers.io())
                                .map(new Func1<Pair<Message, Message>, Boolean>() {
                                    @Override
                                    public Boolean call(Pair<Message, Message> pair) {
                                        if (pair.second != null) {
                                            throw new RxException(pair.second.msg);
                                        }
                                        ResponseProtocol protocol = (ResponseProtocol) pair.first.protocol;
                                        JsonNode response = (JsonNode) protocol.getResponse();
                                        boolean result = false;
                                        // Success requires flag whose text is "1". For example
                                        // flag 1 or "1" returns true. Flag "0" together with info
                                        // "x" throws, and the error toast shows "x". A reply with
                                        // neither flag nor info returns false, and the failure
                                        // toast is shown.
                                        if (response.has("flag")) {
                                            result = TextUtils.equals("1", response.get("flag").asText());
                                        }
                                        if (!result && response.has("info")) {
                                            throw new RxException(response.get("info").asText());
                                        }
                                        return result;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean flag) {
                                        needHideProgress();
                                        // On success the caller receives RESULT_OK with RESULT set
                                        // to true, and the screen closes; on false it stays open
                                        // so another member can be chosen.
                                        if (flag) {
                                            ToastCell.show(ExclusiveVIPSearchActivity.this, "引入会员成功");
                                            Intent intent = new Intent();
                                            intent.putExtra("RESULT", true);
                                            ExclusiveVIPSearchActivity.this.setResult(Activity.RESULT_OK, intent);
                                            finish();
                                        } else {
                                            ToastCell.show(ExclusiveVIPSearchActivity.this, "引入会员失败");
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        needHideProgress();
                                        // The progress is hidden on both paths; here the toast
                                        // appends the exception message after the failure text.
                                        ToastCell.show(ExclusiveVIPSearchActivity.this, "引入会员失败!原因:" + throwable.getMessage());

                                    }
                                });
                    }
                });

    }

    /**
     * Shows the submitted condition in the grey bar under the input, replacing its initial
     * placeholder text.
     */
    private void showSearchCondition(String condition) {
        conditionText.setText(String.format("检索条件:%s", condition));
    }

    /**
     * Keeps the searching flag and the spinner's visibility in step.
     */
    private void setSearching(boolean show) {
        this.searching = show;
        progressBar.setVisibility(this.searching ? View.VISIBLE : View.GONE);
    }

    /**
     * Ignored while a search is running. Otherwise it hides the keyboard, shows the condition,
     * clears old results and the hint, and turns on the spinner before sending FindVIP with the
     * text as INPUTINFO.
     */
    private void searchVip(String condition) {
        if (!searching) {
            AndroidUtilities.hideKeyboard(searchInput);
            showSearchCondition(condition);
            resultAdapter.setMembers(null);
            showEmptyHint(false);
            setSearching(true);
            Map<String, Object> arguments = new HashMap<>();
            arguments.put("INPUTINFO", condition);
            SimpleRxConnectManager.request(this,
                    new FacadeProtocol(ServerConfig.getServerUrl2(), "handle", "FindVIP", arguments).withToken(AppFacadeToken.getInstance().getToken()),
                    new RxAckDelegate() {
                        @Override
                        public void onResult(Observable<Pair<Message, Message>> observable) {
                            observable.observeOn(Schedulers.io())
                                    .map(new Func1<Pair<Message, Message>, List<ERPVIPEntity>>() {
                                        @Override
                                        public List<ERPVIPEntity> call(Pair<Message, Message> pair) {
                                            if (pair.second != null) {
                                                throw new RxException(pair.second.msg);
                                            }
                                            ResponseProtocol protocol = (ResponseProtocol) pair.first.protocol;
                                            JsonNode response = (JsonNode) protocol.getResponse();
                                            List<ERPVIPEntity> items = new ArrayList<>();
                                            if (response != null) {
                                                // asInt(-1) yields -1 both for error_code -1 and for
                                                // text it cannot convert, so those continue; a value
                                                // such as 0 or 5 throws with the text of the error
                                                // field.
                                                if (response.has("error_code") && response.get("error_code").asInt(-1) != -1) {
                                                    throw new RxException(response.get("error").asText());
                                                }
                                                JsonNode data = null;
                                                if (response.has("data")) {
                                                    data = response.get("data");
                                                }
                                                // A missing data field gives zero iterations and an
                                                // empty result list.
                                                int dataSize = data == null ? 0 : data.size();
                                                JsonNode item;
                                                for (int i = 0; i < dataSize; i++) {
                                                    item = data.get(i);
                                                    // ID and NAME are read unconditionally and ID serves
                                                    // as both the builder key and the code; phone, ID
                                                    // card and WXID are copied only when present.
                                                    ERPVIPEntity.Builder memberBuilder = new ERPVIPEntity.Builder(item.get("ID").asText());
                                                    memberBuilder.withCode(item.get("ID").asText());
                                                    memberBuilder.withName(item.get("NAME").asText());
                                                    if (item.has("PHONENUMBER")) {
                                                        memberBuilder.withPhone(item.get("PHONENUMBER").asText());
                                                    }
                                                    if (item.has("FIDENTITYNO")) {
                                                        memberBuilder.withIDCard(item.get("FIDENTITYNO").asText());
                                                    }

                                                    // The extra Bundle carries WXID through to
                                                    // bindMember, which reads it back from member.other.
                                                    Bundle other = new Bundle();
                                                    if (item.has("WXID")) {
                                                        other.putString("WXID", item.get("WXID").asText());
                                                    }

                                                    memberBuilder.withOther(other);
                                                    ERPVIPEntity member = memberBuilder.build();
                                                    items.add(member);
                                                }
                                            }
                                            return items;
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<List<ERPVIPEntity>>() {
                                        @Override
                                        public void call(List<ERPVIPEntity> members) {
                                            // The list from map is never null here; the hint with
                                            // its no-results line appears only when it is empty.
                                            setSearching(false);
                                            resultAdapter.setMembers(members);
                                            showEmptyHint(members.size() == 0);
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            // Any failure, server errors included, is shown the
                                            // same way as an empty result: no rows plus the
                                            // no-results hint, without the error text.
                                            setSearching(false);
                                            resultAdapter.setMembers(null);
                                            showEmptyHint(true);
                                        }
                                    });
                        }
                    }
            );
        }
    }

    /**
     * A true argument shows the hint prefixed by a no-results line; false hides hintText, though
     * its text is still rebuilt from hintSpan.
     */
    private void showEmptyHint(boolean title) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (title) {
            builder.append("没有检索到相关会员\n\n");
        }
        builder.append(hintSpan);
        hintText.setText(builder);
        hintText.setVisibility(title ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar);
        setContentView(container, actionBar);
        actionBar.setTitle("引入专属会员");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });
        // The input leaves a right margin of 16 + 48 so the 56 by 48 search button added at the
        // right edge of this frame does not overlap it.
        FrameLayout frameLayout = new FrameLayout(this);
        container.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        searchInput = new ScannerInputView(this);
        searchInput.setBaseColor(0xFF212121);
        searchInput.setPrimaryColor(ThemeColors.backgroundColor);
        searchInput.setFloatingLabel(0);
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        searchInput.setMaxLines(1);
        searchInput.setSingleLine(true);
        searchInput.setHint("输入手机、会员卡号...");
        searchInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // IME_ACTION_SEARCH puts a search key on the keyboard; the listener below also accepts
        // DONE and NEXT, since some keyboards send those.
        searchInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        frameLayout.addView(searchInput, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 16, 16 + 48, 16));
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean processed = false;

                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = searchInput.getText().toString();
                    if (searchEnabled && !TextUtils.isEmpty(text)) {
                        searchVip(text);
                    }
                    // These actions are consumed even when nothing is searched, such as on empty
                    // input, so the default handling does not run.
                    processed = true;
                }
                return processed;
            }
        });

        ImageButton search = new ImageButton(this);
        search.setImageResource(R.drawable.ic_search_grey600_24dp);
        search.setBackgroundResource(R.drawable.list_selector);
        // Runs the same check as the editor action, so both triggers lead to searchVip only when
        // search is enabled and the text is not empty.
        RxViewAction.clickNoDouble(search)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        String text = searchInput.getText().toString();
                        if (searchEnabled && !TextUtils.isEmpty(text)) {
                            searchVip(text);
                        }
                    }
                });
        frameLayout.addView(search, LayoutHelper.createFrame(56, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 16, 0, 16));

        conditionText = new TextView(this);
        conditionText.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(4), AndroidUtilities.dp(16), AndroidUtilities.dp(4));
        conditionText.setTextColor(0x8A000000);
        conditionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        conditionText.setLines(1);
        conditionText.setMaxLines(1);
        conditionText.setSingleLine(true);
        conditionText.setEllipsize(TextUtils.TruncateAt.END);
        conditionText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        conditionText.setText("检索结果");
        conditionText.setBackgroundColor(0xFFF0F0F0);
        // Sits between the search header and the results, and keeps one line with an ellipsis for
        // long conditions.
        container.addView(conditionText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        FrameLayout contentLayout = new FrameLayout(this);
        container.addView(contentLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        resultList = new RecyclerView(this);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(mLinearLayoutManager);
        // The list, spinner and hint share this frame; the spinner and hint are added later so
        // they draw on top of the list.
        contentLayout.addView(resultList, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP));

        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        contentLayout.addView(progressBar, LayoutHelper.createFrame(48, 48, Gravity.CENTER));

        hintText = new TextView(this);
        hintText.setTextColor(0xFF808080);
        hintText.setTextSize(20);
        hintText.setLineSpacing(AndroidUtilities.dp(4), 1.0f);
        hintText.setGravity(Gravity.CENTER);
        final String hint = "手工输入手机、会员卡号点击 # 进行搜索";
        SpannableString ss = new SpannableString(hint);

        // The single '#' in the hint is replaced visually by the search icon; the span covers that
        // one character, from start to start + 1.
        int start = hint.indexOf("#");
        ImageSpan span = new ImageSpan(this, R.drawable.ic_search_grey600_24dp);
        ss.setSpan(span, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintSpan = ss;
        // The hint is visible from the start, before any search, since hintText is never hidden
        // here.
        hintText.setText(hintSpan);
        contentLayout.addView(hintText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 16, 0, 16, 0));

        resultAdapter = new VipCardAdapter(this);
        resultList.setAdapter(resultAdapter);

    }

    @Override
    protected void onDestroy() {
        // Releases requests tied to this client; this runs before super.onDestroy.
        SimpleRxConnectManager.onConnectClientDestroy(this);
        super.onDestroy();
    }

    /**
     * Keeps its own list of search results and turns each into a clickable VipCardCell.
     */
    class VipCardAdapter extends RecyclerView.Adapter {
        private List<ERPVIPEntity> members = new ArrayList<>();
        private Context context;

        public VipCardAdapter(Context context) {
            this.context = context;
        }

        public ERPVIPEntity getMember(int position) {
            return members.get(position);
        }

        /**
         * Clears first, so null or an empty list empties the results, as searchVip does before
         * each request and on failure.
         */
        public void setMembers(List<ERPVIPEntity> members) {
            this.members.clear();
            if (members != null && members.size() > 0) {
                this.members.addAll(members);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because onCreateViewHolder only creates VipCardCell views.
            VipCardCell cell = (VipCardCell) viewHolder.itemView;
            cell.setValue(getMember(position), true);
            // On click the member is looked up again from the adapter's current list at this
            // position and passed to bindMember.
            RxViewAction.clickNoDouble(cell)
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            ERPVIPEntity member = resultAdapter.getMember(position);
                            bindMember(member);
                        }
                    });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each row gets a selector background for touch feedback and full-width layout params.
            VipCardCell cell = new VipCardCell(context);
            cell.setBackgroundResource(R.drawable.list_selector);
            cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            return new VipCardViewHolder(cell);
        }

        /**
         * Only wraps the cell view; all binding happens in onBindViewHolder.
         */
        private class VipCardViewHolder extends RecyclerView.ViewHolder {

            public VipCardViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
