/*
 * Renders an expandable group header row and reports taps to a listener given at construction.
 * createView builds a GroupExpandCell on a fixed light background. bindView writes the item's
 * subtitle followed by a smaller, faded count suffix, passes the item's expanded flag to the cell,
 * and subscribes a click action that hands the same item back through OnGroupExpandClickListener.
 */
package com.welritor.erp.chain.ui.dashboard.providers;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.utils.TextSpannableStringUtils;
import com.welritor.erp.chain.ui.cells.GroupExpandCell;
import com.welritor.erp.chain.ui.dashboard.DashboardViewHolder;
import com.welritor.erp.chain.ui.dashboard.items.SectionHeaderItem;

import me.drakeet.multitype.ItemViewProvider;

import rx.functions.Action1;

public class GroupExpandProvider extends ItemViewProvider {

    /**
     * Set only by the constructor and may be null, in which case taps do nothing.
     */
    private OnGroupExpandClickListener listener;

    public GroupExpandProvider(OnGroupExpandClickListener listener) {
        this.listener = listener;
    }

    protected DashboardViewHolder createView(final LayoutInflater inflater, ViewGroup parent) {
        final GroupExpandCell cell = new GroupExpandCell(parent.getContext());
        cell.setBackgroundColor(0xfffff3e0);
        cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return new DashboardViewHolder(cell);
    }

    protected void bindView(final DashboardViewHolder holder, final SectionHeaderItem item) {
        final GroupExpandCell cell = (GroupExpandCell) holder.itemView;
        cell.setTextColor(0xffef6c00);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(item.subtitle);
        // The suffix is built apart from the subtitle so its spans cover only the range 0 to its
        // own length, leaving the subtitle unstyled; with childCount 3 the %d becomes 3.
        SpannableString subString = new SpannableString(String.format("(包含 %d 个仪表盘数据)", item.childCount));
        // Alpha 0x60 black fades the suffix and the 0.8 factor shrinks it relative to the cell's
        // text; both spans run over the whole suffix.
        TextSpannableStringUtils.setForegroundColorSpan(subString, 0x60000000, 0, subString.length());
        TextSpannableStringUtils.setRelativeSizeSpan(subString, .8f, 0, subString.length());
        builder.append(subString);
        cell.setValue(builder, item.expanded, true);

        RxViewAction.clickNoDouble(cell).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // A null listener makes the tap a no-op; the item passed back is the one captured
                // when this row was bound.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindView((DashboardViewHolder) holder, (SectionHeaderItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(final LayoutInflater inflater, ViewGroup parent) {
        return createView(inflater, parent);
    }

    public interface OnGroupExpandClickListener {
        void onItemClick(SectionHeaderItem item);
    }
}
