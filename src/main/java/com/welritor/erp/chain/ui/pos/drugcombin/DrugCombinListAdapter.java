/*
 * Shows a private copy of DrugCombinDescAdapter.DrugCombinItem objects, reusing the row holder
 * factory from DrugCombinDescAdapter. setItems replaces the copy, and setSortOrder reorders it in
 * place and refreshes the list. Each row shows an optional tag, a title and a subtitle, and its
 * action button reports the row position through onExtraClick on the listener.
 */
package com.welritor.erp.chain.ui.pos.drugcombin;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.ui.callback.ItemActionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DrugCombinListAdapter extends BaseAdapter {

  private final ItemActionListener replaceListener;
  private final int splitTextColor;
  /**
   * Owned by the adapter; setItems copies into it, so later changes to the caller's list do not
   * reach the rows.
   */
  private final ArrayList<DrugCombinDescAdapter.DrugCombinItem> items = new ArrayList<>();

  private Context context;
  /**
   * A value of 1 reverses the price comparison in setSortOrder; any other value keeps it
   * ascending.
   */
  private int sortOrder = 0;

  public DrugCombinListAdapter(Context context, ItemActionListener replaceListener) {
    this.context = context;
    this.replaceListener = replaceListener;

    Resources resources = context.getResources();
    splitTextColor = resources.getColor(R.color.rcp_card_item_split_text);
  }

  /**
   * Items with equal replaceNo are ordered by lsj. For example, lsj values 3.5 and 2.0 put 2.0
   * first with order 0 and 3.5 first with order 1. Items whose replaceNo differs always compare as
   * -1 when the order is 1 and as 1 otherwise, whatever their prices.
   */
  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
    Collections.sort(items, new Comparator<DrugCombinDescAdapter.DrugCombinItem>() {
      @Override
      public int compare(DrugCombinDescAdapter.DrugCombinItem lhs, DrugCombinDescAdapter.DrugCombinItem rhs) {
        int value;
        if (TextUtils.equals(lhs.replaceNo, rhs.replaceNo)) {
          value = Float.compare(lhs.lsj, rhs.lsj);
          if (DrugCombinListAdapter.this.sortOrder == 1) {
            value = value * -1;
          }
        } else {
          if (DrugCombinListAdapter.this.sortOrder == 1) {
            value = -1;
          } else {
            value = 1;
          }
        }
        return value;
      }
    });
    notifyDataSetChanged();
  }

  public void setItems(List<DrugCombinDescAdapter.DrugCombinItem> items) {
    this.items.clear();
    // A null list leaves the adapter empty.
    if (items != null) {
      this.items.addAll(items);
    }
  }

  public DrugCombinDescAdapter.DrugCombinItem getItemAt(int position) {
    // An index outside 0 to getCount() - 1 throws IndexOutOfBoundsException from ArrayList.
    return items.get(position);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return getItemAt(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      convertView = layoutInflater.inflate(R.layout.list_item_drug_combin, parent, false);
    }
    DrugCombinDescAdapter.BlockViewHolderFactory.BlockViewHolder holder = DrugCombinDescAdapter.BlockViewHolderFactory.getHolder(convertView);
    DrugCombinDescAdapter.DrugCombinItem item = getItemAt(position);
    // TextUtils.isEmpty treats null as empty, so an item without a ztflName hides the tag view.
    holder.tagView.setVisibility(TextUtils.isEmpty(item.ztflName) ? View.GONE : View.VISIBLE);
    holder.tagView.setText(item.ztflName);
    holder.titleView.setText(item.titleText);
    holder.subtitleView.setText(item.subTitleText);

    holder.extraButton.setText("替换");
    // Stores the position so the click handler can parse it back and report the row currently
    // bound to this recycled view.
    holder.extraButton.setTag(position);
    holder.extraButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (replaceListener != null) {
          int position = Integer.parseInt(v.getTag().toString());
          replaceListener.onExtraClick(position);
        }
      }
    });
    return convertView;
  }
}
