/*
 * Shows a card-style screen of bill filters built from server data and passes them to a search
 * callback. Android calls onCreate (reads the template guid, creates the BillFilterManager), then
 * onCreateView (inflates the layout, keeps the progress view, wires the search button), then
 * onActivityCreated, which creates an empty screen and starts the request. The response goes to
 * BillFilterManager.bindFilter to fill that screen, and the search button asks the same manager to
 * validate before calling the listener.
 */
package com.welritor.erp.library.ui.bill.filter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.erp.library.R;
import com.welritor.erp.library.http.ErpRequests;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.ui.card.CardPreferenceFragment;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;
import com.welritor.rcp.utils.StringHelper;

import java.util.HashMap;

public class BillFilterFragment extends CardPreferenceFragment {

    /**
     * Receives the manager rather than the values, so the receiver reads getFilterValues only
     * after validation has passed.
     */
    public static interface FilterSearchListener {
        void onFilterSearch(BillFilterManager filterManager);
    }

    private String billTemplateGuid;
    private String billTemplateType;
    private FacadeRetryRequest filterRequest;
    /**
     * Set in onCreateView; showProgress needs it, so the request may only start after inflation,
     * which the onActivityCreated call order ensures.
     */
    private View progressView;

    private FilterSearchListener searchListener;
    private BillFilterManager filterManager;

    /**
     * Sends GetBillFilterData with the template guid; both callbacks hide the progress, and errors
     * are shown as a toast.
     */
    private void loadFilterData() {
        final FragmentActivity activity = getActivity();

        HttpRequestParams params = new HttpRequestParams("CloudBaseFacade", "GetBillFilterData", billTemplateGuid);

        showProgress(true);
        filterRequest = ErpRequests.request(activity, "facade_app", params, new Listener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> response) {
                handleFilterData(response);
            }

            @Override
            public void onError(NetroidError error) {
                showProgress(false);
                MessageDialogs.showExceptionToast(getActivity(), error);
            }

        });
    }

    /**
     * A missing FILTERNAME becomes an empty string; bindFilter leaves the screen empty unless both
     * a source code and an expression are present.
     */
    private void handleFilterData(HashMap<String, Object> response) {
        showProgress(false);

        String filterSource = StringHelper.obj2Strchar(response.get("FILTERSOURCECODE"));
        String filterName = "";
        if (response.containsKey("FILTERNAME")) {
            filterName = StringHelper.obj2Strchar(response.get("FILTERNAME"));
        }
        String filterExpress = StringHelper.obj2Strchar(response.get("FILTEREXPRESS"));

        int status = filterManager.bindFilter(getCardPreferenceScreen(), filterSource, filterName, filterExpress);
        switch (status) {
            default:
                break;
        }
    }

    private void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setFilterSearchListener(FilterSearchListener listener) {
        this.searchListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // The screen must exist before the response arrives, since bindFilter adds preferences to
        // it.
        setCardPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
        loadFilterData();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle extras = getArguments();
        billTemplateGuid = extras.getString("billtemplate_guid", "");
        billTemplateType = extras.getString("billtemplate_type");
        // Shares this fragment's preference manager so the manager's key lookups find the
        // preferences it adds.
        filterManager = new BillFilterManager(getPreferenceManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_fragment_bill_filter, container, false);
        progressView = view.findViewById(android.R.id.progress);
        view.findViewById(R.id.bill_filter_do_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkAllValues stops at the first invalid filter, so the callback fires only
                // when every filter passes and a listener is set.
                if (searchListener != null && filterManager.checkAllValues()) {
                    searchListener.onFilterSearch(filterManager);
                }
            }
        });
        return view;
    }
}
