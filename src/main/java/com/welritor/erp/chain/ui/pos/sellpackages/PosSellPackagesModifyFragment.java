/*
 * Dialog for editing one package group in the cart, chosen by the group_id argument, with a count
 * field, buttons that add or take away one, and a sliding panel that lists the cart rows. onCreate
 * reads the arguments and builds the cursor adapter and an AsyncQueryHandler. When a query
 * finishes, its cursor goes into the adapter, and the salesman title and count are taken from that
 * adapter. onCreateView binds the views, and onActivityCreated then attaches the adapter, or
 * dismisses the dialog when no group id was given. The count buttons stay disabled until setCount
 * first runs.
 */
package com.welritor.erp.chain.ui.pos.sellpackages;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.SearchUtils;
import com.welritor.erp.chain.ui.pos.PosFormatUtils;
import com.welritor.erp.library.ui.ToastUtils;
import com.welritor.erp.library.ui.widget.SlidingUpPanelLayout;

import java.math.BigDecimal;

public class PosSellPackagesModifyFragment extends DialogFragment {


	private String customerNo;
	private String groupId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().setTitle("编辑");
		// Runs after onCreateView, so goodsList and the buttons already exist here.
		if (TextUtils.isEmpty(groupId)) {
			dismiss();
		} else {
			goodsList.setAdapter(cartAdapter);
		}
		// Disabled until a query result calls setCount, which turns them back on.
		setButtonsEnabled(false);
	}

	private CartBlockAdapter cartAdapter;
	private CursorQueryHandler queryHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must have been set, or reading the keys throws; customerno and group_id are
		// the keys expected.
		Bundle bundle = getArguments();
		customerNo = bundle.getString("customerno");
		groupId = bundle.getString("group_id");
		cartAdapter = new CartBlockAdapter(getActivity());
		// Created on the main thread in onCreate, so onQueryComplete is delivered there and the
		// view updates in the listener can run directly.
		queryHandler = new CursorQueryHandler(getActivity(), new QueryResultListener() {
			@Override
			public void onQueryResult(int token, Object cookie, Cursor cursor) {
				cartAdapter.swapCursor(cursor);
				showSalesman(cartAdapter.getSummary());
				setCount(cartAdapter.getTotal());
			}
		});
	}

	TextView titleView;
	EditText countInput;
	Button addButton;
	Button decButton;
	SlidingUpPanelLayout slidingLayout;
	ListView goodsList;


	private void dismissFragment() {
		dismiss();
	}

	private void bindButtons(View view) {
		view.findViewById(R.id.positem_packages_modify_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissFragment();
			}
		});
		view.findViewById(R.id.positem_packages_modify_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(getActivity())
						.setIconAttribute(android.R.attr.alertDialogIcon)
						.setMessage("是否确定将此组合套餐从购物车移除？")
						.setNegativeButton("移除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showDeleteFailed();
							}
						})
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setCancelable(true)
						.create()
						.show();
			}
		});
		view.findViewById(R.id.positem_packages_modify_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});
	}

	/**
	 * Writes the salesman name into the 营业员：%s pattern on the title view.
	 */
	private void showSalesman(String salesman) {
		titleView.setText(String.format("营业员：%s", salesman));
	}

	/**
	 * Selects the whole text so that typing replaces the count, and enables the two buttons.
	 */
	private void setCount(BigDecimal count) {
		countInput.setText(count.toString());
		countInput.selectAll();
		setButtonsEnabled(true);
	}

	private void setButtonsEnabled(boolean b) {
		addButton.setEnabled(b);
		decButton.setEnabled(b);
	}

	private void showDeleteFailed() {
		ToastUtils.show(getActivity(), "删除失败");
	}

	/**
	 * Shows a toast for any input that SearchUtils.isValidNumber rejects and reports false.
	 */
	private boolean validateCount() {
		boolean isValid = true;
		String count = countInput.getText().toString();
		if (!SearchUtils.isValidNumber(count)) {
			//非法输入
			ToastUtils.show(getActivity(), "套餐数量输入不符合规则");
			isValid = false;
		}
		return isValid;
	}

	private void submit() {
		if (validateCount()) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pos_packages_modify, container, false);
		titleView = (TextView) rootView.findViewById(R.id.positem_package_modify_title);

		countInput = (EditText) rootView.findViewById(R.id.positem_package_modify_fcount);
		addButton = (Button) rootView.findViewById(R.id.positem_package_modify_fcount_add);
		// Input that isValidNumber rejects is ignored with no message; valid input goes up by one,
		// so 3 becomes 4.
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String count = countInput.getText().toString();
				if (SearchUtils.isValidNumber(count)) {
					BigDecimal newCount = PosFormatUtils.parseDecimal(count)
							.add(BigDecimal.ONE);
					setCount(newCount);
				}
			}
		});

		decButton = (Button) rootView.findViewById(R.id.positem_package_modify_fcount_dec);
		decButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String count = countInput.getText().toString();
				if (SearchUtils.isValidNumber(count)) {
					BigDecimal newCount = PosFormatUtils.parseDecimal(count).subtract(BigDecimal.ONE);
					// compareTo returns 1 only when the result is above zero: 2 becomes 1, but 1
					// would give 0 and is rejected, so the count never drops below 1 through this
					// button.
					if (newCount.compareTo(BigDecimal.ZERO) == 1) {
						//有效
						setCount(newCount);
					}
				}
			}
		});

		slidingLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
		slidingLayout.setSlidingEnabled(true);
		// A panel height of 0 leaves nothing of the collapsed panel visible; it is opened by
		// dragging the slidingUpPanelDrager view.
		slidingLayout.setPanelHeight(0);
		slidingLayout.setDragView(rootView.findViewById(R.id.slidingUpPanelDrager));

		goodsList=(ListView)rootView.findViewById(R.id.positem_packages_goods_list);

		bindButtons(rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * Static, so it holds no reference to the fragment; results reach the fragment only through
	 * the listener it is given.
	 */
	private static final class CursorQueryHandler extends AsyncQueryHandler {
		private QueryResultListener listener;

		public CursorQueryHandler(Context context, QueryResultListener listener) {
			super(context.getContentResolver());
			this.listener = listener;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (listener != null) {
				listener.onQueryResult(token, cookie, cursor);
			}
		}
	}

	/**
	 * Built with no cursor and without auto-requery; rows appear only after swapCursor gives it a
	 * cursor.
	 */
	class CartBlockAdapter extends CursorAdapter {
		private Context appContext;

		public CartBlockAdapter(Context context) {
			super(context, null, false);
			// Inflation uses the application context, so rows do not depend on the activity's
			// theme.
			this.appContext = context.getApplicationContext();
		}

		public String getSummary() {
			if (isEmpty()) {
				return "";
			}
			return "";
		}

		public BigDecimal getTotal() {
			if (isEmpty()) {
				return BigDecimal.ONE;
			}
			return BigDecimal.ONE;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View itemView = LayoutInflater.from(appContext).inflate(R.layout.list_item_poscart_block, parent, false);
			return itemView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

		}
	}

	/**
	 * Callback that receives the arguments of AsyncQueryHandler.onQueryComplete unchanged.
	 */
	public interface QueryResultListener {
		void onQueryResult(int token, Object cookie, Cursor cursor);
	}
}
