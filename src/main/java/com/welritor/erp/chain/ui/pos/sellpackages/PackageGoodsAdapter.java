/*
 * Shows each row of a package's goods table as one list card: a title built from the columns named
 * in the table's CARDLAYOUT property, a quantity, the package price, the struck-through original
 * price and the package amount. setTable stores the table, reads the layout and refreshes the
 * list, and getView then reads cells by column name for the given row. Row views are recycled, and
 * their TextViews are cached in a ViewHolder kept in the view's tag.
 */
package com.welritor.erp.chain.ui.pos.sellpackages;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.pos.PosFormatUtils;
import com.welritor.erp.library.ui.spantext.TextSpanHelper;
import com.welritor.erp.library.utils.DataFormatUtils;
import com.welritor.erp.library.utils.DataTableFormatter;
import com.welritor.rcp.RCPDataTable;

import java.util.List;

public class PackageGoodsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Colour taken once from resources in the constructor and passed with each title cell to
	 * orPlaceholderColor.
	 */
	private final int splitColor;

	private RCPDataTable table;

	public RCPDataTable getTable() {
		return table;
	}

	/**
	 * Reads the CARDLAYOUT extended property and uses only its first bracket row as the list of
	 * title columns.
	 */
	public void setTable(RCPDataTable table) {
		this.table = table;
		if (this.table != null) {
			List<String[]> result = DataFormatUtils.splitBracketRows(this.table.GetExtendedPropertity("CARDLAYOUT"));
			// When the property gives no rows, cardLayout keeps whatever it held before, which is
			// the empty array the first time.
			if (result != null && result.size() > 0) {
				cardLayout = result.get(0);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * The field initializer runs at construction, before any setTable call, so the value setTable
	 * assigns is not replaced.
	 */
	private String[] cardLayout = new String[0];

	public PackageGoodsAdapter(Context context) {
		this.context = context;
		splitColor = context.getResources().getColor(R.color.rcp_card_item_split_text);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}


	@Override
	public int getCount() {
		// One list row per table row; with no table the list is empty.
		return table == null ? 0 : table.RowsCount();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_pos_sell_packages_goods, parent, false);
		}
		ViewHolders.ViewHolder holder = ViewHolders.getHolder(convertView);

		// Counts the columns written so far, so the separator goes only between cells.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int end = 0;
		for (String columnName : cardLayout) {
			// For layout [A, B] the title becomes cellA, tab, placeholder, tab, cellB, tab.
			if (end > 0) {
				builder.append(TextSpanHelper.emptyPlaceholder());
				builder.append("\t");
			}
			builder.append(TextSpanHelper.orPlaceholderColor((CharSequence) DataTableFormatter.getCellTextByName(table, position, columnName, true), splitColor));
			builder.append("\t");
			end++;
		}
		holder.titleView.setText(builder);

		// Cells are looked up by the column names 数量, 套餐零售价, 原零售价 and 套餐金额 as they stand, so these
		// names must match the table's columns.
		String quantity = DataTableFormatter.getCellTextByName(table, position, "数量", true);
		holder.quantityView.setText(quantity);

		// Each money cell is parsed to a decimal and then formatted with the ￥ symbol argument.
		String price = PosFormatUtils.formatAmount(PosFormatUtils.parseDecimal(DataTableFormatter.getCellTextByName(table, position, "套餐零售价", true)), "￥");
		holder.priceView.setText(price);
		String oldPrice = PosFormatUtils.formatAmount(PosFormatUtils.parseDecimal(DataTableFormatter.getCellTextByName(table, position, "原零售价", true)), "￥");
		SpannableString content = new SpannableString(oldPrice);
		// The strikethrough covers the whole formatted old price, from index 0 to its length.
		content.setSpan(new StrikethroughSpan(), 0, oldPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.oldPriceView.setText(content);

		String totalAmount = PosFormatUtils.formatAmount(PosFormatUtils.parseDecimal(DataTableFormatter.getCellTextByName(table, position, "套餐金额", true)), "￥");
		holder.amountView.setText(totalAmount);

		return convertView;
	}


	static class ViewHolders {
		/**
		 * Finds the five TextViews once per row view and caches them in the view's tag for reuse.
		 */
		public static ViewHolder getHolder(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.titleView = (TextView) view.findViewById(R.id.block_title);

				holder.quantityView = (TextView) view.findViewById(R.id.block_quantity);

				holder.priceView = (TextView) view.findViewById(R.id.block_price);
				holder.oldPriceView = (TextView) view.findViewById(R.id.block_old_price);
				holder.amountView = (TextView) view.findViewById(R.id.block_amount);

				view.setTag(holder);
			}
			return holder;
		}

		public static class ViewHolder {
			public TextView titleView;
			public TextView quantityView;
			public TextView priceView;
			public TextView oldPriceView;
			public TextView amountView;
		}
	}
}
