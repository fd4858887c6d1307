/*
 * Shows a filter row followed by company news cells. Position 0 is always a TextSettingsCell (view
 * type 0) showing filterText. Every later position shows the news entry at index position - 1
 * (view type 1), so getItemCount is the news count plus one. Tapping the filter row calls
 * onFilterClick. Tapping a news cell calls onNewsClick with that entry, at most once per 500 ms.
 * setShowEndDate switches each news cell's time line between the creation date and a colored
 * deadline message.
 */
package com.welritor.erp.chain.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.time.FastDateFormat;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.android.utils.TextSpannableStringUtils;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.model.CompanyNewsEntity;
import com.welritor.erp.chain.ui.cells.NewsBaseCell;
import com.welritor.erp.chain.ui.cells.NewsCell;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class NewsListAdapter extends RecyclerView.Adapter {

    public interface NewsClickListener {
        void onFilterClick();

        void onNewsClick(CompanyNewsEntity entity);
    }

  private final NewsClickListener listener;
  private Context context;
  /**
   * The news entry at index i is shown at adapter position i + 1.
   */
  private List<CompanyNewsEntity> news = new ArrayList<>();

  /**
   * Shown in the filter row. setFilterText does not refresh, so a new value appears only when the
   * row is next bound. String.format prints a null value as "null".
   */
  private String filterText;

  private boolean showEndDate = false;
  private boolean filterVisible = false;

  public NewsListAdapter(Context context, NewsClickListener listener) {
    this.listener = listener;
    this.context = context;
  }

    public CompanyNewsEntity getNewsAt(int position) {
        // Out-of-range indexes give null instead of throwing.
        return (position >= 0 && position < news.size()) ? news.get(position) : null;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder;
        // View type 0 gets a TextSettingsCell without the selector background. Any other type gets
        // a NewsCell with it.
        if (viewType == 0) {
            TextSettingsCell cellCustomer = new TextSettingsCell(context);
            cellCustomer.setClickable(true);
            cellCustomer.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2.0F));
            viewHolder = new ItemViewHolder(cellCustomer);
        } else {
            NewsCell cellNews = new NewsCell(context);
            cellNews.setClickable(true);
            cellNews.setBackgroundResource(R.drawable.list_selector);
            cellNews.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2.0F));
            viewHolder = new ItemViewHolder(cellNews);
        }
        return viewHolder;
    }

    public void bindViewHolder(ItemViewHolder holder, final int position) {
        // Position 0 is the filter row; news items start at position 1
        if (getItemViewType(position) == 0) {
            TextSettingsCell cell = (TextSettingsCell) holder.itemView;
            // Puts filterText into the row's label, with a fixed value text on the right.
            cell.setTextAndValue(String.format("筛选条件：%s", filterText), "筛选", true);
            RxViewAction.clickNoDouble(cell).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    if (listener != null) {
                        listener.onFilterClick();
                    }
                }
            });
        } else {
            final CompanyNewsEntity entity = getNewsAt(position - 1);
            NewsBaseCell cell = (NewsBaseCell) holder.itemView;
            CharSequence time;
            // Builds a deadline message from the entry's end calendar. The year is left out when
            // isSameYear is true, so the format is "MM-dd HH:mm:ss" instead of "yyyy-MM-dd
            // HH:mm:ss".
            if (showEndDate) {
                Calendar end = entity.getEndCalendar();
                FastDateFormat format = FastDateFormat.getInstance(entity.isSameYear() ? "MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm:ss");
                time = String.format("请于 %s 前查看或分享", format.format(end));
                SpannableString spannable = new SpannableString(time);
                // The color span covers the whole message, from 0 to its length.
                TextSpannableStringUtils.setForegroundColorSpan(spannable, 0xFFE84E40, 0, spannable.length());
                time = spannable;
            } else {
                // Without showEndDate the creation date is shown as stored.
                time = entity.getCreateDate();
            }
            cell.setValue(entity.getCaption(), entity.getImageUrl(), time, true);
            // Passes the news index, not the adapter position, so getNewsAt in the click handler
            // finds the right entry. Adapter position 3 becomes news index 2.
            bindCellClick(cell, position - 1);
        }
    }

    protected void bindCellClick(NewsBaseCell cell, final int position) {
        RxViewAction.click(cell)
          .throttleFirst(500, TimeUnit.MILLISECONDS)
          .subscribe(new Action1<Void>() {
              @Override
              public void call(Void aVoid) {
                  if (listener != null) {
                      // The entry is looked up at tap time. If the index is now out of range, the
                      // listener gets null.
                      listener.onNewsClick(getNewsAt(position));
                  }
              }
          });
    }

  public void setFilterText(String filterText) {
      this.filterText = filterText;
  }

    public void setNews(List<CompanyNewsEntity> news) {
        this.news.clear();
        if ((news != null && news.size() > 0)) {
            this.news.addAll(news);
        }
        notifyDataSetChanged();
    }

  public void setFilterVisible(boolean filterVisible) {
    this.filterVisible = filterVisible;
  }

  public boolean isEmpty() {
    // Counts only news entries. The adapter still has at least the filter row when this is true.
    return this.news.size() <= 0;
  }

  public void setShowEndDate(boolean showEndDate) {
    this.showEndDate = showEndDate;
    // Refreshes every row, because each news cell's time text depends on this flag.
    notifyDataSetChanged();
  }

  static class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
      super(itemView);
    }
  }

  @Override
  public int getItemCount() {
    // The extra 1 is the filter row, so an empty news list still gives a count of 1.
    return this.news.size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    // Only position 0 is the filter type.
    return position == 0 ? 0 : 1;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((ItemViewHolder)holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent,viewType);
  }
}
