// Stand-in for the MultiType library's v2 package (me.drakeet.multitype.v2, not served): a RecyclerView adapter that picks the provider by each item's view type.
package me.drakeet.multitype.v2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<? extends Item> items;
    private final TypePool pool;

    public MultiTypeAdapter(List<? extends Item> items, TypePool pool) {
        this.items = items;
        this.pool = pool;
    }

    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getMultiType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return pool.getProvider(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        pool.getProvider(holder.getItemViewType()).onBindViewHolder(holder, getItem(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
