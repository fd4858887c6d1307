/*
 * Shows a letter-sectioned list of related-sales groups in a sliding side pane, and loads the
 * related-sales data for whichever group is tapped. loadData opens the pane and requests the group
 * list. On success the rows go through RelatedSalesGroupAdapter, which flattens them into letter
 * sections that the wrapping SectionListAdapter displays. A tap maps the list position to an index
 * into the flattened group list, closes the pane, updates the caption and calls requestData, whose
 * parameters come from buildParams using that stored index. The adapters are created in onCreate
 * and the views in createContentView, and onViewCreated joins them, so that order must hold.
 */
package com.welritor.erp.chain.ui.pos.relatedsales;

import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.http.ErpRequests;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.ui.adapter.SectionListAdapter;
import com.welritor.erp.library.ui.adapter.SectionWrapperAdapter;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.util.HashMap;

@SuppressWarnings({"FieldCanBeLocal", "deprecation"})
public class PosRelatedSalesGroupFragment extends PosRelatedSalesFragment {

    // The group-list request most recently issued, kept so that a newer load or onDestroy can
    // cancel it.
    private FacadeRetryRequest listRequest;
    private SlidingPaneLayout slidingPane;
    private ListView groupList;
    private ProgressBar progressBar;
    private SectionListAdapter sectionAdapter;
    private RelatedSalesGroupAdapter groupAdapter;
    // Index of the tapped group in groupAdapter's flattened list, not a raw list position; it
    // stays -1 until a group is tapped.
    private int selectedIndex = -1;

    private void showGroups(RCPDataTable table) {
        SectionWrapperAdapter.Section[] groups = groupAdapter.buildGroups(table);
        sectionAdapter.setSections(groups);
    }

    private void selectGroup(int position) {
        setPaneOpen(false);
        // The list position also counts section header rows, so it is mapped back to an index in
        // the group adapter before use.
        selectedIndex = sectionAdapter.toInnerPosition(position);
        showCategoryLabel(groupAdapter.getName(selectedIndex));
        // selectedIndex and the caption must be set before loading, because buildParams
        // reads selectedIndex.
        requestData();
    }

    private void setPaneOpen(boolean isOpen) {
        if (isOpen) {
            slidingPane.openPane();
        } else {
            slidingPane.closePane();
        }
    }

    private void showCategoryLabel(String text) {
        setFilterText("当前关联类别:", text);
    }

    // The list becomes INVISIBLE rather than GONE, so it keeps its place in the layout while the
    // progress bar shows.
    private void setLoading(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        groupList.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View containerView = inflater.inflate(R.layout.fragment_pos_relatedsales_extend, parent, false);
        slidingPane = (SlidingPaneLayout) containerView.findViewById(R.id.main_extend_sliding_pane_layout);
        groupList = (ListView) containerView.findViewById(R.id.pos_relatedsales_group_list);
        {
            // Single choice mode keeps one group row marked as checked after a tap.
            groupList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        progressBar = (ProgressBar) containerView.findViewById(R.id.pos_relatedsales_group_progress);
        return containerView;
    }

    @Override
    protected void loadData() {

        setPaneOpen(true);
        setLoading(true);

        HttpRequestParams params = new HttpRequestParams("CloudBaseFacade", "GetRelatedSalesGroup", null);
        // A repeated load first cancels the previous group request, so two group requests are not
        // left outstanding at once.
        if (listRequest != null) {
            listRequest.cancel();
        }
        listRequest = ErpRequests.request(getActivity(), getFacadeName(), params, new Listener<RCPDataTable>() {
            @Override
            public void onSuccess(RCPDataTable table) {
                handleTable(table);
            }

            @Override
            public void onError(NetroidError error) {
                setLoading(false);
                MessageDialogs.showExceptionToast(getActivity(), error);
            }

            // Hides the progress bar, then rebuilds the letter sections from the returned table.
            public void handleTable(RCPDataTable table) {
                setLoading(false);
                showGroups(table);
            }
        });
    }

    @Override
    protected HttpRequestParams buildParams() {
        HashMap<String, Object> params = new HashMap<>();
        {
            // The code comes from the group at selectedIndex, so this must only run after
            // selectGroup has stored a valid index.
            params.put("GROUP", groupAdapter.getCode(selectedIndex));
        }
        return new HttpRequestParams("CloudBaseFacade", "GetRelatedSalesDataForGroup", params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The caption starts with an empty group name until the user picks a group.
        showCategoryLabel("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupAdapter = new RelatedSalesGroupAdapter(getActivity());
        sectionAdapter = new SectionListAdapter(getActivity(), R.layout.list_item_section_word, android.R.id.text1, groupAdapter);
        setShowEmptyAlert(false);
    }

    @Override
    public void onDestroy() {
        // Cancels any outstanding group request before teardown, as loadData also does before
        // issuing a new one.
        if (listRequest != null) {
            listRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        groupList.setAdapter(sectionAdapter);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectGroup(position);
            }
        });

        // The pane starts open with the list showing, so a group can be picked before any
        // related-sales data is loaded.
        setPaneOpen(true);
        setLoading(false);
    }
}
