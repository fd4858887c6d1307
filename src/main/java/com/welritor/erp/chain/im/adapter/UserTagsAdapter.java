/*
 * Shows tag values in a RecyclerView, one UserTagsItemCell per tag, and forwards taps to an
 * optional listener along with the tapped position. setTags replaces the adapter's own copy of the
 * list and redraws every row.
 */
package com.welritor.erp.chain.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.im.cell.UserTagsItemCell;

import java.util.ArrayList;
import java.util.List;

public class UserTagsAdapter extends RecyclerView.Adapter {

    public interface OnTagClickListener {
        void onTagClick(View view, int position);
    }

    private Context context;
    /**
     * The adapter's own list; it is only changed through setTags.
     */
    private List<UserTagsItemCell.Value> tags = new ArrayList<>();
    private OnTagClickListener clickListener = null;

    public UserTagsAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        clickListener = listener;
    }

    /**
     * Copies the entries into the adapter's list, so later changes to the caller's list do not
     * show; null clears all tags.
     */
    public void setTags(List<UserTagsItemCell.Value> tags) {
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        UserTagsItemCell cell = (UserTagsItemCell) holder.itemView;
        cell.setBackgroundResource(R.drawable.corner_selector);
        cell.setValue(tags.get(position));
        // The position comes from this bind, and the listener is set again on every bind, so a
        // recycled cell reports its current row.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onTagClick(v, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each cell fills the width and has a 4 dp margin on every side.
        UserTagsItemCell cell = new UserTagsItemCell(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
        cell.setLayoutParams(layoutParams);

        return new TagViewHolder(cell);
    }

    /**
     * Plain holder: all data lives on the cell, which onBindViewHolder reaches through itemView.
     */
    private class TagViewHolder extends RecyclerView.ViewHolder {

        public TagViewHolder(View itemView) {
            super(itemView);
        }

    }

}
