/*
 * Shows goods statistics rows in a ListView under a custom action bar. onCreate fills the adapter
 * with 20 rows of fixed values, made of ten repeated pairs of totals and three-month figures.
 * GoodsAdapter keeps its own list and draws each entry with PosGoodListItemCell, or, when the list
 * is empty, a single TextInfoCell with a no-data message. It uses two view types so that recycled
 * views always match the cell class. GoodsStatItem holds four strings that the adapter reads
 * directly.
 */
package com.welritor.erp.chain.ui.pos;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.erp.chain.ui.pos.cells.PosGoodListItemCell;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class PosGoodsInfoListActivity extends LibDarkActionBarActivity {

	private GoodsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBarLayout.LinearLayoutContainer rootLayout = new ActionBarLayout.LinearLayoutContainer(this);
		ActionBar actionBar = new ActionBar(this);
		rootLayout.addView(actionBar);
		setContentView(rootLayout, actionBar);

		actionBar.setTitle("商品");
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
			@Override
			public void onItemClick(int id) {
				// Id -1 from the action bar closes the screen.
				if (id == -1) {
					finish();
				}
			}
		});

		ListView listView = new ListView(this);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		rootLayout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
		adapter = new GoodsAdapter(this);
		listView.setAdapter(adapter);

		List<GoodsStatItem> items = new ArrayList<>();
		// 10 iterations add 2 items each, giving 20 rows that alternate between the two titles.
		for (int i = 0; i < 10; i++) {
			GoodsStatItem item = new GoodsStatItem("销售总量", "销售总价");
			item.setQuantity("55");
			item.setAmount("600");

			GoodsStatItem item2 = new GoodsStatItem("最近3个月销量", "连花清瘟胶囊的总价");
			item2.setQuantity("300");
			item2.setAmount("180");

			items.add(item);
			items.add(item2);
		}
		adapter.setItems(items);
	}

	class GoodsAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Owned by the adapter; setItems copies entries into it, so later changes to the caller's
		 * list do not change what is shown.
		 */
		private List<GoodsStatItem> items = new ArrayList<>();

		public GoodsAdapter(Context context) {
			this.context = context;
		}

		public GoodsStatItem getItemAt(int index) {
			return items.get(index);
		}

		/**
		 * Null or empty input clears the list, which leaves one placeholder row;
		 * notifyDataSetChanged runs in both cases.
		 */
		public void setItems(List<GoodsStatItem> goods) {
			items.clear();
			if (goods != null && goods.size() > 0) {
				items.addAll(goods);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The count never drops below 1, so an empty list still shows the placeholder row.
			return items.size() > 0 ? items.size() : 1;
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
		public int getViewTypeCount() {
			// Type 0 is the placeholder and type 1 is a goods row. The type depends on the whole
			// list, not on the position, so all rows share one type at any time.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return items.size() > 0 ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			int type = getItemViewType(position);
			// Because recycled views are matched by view type, a non-null convertView here is
			// already a TextInfoCell and the cast holds.
			if (type == 0) {
				if (view == null) {
					view = new TextInfoCell(context);
				}
				((TextInfoCell) view).setText("暂无数据");
			}

			if (type == 1) {
				if (view == null) {
					view = new PosGoodListItemCell(context);
				}
				PosGoodListItemCell cell = (PosGoodListItemCell) view;
				// The position indexes items directly, since a goods row is only drawn when items
				// is non-empty.
				GoodsStatItem item = items.get(position);
				cell.setValue(item.title, item.subtitle, item.quantity, item.amount);
			}
			return view;
		}
	}

	/**
	 * quantity and amount stay null until their setters run; the outer adapter reads the private
	 * fields directly, as Java allows between nested classes.
	 */
	class GoodsStatItem {
		private String title;
		private String subtitle;
		private String quantity;
		private String amount;

		public GoodsStatItem(String title, String subtitle) {
			this.title = title;
			this.subtitle = subtitle;
		}

		public void setQuantity(String quantity) {
			this.quantity = quantity;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}
	}
}
