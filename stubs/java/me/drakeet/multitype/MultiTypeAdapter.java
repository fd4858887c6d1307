// Stand-in for the MultiType 2.x library (me.drakeet.multitype, not served): a RecyclerView adapter that picks the provider by the item's class.
package me.drakeet.multitype;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final List<?> items;
    private final MultiTypePool pool;

    public MultiTypeAdapter(List<?> items) {
        this(items, new MultiTypePool());
    }

    public MultiTypeAdapter(List<?> items, MultiTypePool pool) {
        this.items = items;
        this.pool = pool;
    }

    public void register(Class<?> clazz, ItemViewProvider provider) {
        pool.register(clazz, provider);
    }

    public void registerAll(MultiTypePool other) {
        for (int i = 0; i < other.classes.size(); i++) {
            pool.register(other.classes.get(i), other.providers.get(i));
        }
    }

    /** The app registers no provider globally, so there is nothing to copy. */
    public void applyGlobalMultiTypePool() {
    }

    @Override
    public int getItemViewType(int position) {
        return pool.indexOf(items.get(position).getClass());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return pool.providers.get(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        pool.providers.get(holder.getItemViewType()).onBindViewHolder(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
