/*
 * Lists package rows from an RCPDataTable with a checkbox each and tracks at most one checked row.
 * setTable stores the table, resets every row to unchecked and reads the CARDLAYOUT bracket rows.
 * getView fills the title from the first layout row and the subtitle from the second. Taps on the
 * middle area go to the PositionListener and taps on the extra button go to the RowClickListener,
 * each with the row position. The check state lives in checkedStates, keyed by row position, and
 * setChecked keeps it to a single checked row.
 */
package com.welritor.erp.chain.ui.pos.sellpackages;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.ui.adapter.SectionWrapperAdapter;
import com.welritor.erp.library.ui.rmwidget.PositionListener;
import com.welritor.erp.library.ui.rmwidget.RowClickListener;
import com.welritor.erp.library.ui.spantext.TextSpanHelper;
import com.welritor.erp.library.utils.CellFormatter;
import com.welritor.erp.library.utils.DataFormatUtils;
import com.welritor.rcp.RCPDataTable;

import java.util.ArrayList;
import java.util.List;

public class PackageSelectAdapter extends BaseAdapter {
	/**
	 * Each array is one line of column names taken from CARDLAYOUT; only the first two lines are
	 * drawn.
	 */
	protected List<String[]> rows = new ArrayList<String[]>();
	private RowClickListener checkClickListener;
	private PositionListener itemClickListener;

	/**
	 * Row position to checked flag; SparseBooleanArray.get gives false for a position that has no
	 * entry.
	 */
	private SparseBooleanArray checkedStates = new SparseBooleanArray();
	private Context context;

	private boolean showStatus=true;

	private RCPDataTable table;

	public PackageSelectAdapter(Context context, PositionListener itemClickListener, RowClickListener checkClickListener) {
		this.context = context;
		this.itemClickListener = itemClickListener;
		this.checkClickListener = checkClickListener;
	}

	/**
	 * Stores an explicit false for every row 0 to count - 1, in ascending order, so each row
	 * position has a key.
	 */
	public void clearChecks() {
		checkedStates.clear();
		for (int i = 0, count = getRowCount(); i < count; i++) {
			checkedStates.append(i, false);
		}
	}

	/**
	 * Checking a row first unchecks whichever row is already checked, so checking 5 while 2 is
	 * checked leaves only 5 checked; unchecking a row touches no other row.
	 */
	public void setChecked(int position, boolean checked) {
		if (checked) {
			int checkedPosition = checkedStates.indexOfValue(checked);
			if (checkedPosition >= 0) {
				int oldKey = checkedStates.keyAt(checkedPosition);
				checkedStates.put(oldKey, false);
			}
		}
		checkedStates.put(position, checked);
		notifyDataSetChanged();
	}

	/**
	 * Does not notify the list, so the new value only shows on the next getView.
	 */
	public void setShowStatus(boolean showStatus) {
		this.showStatus = showStatus;
	}

	public boolean isChecked(int position) {
		return checkedStates.get(position);
	}

	/**
	 * The table must be assigned before clearChecks, because clearChecks counts rows through
	 * getRowCount, which reads the new table.
	 */
	public SectionWrapperAdapter.Section[] setTable(RCPDataTable table) {
		this.table = table;
		clearChecks();
		ArrayList<SectionWrapperAdapter.Section> sections = new ArrayList<SectionWrapperAdapter.Section>();
		// With a null table, rows keeps the layout it held before.
		if (this.table != null) {
			rows = DataFormatUtils.splitBracketRows(this.table.GetExtendedPropertity("CARDLAYOUT"));
		}
		return sections.toArray(new SectionWrapperAdapter.Section[0]);
	}


	/**
	 * Returns an index into checkedStates, not a key; it matches the row position while the keys
	 * are exactly 0 to n - 1, as clearChecks stores them.
	 */
	public int getCheckedPosition() {
		int checkedPosition = checkedStates.indexOfValue(true);
		if (checkedPosition < 0) {
			return -1;
		}
		return checkedPosition;
	}

	public RCPDataTable getTable() {
		return table;
	}

	public int getRowCount() {
		return table == null ? 0 : table.RowsCount();
	}


	@Override
	public int getCount() {
		return getRowCount();
	}

	@Override
	public Object getItem(int position) {
		if (getItemViewType(position) == 1) {

		}
		return null;
	}


	@Override
	public long getItemId(int position) {
		return getItemViewType(position) == 1 ? position : (long) -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lib_list_item_dataselecet_main, parent, false);
		}
		ViewHolders.ViewHolder holder = ViewHolders.getHolder(convertView);


		// The colour is read from resources on every bind and applied to every cell in both lines.
		int subTextColor = context.getResources().getColor(R.color.rcp_card_item_split_text);


		for (int i = 0; i < rows.size(); i++) {

			SpannableStringBuilder builder = new SpannableStringBuilder();
			String[] columns = rows.get(i);
			int k = 0;
			for (String column : columns) {
				// Cells on the same line are joined by a placeholder only, with no tab.
				if (k > 0) {
					builder.append(TextSpanHelper.emptyPlaceholder());
				}
				String value = CellFormatter.formatCellByName(table, position, column, true).toString();
				int color = subTextColor;
				CharSequence charSequence = TextSpanHelper.orPlaceholderColor(value, color);
				builder.append(charSequence);
				k++;
			}

			if (i == 0) {
				holder.titleView.setText(builder);
			} else if (i == 1) {
				holder.subtitleView.setText(builder);
			} else {
				break;
			}
		}

		holder.statusView.setVisibility(showStatus?View.VISIBLE:View.GONE);

		holder.checkBox.setChecked(checkedStates.get(position));

		// The position is written to the tag on each bind, so a recycled view reports the row it
		// shows now, not the row it was created for.
		holder.middleContainer.setTag(position);
		holder.middleContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (itemClickListener != null) {
					int p = Integer.parseInt(view.getTag().toString());
					itemClickListener.onPositionChanged(p);
				}
			}
		});

		holder.extraButton.setTag(position);
		holder.extraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checkClickListener != null) {
					int p = Integer.parseInt(view.getTag().toString());
					checkClickListener.onRowClick(p);
				}
			}
		});

		return convertView;
	}


	static class ViewHolders {
		/**
		 * Finds the six child views once per row view and caches them in the view's tag.
		 */
		public static ViewHolder getHolder(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.middleContainer = view.findViewById(R.id.lib_dataselect_main_block_middle_container);
				holder.statusView = view.findViewById(R.id.lib_dataselect_main_block_status);
				holder.checkBox = (CheckBox) view.findViewById(R.id.lib_dataselect_main_block_check);
				holder.titleView = (TextView) view.findViewById(R.id.lib_dataselect_main_block_title);
				holder.subtitleView = (TextView) view.findViewById(R.id.lib_dataselect_main_block_subtitle);
				holder.extraButton = view.findViewById(R.id.lib_dataselect_main_block_extra_button);
				view.setTag(holder);
			}
			return holder;
		}

		public static class ViewHolder {
			public View middleContainer;
			public View statusView;
			public CheckBox checkBox;
			public TextView titleView;
			public TextView subtitleView;
			public View extraButton;
		}
	}
}
