/*
 * Shows a POSGoodsQuickSearchFragment under a toolbar titled from the "dataselect_name" extra
 * (empty when that key is absent), passing the whole extras bundle as the fragment's arguments. No
 * result is set: cancel, selection and the home button all just finish the screen.
 */
package com.welritor.erp.chain.ui.pos;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.WindowManager;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.ui.BaseActivity;
import com.welritor.erp.library.ui.components.DataSelectDelegate;

import java.util.List;

public class PosGoodsDescActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// With ADJUST_NOTHING the window neither resizes nor pans when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_base_action_bar_frame);

		// The Intent must carry extras, since getString is called on this bundle directly.
		Bundle bundle = getIntent().getExtras();
		String dataSelectName = bundle.getString("dataselect_name", "");
		initToolbar();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(dataSelectName);
		POSGoodsQuickSearchFragment fragment = new POSGoodsQuickSearchFragment();
		fragment.setArguments(bundle);
		fragment.enableInput(false);
		fragment.setDataSelectDelegate(new DataSelectDelegate() {
			@Override
			public void onCancel(String msg) {
				finish();
			}

			@Override
			public boolean onSelected(List<Bundle> items) {
				// The selected items are not passed back; selecting only closes the screen.
				finish();
				return true;
			}
		});
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment)
				.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handler = false;
		switch (item.getItemId()) {
			// The break after the braces still ends this case. Home finishes the screen and
			// consumes the event, and every other item goes to the superclass.
			case android.R.id.home: {
				finish();
				handler = true;
			}
			break;
		}
		return handler || super.onOptionsItemSelected(item);
	}

}
