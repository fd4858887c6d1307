/*
 * A ListView adapter that shows caption and value rows for VIP info entities and leaves out hidden
 * ones. setItems copies the list and records the indexes of entries that are not hidden. getCount
 * and getView go through those indexes, so a list position maps to an index in items. Row views
 * are inflated from a layout and keep their two TextViews in a view tag.
 */
package com.welritor.erp.chain.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.CustomerVIPInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class VipInfoAdapter extends BaseAdapter {

  private Context context;
  private List<CustomerVIPInfoEntity> items = new ArrayList<>();
  // Indexes into items of the entries that are not hidden
  private List<Integer> visibleIndexes = new ArrayList<>();

  public VipInfoAdapter(Context context) {
    this.context = context;
  }

  @Override
  public int getCount() {
    return visibleIndexes.size();
  }

  @Override
  public Object getItem(int position) {
    // Returns null for every position, so callers cannot get entities through this method.
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public boolean areAllItemsEnabled() {
    // Tells ListView not to assume every row is enabled. Each row is still checked through
    // isEnabled, which this class leaves to BaseAdapter.
    return false;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.list_item_simple_caption_value_1, parent, false);
    }
    // Maps the list position to the items index. With hidden flags [false, true, false],
    // visibleIndexes is [0, 2], so list position 1 shows items index 2.
    position = visibleIndexes.get(position);

    ViewTagHelper.ViewTag viewTag = ViewTagHelper.getOrCreateTag(convertView);
    CustomerVIPInfoEntity entity = items.get(position);
    // The background is set on every bind because a recycled view keeps the background of the
    // entry it showed before.
    convertView.setBackgroundResource(entity.getColors());
    viewTag.captionView.setText(entity.caption);
    viewTag.valueView.setText(entity.value);
    return convertView;
  }

  public void setItems(List<CustomerVIPInfoEntity> items) {
    this.items.clear();
    this.visibleIndexes.clear();
    if (items != null) {
      this.items.addAll(items);
    }
    // Rebuilds the index list after the copy, so null input leaves both lists empty.
    for (int i = 0, size = this.items.size(); i < size; i++) {
      if (!this.items.get(i).isHidden()) {
        visibleIndexes.add(i);
      }
    }
    notifyDataSetChanged();
  }

  static class ViewTagHelper {
    public static class ViewTag {

      public TextView captionView;
      public TextView valueView;
    }

    /**
     * Finds text1 and text2 once per view and stores them in its tag, so later binds skip the
     * lookups. Any other object already in the view's tag would make the cast fail.
     */
    public static ViewTag getOrCreateTag(View view) {
      Object tag = view.getTag();
      if (tag == null) {
        tag = new ViewTag();
        ((ViewTag) tag).captionView = (TextView) view.findViewById(android.R.id.text1);
        ((ViewTag) tag).valueView = (TextView) view.findViewById(android.R.id.text2);
        view.setTag(tag);
      }
      return (ViewTag) tag;
    }
  }
}
