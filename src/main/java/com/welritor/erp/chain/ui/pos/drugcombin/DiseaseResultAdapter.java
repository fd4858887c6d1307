/*
 * Binds the rows of an RCPDataTable to disease-result list rows and builds the intent that opens
 * the detail screen for one row. setDataTable stores the table, reads the BILLTEMPLATE and
 * RELATIONFIELDS extended properties into a template, key field and data source code, and builds
 * the display layout through ensureDisplayConfig. getView joins the configured title, subtitle and
 * extra columns of a row into three texts, tints the extra texts with the shared highlight span,
 * and tags the row and its extra button with the position so the click handlers can report it to
 * the ItemActionListener. createDescIntent uses the values that setDataTable extracted, so it
 * returns null until a table with usable relation properties has been set.
 */
package com.welritor.erp.chain.ui.pos.drugcombin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.ui.TitleSubTitleExtraItems;
import com.welritor.erp.library.ui.callback.ItemActionListener;
import com.welritor.erp.library.ui.spantext.TextSpanHelper;
import com.welritor.erp.library.utils.CellFormatter;
import com.welritor.erp.library.utils.DataFormatUtils;
import com.welritor.rcp.RCPDataTable;

import java.util.ArrayList;

public class DiseaseResultAdapter extends BaseAdapter {

  private final ItemActionListener clickListener;
  private final int textColor;
  /**
   * Created once in the constructor and attached to every extra-column string that getView builds.
   */
  private final ForegroundColorSpan highlightSpan;

  private RCPDataTable dataTable;
  /**
   * Built only once, from the first non-null table given to setDataTable; later tables reuse this
   * layout.
   */
  private TitleSubTitleExtraItems displayConfig;
  /**
   * Filled only by setDataTable and reset to null each time it runs, so they always describe the
   * current table.
   */
  private String billTemplate, dataSourceCode, keyField;
  private Context context;

  public DiseaseResultAdapter(Context context, ItemActionListener clickListener) {
    this.context = context;
    this.clickListener = clickListener;
    Resources resources = context.getResources();
    textColor = resources.getColor(R.color.rcp_card_item_split_text);
    highlightSpan = new ForegroundColorSpan(resources.getColor(R.color.md_teal_500));
  }

  private void ensureDisplayConfig(RCPDataTable RCPDataTable) {
    // A null table leaves the existing layout alone, and an existing layout is never rebuilt.
    if (RCPDataTable != null && displayConfig == null) {
      displayConfig = DataFormatUtils.getItemFormat(RCPDataTable);
    }
  }

  /**
   * Returns null unless the template, data source code and key field are all non-empty and the
   * position is not negative. The extras carry the facade name as the cookie key and the key-field
   * cell of that row as the combination id.
   */
  public Intent createDescIntent(Context context, String facadeName, int position) {
    Intent intent = null;
    boolean valid = !TextUtils.isEmpty(billTemplate)
        && !TextUtils.isEmpty(dataSourceCode)
        && !TextUtils.isEmpty(keyField) && position >= 0;
    if (valid) {
      intent = new Intent(context, DrugCombinDescActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("cookie_key", facadeName);
      bundle.putString("billtemplate_guid", billTemplate);
      bundle.putString("billdatasource_code", dataSourceCode);
      bundle.putString("drugcombin_guid", CellFormatter.getCellString(dataTable, position, keyField));
      intent.putExtras(bundle);
    }
    return intent;
  }

  /**
   * getItem uses this, so the adapter's items are row indexes, not row data.
   */
  public Integer boxPosition(int position) {
    return position;
  }

  public void setDataTable(RCPDataTable RCPDataTable) {
    this.dataTable = RCPDataTable;
    this.billTemplate = null;
    this.dataSourceCode = null;
    this.keyField = null;
    if (dataTable != null) {
      this.billTemplate = dataTable.GetExtendedPropertity("BILLTEMPLATE");
      // Only the first extracted value is used. For example, a first value "A,B" splits into
      // keyField "A" and dataSourceCode "B", while "A" or "A,B,C" gives a length other than 2 and
      // leaves both null.
      ArrayList<String> fields = DataFormatUtils.extractBracketValues(dataTable.GetExtendedPropertity("RELATIONFIELDS"));
      if (fields != null && fields.size() > 0) {
        String[] keys = fields.get(0).split("\\,");
        if (keys != null && keys.length == 2) {
          this.keyField = keys[0];
          this.dataSourceCode = keys[1];
        }
      }
    }
    // Runs after the new table is stored, so only the first non-null table decides the layout.
    ensureDisplayConfig(RCPDataTable);
    notifyDataSetChanged();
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
  public int getCount() {
    // A null table counts as zero rows, so the list shows nothing before the first result arrives.
    return dataTable == null ? 0 : dataTable.GetDataRows().size();
  }

  @Override
  public Object getItem(int i) {
    return boxPosition(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A view is inflated only when none is recycled; the holder cached in its tag makes view
    // lookups a one-time cost.
    if (convertView == null) {
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      convertView = layoutInflater.inflate(R.layout.list_item_disease_result, parent, false);
    }
    ResultHolderFactory.ResultHolder holder = ResultHolderFactory.obtainHolder(convertView);
    // One builder is reused for all three texts and is cleared after each setText so the next
    // section starts empty.
    SpannableStringBuilder buffer = new SpannableStringBuilder();
    int titleItemIndex = 0;
    for (String titleItem : displayConfig.titleItems) {
      // The placeholder goes only between items. For title items [A, B, C] the text is A,
      // placeholder, B, placeholder, C.
      if (titleItemIndex > 0) {
        buffer.append(TextSpanHelper.emptyPlaceholder());
      }
      String cellString = CellFormatter.formatCellByName(dataTable, position, titleItem, true).toString();
      // Each cell is passed through TextSpanHelper.orPlaceholderColor together with the split-text
      // color read in the constructor.
      buffer.append(TextSpanHelper.orPlaceholderColor(cellString, textColor));
      titleItemIndex++;
    }
    holder.titleView.setText(buffer);
    buffer.clear();
    int subTitleItemIndex = 0;
    for (String subTitleItem : displayConfig.subTitleItems) {
      if (subTitleItemIndex > 0) {
        buffer.append(TextSpanHelper.emptyPlaceholder());
      }
      String cellString = CellFormatter.formatCellByName(dataTable, position, subTitleItem, true).toString();
      buffer.append(TextSpanHelper.orPlaceholderColor(cellString, textColor));
      subTitleItemIndex++;
    }
    holder.subtitleView.setText(buffer);
    buffer.clear();
    int extraItemIndex = 0;
    for (String extraItem : displayConfig.extraItems) {
      if (extraItemIndex > 0) {
        // Extra items are separated by a single space instead of the placeholder used for titles
        // and subtitles.
        buffer.append(" ");
      }
      String stateString = CellFormatter.formatCellByName(dataTable, position, extraItem, true).toString();
      SpannableString highlightString = new SpannableString(stateString);
      // The span covers the whole cell string, so each extra value is tinted from its first to its
      // last character.
      highlightString.setSpan(highlightSpan, 0, highlightString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      buffer.append(highlightString);
      extraItemIndex++;
    }
    holder.stateView.setText(buffer);

    // The listener reads the position back from the tag when it is clicked, so a recycled view
    // reports the row it currently shows.
    holder.container.setTag(position);
    holder.container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (clickListener != null) {
          int position = Integer.parseInt(v.getTag().toString());
          clickListener.onItemClick(position);
        }
      }
    });
    // The extra button has its own tag and reports through onExtraClick instead of onItemClick.
    holder.extraButton.setTag(position);
    holder.extraButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (clickListener != null) {
          int position = Integer.parseInt(v.getTag().toString());
          clickListener.onExtraClick(position);
        }
      }
    });
    return convertView;
  }

  /**
   * Keeps one ResultHolder per row view so the five child views are looked up only once.
   */
  private static class ResultHolderFactory {

    public static class ResultHolder {
      public View container;
      public TextView titleView;
      public TextView subtitleView;
      public TextView stateView;
      public View extraButton;
    }

    public static ResultHolder obtainHolder(View convertView) {
      // A holder already stored in the view's tag is returned as is; otherwise the five views are
      // looked up and the new holder is stored in the tag.
      ResultHolder resultHolder = (ResultHolder) convertView.getTag();
      if (resultHolder == null) {
        resultHolder = new ResultHolder();
        resultHolder.container = convertView.findViewById(R.id.disease_result_block_container);
        resultHolder.titleView = (TextView) convertView.findViewById(R.id.disease_result_block_title);
        resultHolder.subtitleView = (TextView) convertView.findViewById(R.id.disease_result_block_subtitle);
        resultHolder.stateView = (TextView) convertView.findViewById(R.id.disease_result_block_state);
        resultHolder.extraButton = convertView.findViewById(R.id.disease_result_block_extra_button);
        convertView.setTag(resultHolder);
      }
      return resultHolder;
    }

  }
}
