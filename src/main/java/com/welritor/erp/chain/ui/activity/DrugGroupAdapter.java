/*
 * Shows a list of DrugGroupEntity records in a RecyclerView, each row a DrugChildCell that
 * displays the entity's caption and reports taps to a DrugGroupClickListener. onCreateViewHolder
 * builds the cells and onBindViewHolder fills them from the list given to setItems. setItems only
 * stores the reference and calls no notify method, so the caller must refresh the adapter
 * afterwards.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.welritor.erp.chain.db.entity.DrugGroupEntity;
import com.welritor.erp.chain.ui.cells.DrugChildCell;

import java.util.List;

public class DrugGroupAdapter extends RecyclerView.Adapter {

    /**
     * May be null, in which case taps are ignored.
     */
    private DrugGroupClickListener listener;
    private Context context;
    private List<DrugGroupEntity> items;

    public DrugGroupAdapter(Context context, DrugGroupClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<DrugGroupEntity> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so no rows are shown.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow an entity when the list is reordered.
        return i;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every row gets full width and a height that wraps its content.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        View view = holder.itemView;
        // onCreateViewHolder always makes a DrugChildCell, so this check passes for every holder
        // from this adapter.
        if (view instanceof DrugChildCell) {
            DrugChildCell cell = (DrugChildCell) view;
            cell.setLayoutParams(params);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Looks up the entity by the position captured at bind time.
                        listener.onDrugGroupClick(items.get(position));
                    }
                }
            });
            String caption = items.get(position).getCaption();
            cell.setValue(caption, true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        DrugChildCell view = new DrugChildCell(context);
        view.setClickable(true);
        return new ChildViewHolder(view);
    }

    public interface DrugGroupClickListener {
        void onDrugGroupClick(DrugGroupEntity entity);
    }

    static class ChildViewHolder extends RecyclerView.ViewHolder {

        public ChildViewHolder(View itemView) {
            super(itemView);
        }

    }

}
