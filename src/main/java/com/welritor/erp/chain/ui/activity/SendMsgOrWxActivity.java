/*
 * Shows a list of message templates fetched from the server and lets the user preview one and
 * carry it into CustomTemplateActivity. The intent extra "wx_message_push" picks the template set:
 * the exact value "sms_message_push" selects the SMS title and the GetSMSTemplates call, and any
 * other value selects GetWXTemplates. onCreate builds the screen and calls loadTemplates once.
 * loadTemplates parses the reply on a computation thread and hands the list to TemplateAdapter on
 * the main thread. Tapping a row opens a TemplatePreviewsFragment, and its use action forwards the
 * content with the type, phone and name extras.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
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
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.ui.cells.MsgAndWxTemplateCell;
import com.welritor.erp.chain.ui.fragment.TemplatePreviewsFragment;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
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

public class SendMsgOrWxActivity extends LibDarkActionBarActivity {

    /**
     * Template type taken from the "wx_message_push" extra; it drives the title, the server method
     * and the "messageType" extra passed on to CustomTemplateActivity.
     */
    private String messageType;

    /**
     * Kept so a preview that is still attached is shown again instead of being rebuilt.
     */
    private TemplatePreviewsFragment previewFragment;

    private TemplateAdapter adapter;

    /**
     * Passed through unchanged as "vip_phone" to CustomTemplateActivity.
     */
    private String vipPhone;

    /**
     * Passed through unchanged as "name" to CustomTemplateActivity.
     */
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title check below calls equals on this value, so callers must always supply the
        // "wx_message_push" extra.
        messageType = getIntent().getStringExtra("wx_message_push");
        vipPhone = getIntent().getStringExtra("vip_phone");
        userName = getIntent().getStringExtra("name");
        ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);
        final ActionBar actionBar = new ActionBar(this);
        root.addView(actionBar);
        setContentView(root, actionBar);
        // 0xFFFFFFFF is opaque white in ARGB.
        root.setBackgroundColor(0xFFFFFFFF);
        // Only the exact string "sms_message_push" counts as SMS; every other value, including an
        // unexpected one, falls to the WX title.
        if (messageType.equals("sms_message_push")) {
            actionBar.setTitle("短信消息模板");
        } else {
            actionBar.setTitle("微信消息模板");
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Item id -1 closes the screen; other ids are left to the base handler called just
                // above.
                if (id == -1) {
                    finish();
                }
            }
        });
        TextView mCustomTemplate = new TextView(SendMsgOrWxActivity.this);
        mCustomTemplate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mCustomTemplate.setTextColor(Color.WHITE);
        mCustomTemplate.setGravity(Gravity.CENTER);
        mCustomTemplate.setBackgroundResource(R.drawable.btn_grey);
        mCustomTemplate.setClickable(true);
        mCustomTemplate.setText("自定义模板");
        // Opens the editor with no "content" extra, unlike the preview's use action, which
        // supplies the chosen template text.
        mCustomTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendMsgOrWxActivity.this, CustomTemplateActivity.class);
                intent.putExtra("messageType",messageType);
                intent.putExtra("vip_phone",vipPhone);
                intent.putExtra("name",userName);
                startActivity(intent);
            }
        });
        root.addView(mCustomTemplate, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, Gravity.CENTER_HORIZONTAL, 8, 8, 8, 8));
        RecyclerView recyclerView = new RecyclerView(SendMsgOrWxActivity.this);
        recyclerView.setLayoutManager(new LinearLayoutManager(SendMsgOrWxActivity.this));
        root.addView(recyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 8, 0, 8, 4));
        adapter = new TemplateAdapter(SendMsgOrWxActivity.this);
        recyclerView.setAdapter(adapter);
        // Templates are fetched once per creation; nothing reloads them on resume.
        loadTemplates();

    }

    /**
     * The request sends an empty argument map, so the server decides which templates to return
     * from the method name and the token alone.
     */
    public void loadTemplates() {
        needShowProgress("正在获取模板...");
        Map<String, String> args = new HashMap<>();
        FacadeProtocol protocol = null;
        if (messageType.equals("sms_message_push")) {
            protocol = new FacadeProtocol(ServerConfig.getServerUrl(), "handle", "GetSMSTemplates", args).withToken(AppFacadeToken.getInstance().getToken());
        } else {
            protocol = new FacadeProtocol(ServerConfig.getServerUrl(), "handle", "GetWXTemplates", args).withToken(AppFacadeToken.getInstance().getToken());
        }
        SimpleRxConnectManager.request(this,SendMsgOrWxActivity.class, protocol, new RxAckDelegate() {
            @Override
            public void onResult(final Observable<Pair<Message, Message>> observable) {
                // Mapping runs on a computation thread. A non-null second message becomes an
                // RxException, and any exception thrown in map reaches the error action below
                // instead of the list action.
                observable.observeOn(Schedulers.computation())
                        .map(new Func1<Pair<Message, Message>, List<MsgAndWxTemplateCell.Value>>() {
                            @Override
                            public List<MsgAndWxTemplateCell.Value> call(Pair<Message, Message> messageMessagePair) {
                                if (messageMessagePair.second != null) {
                                    throw new RxException(messageMessagePair.second.msg);
                                }
                                // The reply is read as a JSON array in which each element carries
                                // NAME and CONTENT; for example [{"NAME":"A","CONTENT":"B"}]
                                // yields one Value("A","B"). A null response yields an empty list.
                                JsonNode responseNode = ((ResponseProtocol<JsonNode>) messageMessagePair.first.protocol).getResponse();
                                List<MsgAndWxTemplateCell.Value> res = new ArrayList<>();
                                if (responseNode != null) {
                                    int size = responseNode.size();
                                    for (int i = 0; i < size; i++) {
                                        // JsonNode.get returns null for a missing field, so an
                                        // element without NAME or CONTENT throws here and the
                                        // whole load goes to the error path.
                                        String title = responseNode.get(i).get("NAME").asText();
                                        String content = responseNode.get(i).get("CONTENT").asText();
                                        res.add(new MsgAndWxTemplateCell.Value(title,content));
                                    }
                                }
                                return res;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<MsgAndWxTemplateCell.Value>>() {
                            @Override
                            public void call(List<MsgAndWxTemplateCell.Value> values) {
                                // Both the success and the error action hide the progress shown at
                                // the start of loadTemplates.
                                needHideProgress();
                                adapter.setItems(values);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                needHideProgress();
                                ToastCell.show(SendMsgOrWxActivity.this,"同步消息异常...");
                            }
                        });
            }
        });
    }

    /**
     * An inner class, so the row click can read previewFragment, messageType, vipPhone and
     * userName from the activity.
     */
    class TemplateAdapter extends RecyclerView.Adapter<TemplateHolder> {

        private List<MsgAndWxTemplateCell.Value> items = new ArrayList<>();
        private Context context;

        public TemplateAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces the contents of the adapter's own list instead of keeping the caller's list.
         * The list passed in must be non-null for addAll; the mapper always returns one.
         */
        public void setItems(List<MsgAndWxTemplateCell.Value> items) {
            if (this.items != null) {
                this.items.clear();
            }
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(TemplateHolder viewHolder, int position) {
            // Captured as finals so the click listener and the preview callbacks use this row's
            // text.
            final CharSequence title = items.get(position).getTitle();
            final CharSequence content = items.get(position).getContent();
            MsgAndWxTemplateCell templateCell = (MsgAndWxTemplateCell) viewHolder.itemView;
            templateCell.setClickable(true);
            templateCell.setBackground(getResources().getDrawable(R.drawable.list_selector));
            templateCell.setTitleAndContent(title, content);
            // A new listener replaces the old one on every bind, so a recycled cell always acts on
            // its current row.
            templateCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new preview carrying this row's content is built only when none exists or
                    // the last one is no longer added; otherwise the existing instance is shown as
                    // it is.
                    if (previewFragment == null || !previewFragment.isAdded()) {
                        previewFragment = new TemplatePreviewsFragment();
                        Bundle args = new Bundle();
                        args.putCharSequence("content", content);
                        previewFragment.setArguments(args);
                        // onUse opens the editor with the previewed content plus the forwarded
                        // type, phone and name. onCancel only dismisses the preview.
                        previewFragment.setListener(new TemplatePreviewsFragment.TemplateActionListener() {
                            @Override
                            public void onUse() {
                                Intent intent = new Intent(SendMsgOrWxActivity.this, CustomTemplateActivity.class);
                                intent.putExtra("content", content);
                                intent.putExtra("messageType",messageType);
                                intent.putExtra("vip_phone",vipPhone);
                                intent.putExtra("name",userName);
                                startActivity(intent);
                            }

                            @Override
                            public void onCancel() {
                                previewFragment.dismiss();
                            }
                        });
                    }
                    previewFragment.show(getFragmentManager(), "tag");
                }
            });
        }

        @Override
        public TemplateHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each row is a MsgAndWxTemplateCell that fills the width and wraps its height;
            // binding casts itemView back to this type.
            MsgAndWxTemplateCell templateCell = new MsgAndWxTemplateCell(context);
            templateCell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            return new TemplateHolder(templateCell);
        }
    }

    /**
     * Only wraps the cell; TemplateAdapter reads itemView directly and keeps no per-holder state.
     */
    static class TemplateHolder extends RecyclerView.ViewHolder {
        public TemplateHolder(View itemView) {
            super(itemView);
        }
    }
}
