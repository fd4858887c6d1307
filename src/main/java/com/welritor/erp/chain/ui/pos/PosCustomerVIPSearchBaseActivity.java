/*
 * Abstract base for VIP customer search screens: it turns a query into a remote QueryCustomerVIP
 * call and turns the reply into VIP entities. showMessage shows loading and sends the query with
 * VERSION v2. Its callback hides loading, then either passes the entities to the subclass's
 * showResults or toasts the error. A back press finishes with RESULT_CANCELED.
 */
package com.welritor.erp.chain.ui.pos;

import android.app.Activity;
import android.widget.Toast;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.db.entity.ERPVIPEntity;
import com.welritor.erp.library.bluetooth.ui.ScannerActivity;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PosCustomerVIPSearchBaseActivity extends ScannerActivity {

	/**
	 * Starts false; subclasses set it once their views are built and check it before searching.
	 */
	protected boolean ready= false;

	protected abstract void showResults(List<ERPVIPEntity> customers);

	protected abstract void showLoading(boolean show);

	protected void showMessage(String query) {
		showLoading(true);
		Map<String, String> params = new HashMap<>();
		params.put("INPUTINFO", query);
		params.put("VERSION", "v2");

		ERPRequestSender.sendRequest(this,
				AuthenticatedERPProtocol.create("CloudBaseFacade", "QueryCustomerVIP", params), new ERPDelegate() {
					// Loading is hidden first on both success and failure, so the spinner never
					// stays on after a reply.
					public void onResult(RCPDataTable rcpDataTable, Exception ex) {
						showLoading(false);
						if (ex == null) {
							loadEntities(rcpDataTable);
						} else {
							Toast.makeText(PosCustomerVIPSearchBaseActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void run(Object result, Exception ex) {
						onResult((RCPDataTable) result, ex);
					}
				});
	}

	private void loadEntities(RCPDataTable dataTable) {
		List<ERPVIPEntity> customers = new ArrayList<>();
		// A null table counts as zero rows, so showResults still receives an empty list. Each row
		// index becomes one entity; for example, 3 rows give entities built from rows 0, 1 and 2.
		int rows = dataTable == null ? 0 : dataTable.RowsCount();
		if (rows != 0) {
			for (int i = 0; i < rows; i++) {
				customers.add(new ERPVIPEntity(dataTable, i));
			}
		}
		showResults(customers);
	}

	protected void finishWithCancel() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		finishWithCancel();
	}

	@Override
	protected void onDestroy() {
		ConnectManager.getInstance().destroyInitiator(PosCustomerInputActivity.class);
		super.onDestroy();
	}

}
