/*
 * Shows the company article list ("企业文章"). It inflates a layout holding an action bar and a data
 * frame, titles the bar, and commits a new HomeNewsFragment into that frame.
 */
package com.welritor.erp.chain.ui.activity;

import android.os.Bundle;

import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.fragment.HomeNewsFragment;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;

public class CompanyArticleActivity extends LibDarkActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_layout_fragment, R.id.action_bar);
		setActionBarTitle(getMyActionBar(), "企业文章");
		HomeNewsFragment fragment = new HomeNewsFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.data_frame, fragment)
				.commit();

	}
}
