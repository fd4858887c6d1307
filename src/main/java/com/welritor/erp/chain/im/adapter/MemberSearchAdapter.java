/*
 * Shows member search results with the matched text highlighted. setQuery debounces typing with a
 * timer, and searchMembers then queries on an I/O thread, builds highlighted names on a
 * computation thread and swaps both lists on the main thread. results and displayNames are
 * parallel lists read by the same index in getView. Both are replaced together, so they stay the
 * same length.
 */
package com.welritor.erp.chain.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritor.android.log.FileLog;
import com.welritor.android.rx.RxObservable;
import com.welritor.erp.chain.db.MessageController;
import com.welritor.erp.chain.db.entity.MemberEntity;
import com.welritor.erp.chain.im.cell.MemberCell;
import com.welritor.erp.chain.ui.SearchUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MemberSearchAdapter extends BaseAdapter {

    private Context context;  // 应用上下文
    /**
     * Members that are listed but disabled; they are matched with containsValue, so by equals on
     * the entity.
     */
    private HashMap<Integer, MemberEntity> excludedMembers;// 不需要处理的人员
    private Timer debounceTimer;

    private List<MemberEntity> results = new ArrayList<>();
    private List<CharSequence> displayNames = new ArrayList<>();

    private boolean cellsEnabled = true;// 是否使用自定义视图
    /**
     * When set, each cell shows a check mark, which is on when its member's primary id is a key
     * here.
     */
    private HashMap<String, ?> checkedIds;

    public MemberSearchAdapter(Context context, HashMap<Integer, MemberEntity> excludedMembers) {
        super();
        this.context = context;
        this.excludedMembers = excludedMembers;
    }

    public MemberEntity getMember(int index) {
        return results.get(index);
    }

    /**
     * Empty or null text yields an empty list instead of a query, so searchMembers(null) clears
     * the rows once it reaches the main thread.
     */
    private void searchMembers(final String text) {
        RxObservable.just(text)
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<MemberEntity>>() {
                    @Override
                    public List<MemberEntity> call(String text) {
                        if (TextUtils.isEmpty(text)) {
                            return null;
                        }
                        List<MemberEntity> contacts = MessageController.getInstance().getSearchContactList(text);
                        return contacts;
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<List<MemberEntity>, Pair<List<MemberEntity>, List<CharSequence>>>() {
                    @Override
                    public Pair<List<MemberEntity>, List<CharSequence>> call(List<MemberEntity> contacts) {
                        // Names are built in the same order as newResults, so index i in both
                        // lists refers to the same member.
                        List<MemberEntity> newResults = contacts == null ? new ArrayList<MemberEntity>() : contacts;
                        List<CharSequence> newNames = new ArrayList<>();
                        for (MemberEntity contact : newResults) {
                            newNames.add(SearchUtils.highlightMatch(contact.getName(), contact.getSearchElement()));
                        }
                        return new Pair<>(newResults, newNames);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<List<MemberEntity>, List<CharSequence>>>() {
                    @Override
                    public void call(Pair<List<MemberEntity>, List<CharSequence>> result) {
                        // Both lists are assigned on the main thread before notifying, so the list
                        // never reads a half-updated pair.
                        results = result.first;
                        displayNames = result.second;
                        notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Any failure in the chain empties the list instead of showing stale
                        // results.
                        results.clear();
                        displayNames.clear();
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * Each call cancels the pending search, so only the last query typed within 200 ms is
     * searched.
     */
    public void setQuery(final String query) {
        try {
            if (debounceTimer != null) {
                debounceTimer.cancel();
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        if (query != null) {
            debounceTimer = new Timer();
            // The task cancels its own timer before searching, so despite the 300 ms period it
            // runs only once.
            debounceTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        debounceTimer.cancel();
                        debounceTimer = null;
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                    searchMembers(query);
                }
            }, 200, 300);
        } else {
            // A null query clears the list at once instead of waiting for the timer.
            results.clear();
            displayNames.clear();
            searchMembers(null);
            notifyDataSetChanged();
        }

    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        // Excluded members stay visible but cannot be picked.
        return (excludedMembers == null || !excludedMembers.containsValue(results.get(i))) && i != results.size();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int i) {
        return getMember(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are the positions themselves.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            if (cellsEnabled) {
                view = new MemberCell(context, 1);
                if (checkedIds != null) {
                    ((MemberCell) view).setChecked(false, false);
                }
            }
        }
        MemberCell memberCell = (MemberCell) view;
        MemberEntity entity = getMember(i);
        if (entity != null) {
            CharSequence name = null;
            String nameValue = entity.getName();
            // When the highlighted text begins with "@" followed by the full name, the plain name
            // is shown instead.
            if (i < results.size()) {
                name = displayNames.get(i);
                if (name != null && entity != null && nameValue != null && nameValue.length() > 0) {
                    if (name.toString().startsWith("@" + nameValue)) {
                        name = nameValue;
                    }
                }
            }
            CharSequence desc = entity.createDesc();
            if (cellsEnabled) {
                memberCell.setData(entity, name, desc, 0);
                if (checkedIds != null) {
                    // Each bind recomputes the check state from checkedIds, so recycled cells do
                    // not keep the previous row's mark.
                    memberCell.setChecked(checkedIds.containsKey(entity.getPrimaryId()), false);
                }
            }
        }
        return view;
    }

    @Override
    public int getItemViewType(int i) {
        return i == results.size() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEmpty() {
        return results.isEmpty();
    }

}
