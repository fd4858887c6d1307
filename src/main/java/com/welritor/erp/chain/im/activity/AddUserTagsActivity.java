/*
 * Shows the server's user labels in a two-column grid so the user can pick tags to add, and
 * returns the picked LabelEntity list to the caller. onCreate builds the views, then loadUserTags
 * fetches labels on an IO thread and hands them to setTags on the main thread, which drops tags
 * already named in the incoming TAGS_TEXT extra. The tagItems list is shared by the adapter, the
 * search filter, the tag click toggle and the done button, and the selection flag lives on its
 * Value objects. A failed fetch swaps the content for LoadFailedView, whose retry button reruns
 * loadUserTags.
 */
package com.welritor.erp.chain.im.activity;

import android.app.AlertDialog;
import android.content.Context;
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.DarkActionBarActivity;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.db.entity.LabelEntity;
import com.welritor.erp.chain.im.adapter.UserTagsAdapter;
import com.welritor.erp.chain.im.cell.UserTagsItemCell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class AddUserTagsActivity extends DarkActionBarActivity {
    private ProgressBar progressBar;
    private RecyclerView tagList;
    private UserTagsAdapter adapter;
    private LinearLayout contentLayout;
    private boolean loading;
    private TextView emptyView;
    private ActionBarMenuItem searchItem;
    private LoadFailedView loadFailedView;
    /**
     * Rebuilt by setTags on each successful load; the search filter only hands subsets of these
     * same Value objects to the adapter, so flags set while a search is active stay on the full
     * list.
     */
    private List<UserTagsItemCell.Value> tagItems;
    /**
     * Names from the TAGS_TEXT extra split on ';', or an empty array when the extra is null or
     * empty.
     */
    private String[] selectedTags;

    private void showAlert(String content) {
        new AlertDialog.Builder(this).setTitle("操作提示").setMessage(content).setPositiveButton("确定", null).create().show();
    }

    /**
     * Turns the loaded labels into unselected grid items, leaving out names the caller already
     * has. Example: labels A, B, C with TAGS_TEXT "B;X" remove B, ignore X, and yield items A and
     * C. The remaining names are matched back to their entities so each item carries its full
     * LabelEntity.
     */
    private void setTags(List<LabelEntity> tags) {
        loading = false;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++) {
            list.add(tags.get(i).getLabel());
        }
        tagItems = new ArrayList<>();
        String tag = getIntent().getStringExtra("TAGS_TEXT");
        if (!TextUtils.isEmpty(tag)) {
            selectedTags = tag.split(";");
            for (String s : selectedTags) {
                // List.remove(Object) drops only the first equal name, and a name that is not
                // among the labels changes nothing.
                list.remove(s);
            }
        } else {
            selectedTags = new String[]{};
        }
        for (String tagName : list) {
            for (LabelEntity label : tags) {
                if (TextUtils.equals(tagName, label.getLabel())) {
                    UserTagsItemCell.Value value = new UserTagsItemCell.Value(label, false);
                    tagItems.add(value);
                }
            }
        }
        // Replaces the adapter contents with the full list; later searches filter from tagItems,
        // not from the adapter.
        adapter.setTags(tagItems);
    }

    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the screen: an action bar with back handling and a search field, a list area that
     * layers the progress bar, grid and empty message in one frame, a done button below it, and a
     * hidden failure view stacked over the content. It also wires the done, tag click, search and
     * retry handlers.
     */
    private void initViews() {
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        setContentView(container, actionBar);
        actionBar.setTitle("添加会员标签");
        container.addView(actionBar);
        container.setBackgroundColor(0xFFf0f0f0);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // -1 is the back button
                if (id == -1) {
                    finish();
                }
            }
        });

        FrameLayout layout = new FrameLayout(this);
        container.addView(layout, LayoutHelper.createLinear(MATCH_PARENT, MATCH_PARENT));

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(contentLayout, LayoutHelper.createFrame(MATCH_PARENT, MATCH_PARENT));

        // Starts invisible and fills the same frame as contentLayout; setContentVisible switches
        // between the two.
        loadFailedView = new LoadFailedView(this);
        loadFailedView.setVisibility(View.INVISIBLE);
        layout.addView(loadFailedView, LayoutHelper.createFrame(MATCH_PARENT, MATCH_PARENT));

        searchItem = actionBar.createMenu().addItem(0, R.drawable.ic_ab_search).setIsSearchField(true);

        FrameLayout listLayout = new FrameLayout(this);
        // Weight 1 gives the list area all height left over after the done button.
        contentLayout.addView(listLayout, LayoutHelper.createLinear(MATCH_PARENT, MATCH_PARENT, 1.0f));
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        listLayout.addView(progressBar, LayoutHelper.createFrame(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));

        tagList = new RecyclerView(this);
        tagList.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        listLayout.addView(tagList, LayoutHelper.createFrame(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER, 4, 4, 4, 4));

        emptyView = new TextView(this);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("没有找到相关标签，尝试添加新标签");
        emptyView.setTextColor(getResources().getColor(R.color.md_grey_700));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        listLayout.addView(emptyView, LayoutHelper.createFrame(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER, 8, 8, 8, 8));
        emptyView.setVisibility(View.INVISIBLE);

        TextView done = new TextView(this);
        done.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        done.setTextColor(Color.WHITE);
        done.setGravity(Gravity.CENTER);
        done.setBackgroundResource(R.drawable.btn_primary);
        done.setClickable(true);
        done.setText("完成");
        contentLayout.addView(done, LayoutHelper.createLinear(MATCH_PARENT, 40, 8, 8, 8, 8));

        adapter = new UserTagsAdapter(this);
        tagList.setAdapter(adapter);


        // Collects the selected items; with none chosen it only alerts and stays open, otherwise
        // it returns them with RESULT_OK and closes. Before the first load tagItems is null, which
        // counts as nothing selected.
        RxViewAction.clickNoDouble(done).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                int length = tagItems == null ? 0 : tagItems.size();
                List<LabelEntity> listBack = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    UserTagsItemCell.Value value = tagItems.get(i);
                    if (value.isIfSelected()) {
                        listBack.add(value.getLabelEntity());
                    }
                }
                if (listBack.size() == 0) {
                    showAlert("您没有选择任何标签");
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The result reuses the TAGS_TEXT key but carries a list of LabelEntity
                    // objects, not the ';' separated string read in setTags.
                    bundle.putSerializable("TAGS_TEXT", (Serializable) listBack);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });

        // Toggles the tapped cell and copies the new flag onto the first Value in tagItems with
        // the same text. The position argument is not used; matching by text works whether the
        // adapter shows all items or a filtered subset.
        adapter.setOnTagClickListener(new UserTagsAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position) {
                UserTagsItemCell cell = (UserTagsItemCell) view;
                boolean ifSelected;
                if (!cell.isIfSelected()) {
                    ifSelected = true;
                } else {
                    ifSelected = false;
                }
                cell.setIfSelected(ifSelected);
                for (UserTagsItemCell.Value value : tagItems) {
                    if (value.getTagText().equals(cell.getTagText())) {
                        value.setIfSelected(ifSelected);
                        break;
                    }
                }
            }
        });

        // Rebuilds the adapter list on every text change from the full tagItems. An empty query
        // matches every item, since contains("") is true, so clearing the field restores the whole
        // list.
        searchItem.setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
            @Override
            public void onTextChanged(EditText editText) {
                super.onTextChanged(editText);
                String word = editText.getText().toString();
                List<UserTagsItemCell.Value> checkList = new ArrayList<>();
                if (tagItems != null && tagItems.size() >= 0) {
                    // selected tags stay visible while filtering
                    for (UserTagsItemCell.Value item : tagItems) {
                        if (item.getTagText().toString().contains(word) || item.isIfSelected()) {
                            checkList.add(item);
                        }
                    }
                    adapter.setTags(checkList);
                    // The empty message appears only when no item matches and none is selected.
                    if (checkList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Retry reruns the whole fetch; its callbacks then show either the content or the failure
        // view again.
        RxViewAction.clickNoDouble(loadFailedView.retryView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                loadUserTags();
            }
        });
    }

    /**
     * Shows either the content together with its search field or the failure view, never both.
     */
    private void setContentVisible(boolean visible) {
        if (visible) {
            contentLayout.setVisibility(View.VISIBLE);
            searchItem.setVisibility(View.VISIBLE);
            loadFailedView.setVisibility(View.INVISIBLE);
        } else {
            contentLayout.setVisibility(View.INVISIBLE);
            searchItem.setVisibility(View.INVISIBLE);
            loadFailedView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The views and adapter must exist before loadUserTags, because its callbacks use them.
        initViews();
        loadUserTags();
    }

    /**
     * Requests GetUserLabels with the current token and no parameters. The response is parsed on
     * an IO thread and delivered on the main thread, where success fills the grid and failure
     * shows a toast plus the failure view.
     */
    public void loadUserTags() {
        setProgressVisible(true);
        SimpleRxConnectManager.request(this, AddUserTagsActivity.class, new FacadeProtocol(ServerConfig.getServiceName(), "handle", "GetUserLabels", new HashMap<String, String>()).withToken(AppFacadeToken.getInstance().getToken()), new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> observable) {
                observable.observeOn(Schedulers.io()).map(new Func1<Pair<Message, Message>, List<LabelEntity>>() {
                    @Override
                    public List<LabelEntity> call(Pair<Message, Message> pair) {
                        if (pair.second != null) {
                            // Throwing here routes an error reply to the error callback instead of
                            // the success one.
                            throw new RxException(pair.second.msg);
                        }
                        ResponseProtocol res = (ResponseProtocol) pair.first.protocol;
                        JsonNode data = (JsonNode) res.getResponse();
                        List<LabelEntity> labels = new ArrayList<>();
                        // A null data node yields an empty list, which gives an empty grid rather
                        // than the failure view.
                        if (data != null) {
                            // Each array element of the response becomes one LabelEntity, in the
                            // order the server sent them.
                            for (int i = 0, size = data.size(); i < size; i++) {
                                labels.add(LabelEntity.jsonNodeToEntity(data.get(i)));
                            }
                        }

                        return labels;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<LabelEntity>>() {
                    @Override
                    public void call(List<LabelEntity> experts) {
                        setProgressVisible(false);
                        setTags(experts);
                        setContentVisible(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        setProgressVisible(false);
                        Toast.makeText(AddUserTagsActivity.this, "获取标签失败", Toast.LENGTH_SHORT).show();
                        setContentVisible(false);
                    }
                });

            }
        });
    }

    /**
     * Failure screen: the message gets weight 1 and the retry frame weight 3, so spare height
     * splits 1:3, and the bottom-aligned message sits just above the retry button, which is
     * top-centered in its frame.
     */
    private class LoadFailedView extends LinearLayout {
        private TextView messageView;
        /**
         * Read directly by initViews to attach the retry handler.
         */
        private TextView retryView;

        public LoadFailedView(Context context) {
            super(context);
            buildLayout(context);
        }

        private void buildLayout(Context context) {
            setOrientation(VERTICAL);

            messageView = new TextView(context);
            messageView.setText("获取用户标签失败，请检查网络后重试");
            messageView.setTextColor(getResources().getColor(R.color.md_grey_500));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            messageView.setGravity(Gravity.BOTTOM);

            retryView = new TextView(context);
            retryView.setText("点击重试");
            retryView.setClickable(true);
            retryView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
            retryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            retryView.setTextColor(getResources().getColor(R.color.md_grey_700));
            retryView.setBackgroundResource(R.drawable.btn_normal);

            LayoutParams layoutParams = LayoutHelper.createLinear(WRAP_CONTENT, WRAP_CONTENT, 1.0F, Gravity.CENTER, 16, 16, 16, 16);
            addView(messageView, layoutParams);
            FrameLayout.LayoutParams flParams = LayoutHelper.createFrame(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            FrameLayout layout = new FrameLayout(context);
            layout.addView(retryView, flParams);
            layoutParams = LayoutHelper.createLinear(WRAP_CONTENT, WRAP_CONTENT, 3.0F, Gravity.CENTER, 16, 16, 16, 16);
            addView(layout, layoutParams);
        }
    }
}
