/*
 * Shows a member's tags in a two-column grid, lets the user add new ones picked in
 * AddUserTagsActivity, and posts the added label guids to the server. onCreate calls loadTags
 * before buildUi, because buildUi hands tagValues to the adapter and uses its size to decide
 * whether the empty hint shows. Tags arrive as one semicolon-separated string extra, and each
 * becomes a selected cell value. Add results go to the top of the list and into guidBuilder and
 * labelBuilder. Save runs the count check and then submitLabels, which on a server reply of "1"
 * stores the labels on the local member and finishes with RESULT_OK.
 */
package com.welritor.erp.chain.im.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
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
import com.welritor.android.ui.base.DarkActionBarActivity;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ClientUserManager;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.LabelEntity;
import com.welritor.erp.chain.db.entity.MemberEntity;
import com.welritor.erp.chain.im.adapter.UserTagsAdapter;
import com.welritor.erp.chain.im.cell.UserTagsItemCell;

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
 * Holds one screen's state: the list behind the grid, the ids from the launching intent, and the
 * labels gathered from add results.
 */
public class UserTagsActivity extends DarkActionBarActivity {
    private RecyclerView tagsRecycler;
    private UserTagsAdapter tagsAdapter;
    /**
     * Backing list for the grid: filled by loadTags, passed to the adapter, toggled by tag clicks,
     * and prepended to by add results.
     */
    private List<UserTagsItemCell.Value> tagValues;
    /**
     * Raw semicolon-separated tag text from the "user_tags" extra, kept as received.
     */
    private String userTags;
    private String userId; //所属用户id
    private String memberId; //标签所属会员的环信id
    /**
     * guidBuilder and labelBuilder are set only in onActivityResult, and they hold the labels
     * from every add result, not the whole list.
     */
    StringBuilder guidBuilder;
    StringBuilder labelBuilder;
    private TextView emptyView;

    /**
     * Splits "user_tags" on ";" into selected values, so "a;b" gives two selected tags, a then b.
     * A null or empty string leaves the list empty, which makes buildUi show the empty hint.
     */
    private void loadTags() {
        tagValues = new ArrayList<>();
        Bundle extra = getIntent().getExtras();
        userTags = extra.getString("user_tags");
        userId = extra.getString("user_id");
        // Falls back to "" when the launcher sends no "member_id", and that value is later used
        // for the local member lookup.
        memberId = extra.getString("member_id","");
        if (!TextUtils.isEmpty(userTags)) {
            String[] tags = userTags.split(";");
            for (String tag : tags) {
                LabelEntity labelEntity=new LabelEntity();
                labelEntity.setLabel(tag);
                UserTagsItemCell.Value data = new UserTagsItemCell.Value(labelEntity, true);
                tagValues.add(data);
            }
        }
    }

    /**
     * Shows a modal notice whose single button has no listener, so pressing it only closes the
     * dialog.
     */
    private void showMessage(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("操作提示")
                .setMessage(message)
                .setPositiveButton("确定", null)
                .create();
        alertDialog.show();
    }

    /**
     * Posts guidBuilder as "label" for userId, or "" when no label was added. On success it stores
     * labelBuilder on the local member found by memberId, then closes with RESULT_OK.
     */
    private void submitLabels() {
        // The progress indicator is hidden in both the success and the error subscriber, so every
        // finished request clears it.
        needShowProgress("正在更新会员标签...");
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("uid", userId);
        parameters.put("cguid", ClientUserManager.getInstance().getSessionToken());
        // Without any add result the builder is still null and an empty label string is sent.
        parameters.put("label", guidBuilder != null ? guidBuilder : "");
        FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getServerUrl(), "handle", "adduserlabel", parameters).withToken(AppFacadeToken.getInstance().getToken());
        SimpleRxConnectManager.request(this, UserTagsActivity.class, protocol, new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> observable) {
                // Parsing runs on the io scheduler, and the result is moved back to the main
                // thread before any UI or database work.
                observable
                        .observeOn(Schedulers.io())
                        .map(new Func1<Pair<Message, Message>, Boolean>() {
                            @Override
                            public Boolean call(Pair<Message, Message> messageMessagePair) {
                                // A non-null second message marks a failed request; throwing here
                                // sends it to the error action, which shows the failure toast.
                                if (messageMessagePair.second != null) {
                                    throw new RxException(messageMessagePair.second.msg);
                                }
                                ResponseProtocol result = (ResponseProtocol) messageMessagePair.first.protocol;
                                JsonNode jsonNode = (JsonNode) result.getResponse();
                                // Success only when the "DATA" text equals "1". A reply of "0", or
                                // one with no "DATA" field, yields false, and the screen stays
                                // open with no message.
                                if (jsonNode.has("DATA")) {
                                    String message = jsonNode.get("DATA").asText();
                                    return TextUtils.equals("1", message);
                                }
                                return false;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                needHideProgress();
                                if(aBoolean){
                                    //更新DB
                                    MemberEntity entity=MessagesStorage.getInstance().findMemberWithHXId(memberId);
                                    // labelBuilder is null or empty unless an add result arrived,
                                    // and then the member entity is written back with its labels
                                    // unchanged.
                                    if(!TextUtils.isEmpty(labelBuilder)){
                                        entity.addLabel(labelBuilder.toString());
                                    }
                                    MessagesStorage.getInstance().updateMemberEntity(entity);
                                    //接口提交成功
                                    Intent intent = new Intent();
                                    // The returned intent carries no extras, so the caller learns
                                    // only that the save succeeded.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                needHideProgress();
                                Toast.makeText(UserTagsActivity.this, "添加标签失败,请稍后重试!", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    /**
     * Counts the values still marked selected and warns above 20: 21 selected shows the dialog, 20
     * does not. It returns nothing, so the Save handler calls submitLabels whether or not the
     * warning appeared.
     */
    private void validateTagCount() {
        int size = tagValues.size();
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (int i = 0; i < size; i++) {
            UserTagsItemCell.Value value = tagValues.get(i);
            if (value.isIfSelected()) {
                sb.append(value.getTagText() + ";");
                n++;
            }
        }
        if (n > 20) {
            showMessage("您最多可以添加20个标签");
        }
    }

    /**
     * Builds a vertical stack: action bar, hint strip, a weighted content frame that fills the
     * free height, and a row with Save and Add buttons.
     */
    private void buildUi() {
        ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        setContentView(root, actionBar);

        root.addView(actionBar);
        root.setBackgroundColor(0xfff0f0f0);

        actionBar.setTitle("用户标签维护");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Only menu id -1 is handled, and it closes the screen without saving.
                if (id == -1) {
                    finish();
                }
            }
        });

        TextView hint = new TextView(this);
        hint.setText("修改已拥有的标签或添加新的标签");
        hint.setTextColor(getResources().getColor(R.color.md_grey_700));
        hint.setBackgroundColor(getResources().getColor(R.color.md_yellow_50));
        hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        hint.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        root.addView(hint, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        //标签显示的地方
        FrameLayout content = new FrameLayout(this);
        root.addView(content, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f));

        tagsRecycler = new RecyclerView(this);
        // Two columns, laid out top to bottom in list order.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setReverseLayout(false);
        tagsRecycler.setLayoutManager(gridLayoutManager);
        tagsAdapter = new UserTagsAdapter(this);
        tagsAdapter.setTags(tagValues);
        tagsRecycler.setAdapter(tagsAdapter);
        // The grid and the empty hint share one FrameLayout, so only the hint's visibility decides
        // which one the user sees.
        content.addView(tagsRecycler, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER, 4, 4, 4, 4));
        //为空显示
        emptyView = new TextView(this);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("尚未拥有任何标签，赶紧添加一些新的标签吧！");
        emptyView.setTextColor(getResources().getColor(R.color.md_grey_700));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        content.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER, 8, 8, 8, 8));

        // INVISIBLE keeps the hint in the layout while hiding it; this check runs again after add
        // results.
        if (tagValues.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        TextView btnSave = new TextView(this);
        btnSave.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        btnSave.setTextColor(Color.WHITE);
        btnSave.setGravity(Gravity.CENTER);
        btnSave.setBackgroundResource(R.drawable.btn_primary);
        btnSave.setClickable(true);
        btnSave.setText("保存");
        // Both buttons have weight 1, so they split the row evenly.
        layout.addView(btnSave, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 1.0f, 8, 0, 8, 8));

        TextView btnAdd = new TextView(this);
        btnAdd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        btnAdd.setTextColor(Color.WHITE);
        btnAdd.setGravity(Gravity.CENTER);
        btnAdd.setBackgroundResource(R.drawable.btn_primary);
        btnAdd.setClickable(true);
        btnAdd.setText("添加");
        layout.addView(btnAdd, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 1.0f, 0, 0, 8, 8));
        root.addView(layout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        //更新数据到接口

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateTagCount();
                submitLabels();
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joins every tag, selected or not, into text such as "a;b;" with a trailing
                // separator, so the add screen gets the current set under TAGS_TEXT.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < tagValues.size(); i++) {
                    sb.append(tagValues.get(i).getTagText());
                    sb.append(";");
                }
                Intent intent = new Intent(UserTagsActivity.this, AddUserTagsActivity.class);
                intent.putExtra("TAGS_TEXT", sb.toString());
                // Request code 100 is the one onActivityResult matches.
                startActivityForResult(intent, 100);
            }
        });

        tagsAdapter.setOnTagClickListener(new UserTagsAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int pos) {
                // Flips both the cell view and the backing value, so the choice survives rebinding
                // and validateTagCount sees it. pos indexes tagValues.
                UserTagsItemCell cell = (UserTagsItemCell) view;
                boolean selected = !cell.isIfSelected();
                cell.setIfSelected(selected);
                tagValues.get(pos).setIfSelected(selected);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results are ignored. The result holds a serialized
        // List<LabelEntity> under the same TAGS_TEXT key.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            List<LabelEntity> labels = (List<LabelEntity>) bundle.getSerializable("TAGS_TEXT");
            // A null list counts as zero labels, and then nothing is added.
            int n = labels != null ? labels.size() : 0;
            // Kept across results, so labels from every add are included in what submitLabels
            // sends.
            if (guidBuilder == null) {
                guidBuilder=new StringBuilder();
                labelBuilder=new StringBuilder();
            }
            if (labels != null && n > 0) {
                // Adds a separator between batches: a first batch gives "g1;g2", and a second
                // batch of one then makes it "g1;g2;g3". labelBuilder follows the same layout.
                if (guidBuilder.length() > 0) {
                    guidBuilder.append(";");
                    labelBuilder.append(";");
                }
                for (int i = 0; i < n; i++) {
                    LabelEntity entity =labels.get(i);
                    UserTagsItemCell.Value tagValue = new UserTagsItemCell.Value(entity, true);
                    // Each label is inserted at index 0, so a batch reverses on screen: batch [x,
                    // y] added to [a] gives [y, x, a].
                    tagValues.add(0, tagValue);
                    labelBuilder.append(entity.getLabel());
                    guidBuilder.append(entity.getGuid());
                    // Separators go only between items of a batch, so no trailing ";" is left in
                    // either builder.
                    if(i<n-1){
                        guidBuilder.append(";");
                        labelBuilder.append(";");
                    }
                }
                // Reached only when at least one label was added, so the list is non-empty here
                // and the hint is hidden.
                if (tagValues.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.INVISIBLE);
                }
                // Passes the list to the adapter again so the grid shows the new entries.
                tagsAdapter.setTags(tagValues);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent extras must be read first, since buildUi binds the adapter to the list they
        // fill.
        loadTags();
        buildUi();
    }
}
