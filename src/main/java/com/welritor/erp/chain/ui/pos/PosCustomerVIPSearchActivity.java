/*
 * Builds a member-card search screen in code: a scanner-aware text field with a search button, a
 * line echoing the last condition, and a card list layered over a progress spinner and a hint or
 * empty message. A typed, submitted or scanned query goes through doSearch, which clears the input
 * and the old results and then hands the condition to the base class's showMessage. The base class
 * calls back into showLoading and showResults. Tapping a card opens the VIP info screen with
 * request code 0, and an OK result from it is passed on as this screen's own result. The ready
 * flag is set only at the end of onCreate, so no search runs before the views and adapter exist.
 */
package com.welritor.erp.chain.ui.pos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.db.entity.ERPVIPEntity;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.adapter.VipCardAdapter;
import com.welritor.erp.chain.ui.member.CustomerVIPInfoActivity;
import com.welritor.erp.library.scanner.components.ScannerInputView;

import java.util.List;

public class PosCustomerVIPSearchActivity extends
		PosCustomerVIPSearchBaseActivity {

	/**
	 * Receives both typed queries and scanned codes; it is cleared on every search, so only
	 * conditionText keeps showing the last condition.
	 */
	private ScannerInputView inputView;
	private TextView emptyText;
	private TextView conditionText;
	private ProgressBar progressBar;
	private RecyclerView recyclerView;
	/**
	 * Holds the spannable hint built in onCreate, where a search icon is drawn in place of the '#'
	 * character.
	 */
	private CharSequence hintText;
	private VipCardAdapter adapter;

	/**
	 * With true it shows the "no customer found" message, and with false it sets an empty text,
	 * which also replaces the initial hint after the first search. The view is made visible either
	 * way, so while results show it is blank rather than gone.
	 */
	private void showEmptyText(boolean value) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (value) {
			builder.append("没有检索到相关客户信息\n");
		}
		emptyText.setText(builder);
		emptyText.setVisibility(View.VISIBLE);
	}

	private void showCondition(String condition) {
		conditionText.setText(String.format("检索条件:%s", condition));
	}

	@Override
	protected void showLoading(boolean show) {
		progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * The steps are ordered so nothing stale is visible while the request runs: the input is
	 * emptied and the keyboard hidden, the condition is echoed, and the list and message are
	 * cleared before showMessage starts loading and sends the query.
	 */
	private void doSearch(String condition) {
		inputView.setText("");
		AndroidUtilities.hideKeyboard(inputView);
		showCondition(condition);
		adapter.setVipList(null);
		showEmptyText(false);
		showMessage(condition);
	}

	/**
	 * Does nothing when the field is empty or before onCreate has finished (ready is still false).
	 */
	private void search() {
		String condition = inputView.getText().toString();
		if (ready && !TextUtils.isEmpty(condition)) {
			doSearch(condition);
		}
	}

	/**
	 * The scanned entry is written into the field and searched through the same path as typing, so
	 * the same ready and empty checks apply; doSearch then clears the field again.
	 */
	@Override
	protected void onScanData2(String entry) {
		AndroidUtilities.hideKeyboard(inputView);
		inputView.setText(entry);
		search();
	}

	@Override
	protected void showResults(List<ERPVIPEntity> vipList) {
		// vipList always comes from loadEntities as a new list, possibly empty; an empty list
		// brings up the "no customer found" text.
		adapter.setVipList(vipList);
		showEmptyText(vipList.isEmpty());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the VIP info screen opened from a card tap. Its OK data is handed
		// back unchanged to whoever started this search, and this screen closes; any other result
		// leaves the user here to pick again. Other request codes go to the superclass.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarLayout.LinearLayoutContainer rootLayout = new ActionBarLayout.LinearLayoutContainer(this);
		ActionBar actionBar = new ActionBar(this);
		rootLayout.addView(actionBar);
		setContentView(rootLayout, actionBar);

		actionBar.setTitle("选择会员卡");
		actionBar.setBackButtonImage(R.drawable.ic_close_white_24dp);
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
			@Override
			public void onItemClick(int id) {
				// Id -1 is routed to onBackPressed, which the base class turns into a
				// RESULT_CANCELED finish.
				if (id == -1) {
					onBackPressed();
				}
			}
		});

		FrameLayout searchLayout = new FrameLayout(this);
		rootLayout.addView(searchLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

		inputView = new ScannerInputView(this);
		inputView.setBaseColor(0xff212121);
		inputView.setPrimaryColor(ThemeColors.backgroundColor);
		inputView.setFloatingLabel(0);
		inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		inputView.setInputType(InputType.TYPE_CLASS_TEXT);
		inputView.setMaxLines(1);
		inputView.setSingleLine(true);
		inputView.setHint("输入手机号码、会员卡号或者姓名拼音");
		inputView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// The right margin of 64 leaves room for the 56-wide search button that sits at the right
		// edge of the same FrameLayout, plus 8 of spacing.
		searchLayout.addView(inputView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 8,
				64, 8));
		inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any of these four editor actions runs the same checks as search(). Returning
				// true consumes the action even when no search runs, and any other action is left
				// to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_SEARCH) {
					String condition = inputView.getText().toString();
					if (ready && !TextUtils.isEmpty(condition)) {
						doSearch(condition);
					}
					return true;
				}
				return false;
			}
		});

		ImageButton imageButton = new ImageButton(this);
		imageButton.setImageResource(R.drawable.ic_search_grey600_24dp);
		imageButton.setBackgroundResource(R.drawable.list_selector);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		searchLayout.addView(imageButton, LayoutHelper.createFrame(56, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 8, 0, 8));

		conditionText = new TextView(this);
		conditionText.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(4), AndroidUtilities.dp(16), AndroidUtilities.dp(4));
		conditionText.setTextColor(0x8a000000);
		conditionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		conditionText.setLines(1);
		conditionText.setMaxLines(1);
		conditionText.setSingleLine(true);
		conditionText.setEllipsize(TextUtils.TruncateAt.END);
		conditionText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		conditionText.setText("检索条件");
		conditionText.setBackgroundColor(0xfff0f0f0);
		rootLayout.addView(conditionText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

		FrameLayout frameLayout = new FrameLayout(this);
		rootLayout.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

		recyclerView = new RecyclerView(this);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		frameLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 0, 0, 64));

		progressBar = new ProgressBar(this);
		progressBar.setVisibility(View.GONE);
		frameLayout.addView(progressBar, LayoutHelper.createFrame(48, 48, Gravity.CENTER));

		emptyText = new TextView(this);
		emptyText.setTextColor(0xff808080);
		emptyText.setTextSize(16);
		emptyText.setLineSpacing(AndroidUtilities.dp(4), 1.0f);
		emptyText.setGravity(Gravity.CENTER);
		String message = "手工输入手机号码、会员卡号或者姓名拼音点击 # 进行搜索";
		String keyText = "#";
		SpannableString span = new SpannableString(message);
		int index = message.indexOf(keyText);
		// indexOf finds the first '#', and the ImageSpan covers exactly that one character (index
		// to index + 1), so the icon appears in its place.
		span.setSpan(new ImageSpan(this, R.drawable.ic_search_grey600_24dp), index, index + keyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		hintText = span;
		emptyText.setText(hintText);
		frameLayout.addView(emptyText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 32, 0, 32, 0));

		adapter = new VipCardAdapter(this, new VipCardAdapter.VipClickListener() {
			@Override
			public void onItemClick(int position) {
				// The position comes from the adapter's current list, and request code 0 here is
				// the one onActivityResult checks for.
				Bundle fragmentArgs = CustomerVIPInfoActivity.createArguments(adapter.getVip(position), true);
				ActivityNavigator.openCustomerVipInfoForResult(PosCustomerVIPSearchActivity.this, fragmentArgs, 0);
			}
		});
		recyclerView.setAdapter(adapter);

		// Set last, so that editor actions, button clicks and scans only search once every view
		// and the adapter are in place.
		ready = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including a return from the VIP info screen without a choice, so
		// the field is focused and the keyboard is shown again.
		inputView.requestFocus();
		AndroidUtilities.showKeyboard(inputView);
	}
}
