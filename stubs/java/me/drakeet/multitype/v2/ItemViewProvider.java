// Stand-in for the MultiType library's v2 package (me.drakeet.multitype.v2, not served): makes and binds the rows of one view type.
package me.drakeet.multitype.v2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class ItemViewProvider<C, V extends RecyclerView.ViewHolder> {

    protected abstract V onCreateViewHolder(LayoutInflater inflater, ViewGroup parent);

    protected abstract void onBindViewHolder(V holder, C item);
}
