/*
 * Shows a paged list of messages fetched with the "Message.LoadNowMessages" facade request,
 * refreshed by a tap and extended by scrolling. Every request goes through loadPage, which records
 * the page in currentPage and hands the parameters and a listener to the RequestSession. On
 * success, the table rows become RmMessage objects, and showMessages either replaces the list
 * (first page) or appends to it. The fragment also implements StreamStatus, answering from the
 * loader's state, so the adapter it passes itself to can ask about loading, more results and
 * errors. A scroll position saved in onSaveInstanceState is read in onCreateView and applied once,
 * when the next result arrives.
 */
package com.welritor.erp.library.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.http.loader.RequestSession;
import com.welritor.erp.library.i.StreamStatus;
import com.welritor.erp.library.message.MessageDispatcher;
import com.welritor.erp.library.message.MessageListAdapter;
import com.welritor.erp.library.message.MessageUtils2;
import com.welritor.erp.library.model.RmMessage;
import com.welritor.erp.library.ui.widget.RefreshHelper;
import com.welritor.erp.library.utils.DateConverter;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeMessageFragment extends ListFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, StreamStatus {

    /**
     * Rows from every loaded page in order; the adapter is given this same list, and onItemClick
     * indexes into it by list position.
     */
    private List<RmMessage> messages = new ArrayList<>();
    private MessageListAdapter messageAdapter;
    private RequestSession loader;
    /**
     * Pixel offset of the first visible row, used only together with restorePosition.
     */
    private int restoreTop;
    private String appId;

    /**
     * -1 means no scroll restore is pending; otherwise this is the adapter position to put back at
     * the top.
     */
    private int restorePosition;
    /**
     * loadedPage is the last page whose response arrived, while currentPage is the page last
     * requested; pages start at 1 and 0 means none.
     */
    private int loadedPage = 0;
    private int currentPage = 0;

    private MessageDispatcher messageDialog;
    private RefreshHelper refreshHelper;

    private TextView updateTimeView;

    /**
     * Requests one page; currentPage is set before sending so that streamFirstLoad, used in
     * showMessages, reflects the page in flight.
     */
    private void loadPage(int page) {
        currentPage = page;
        final HttpRequestParams params = buildRequestParams(currentPage);
        final Listener httpCallback = new Listener() {
            public void handleTable(RCPDataTable data) {
                // loadedPage only advances on success, so after an error loadNextPage asks for the
                // same page again.
                loadedPage = currentPage;
                // Another page exists only when the HASNEXTPAGE property is exactly "1"; a null
                // table counts as no next page and zero rows. The flag goes to loader.reset, and
                // streamHasMoreResults later reads it back through canRetry.
                boolean hasNextPage = (data != null) && TextUtils.equals(data.GetExtendedPropertity("HASNEXTPAGE"), "1");
                loader.reset(hasNextPage);
                List<RmMessage> messages = new ArrayList<>();
                int rowCount = data == null ? 0 : data.RowsCount();
                for (int i = 0; i < rowCount; i++) {
                    messages.add(MessageUtils2.toMessage(data, i));
                }
                showMessages(messages);
            }

            @Override
            public void onError(NetroidError error) {
                // Keeps the message in the loader so streamHasError and streamError can report it,
                // then also shows it as a toast.
                loader.setError(error.getMessage());
                MessageDialogs.showExceptionToast(getActivity(), error);
            }

            @Override
            public void onSuccess(Object response) {
                handleTable((RCPDataTable) response);
            }
        };
        loader.load(params, httpCallback);
    }

    private void showUpdateTime() {
        // Time of day only, 24-hour, taken from DateConverter.now and placed into the label's
        // format string.
        String time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(DateConverter.now());
        updateTimeView.setText(String.format("消息更新时间：%s", time));
    }

    protected HttpRequestParams buildRequestParams(int page) {
        HttpRequestParams params = new HttpRequestParams("CloudBaseFacade", "Message.LoadNowMessages", page);
        return params;
    }

    /**
     * Resetting loadedPage makes the request ask for page 1, so streamFirstLoad holds and the
     * response replaces the list instead of appending.
     */
    protected void reload() {
        loadedPage = 0;
        loadPage(loadedPage + 1);
    }

    protected void loadNextPage() {
        loadPage(loadedPage + 1);
    }

    /**
     * Page 1 (or 0) clears the list and stamps the update time before adding rows; for example, a
     * response for page 3 is appended after pages 1 and 2. A null list adds nothing but still
     * refreshes the adapter.
     */
    public void showMessages(List<RmMessage> msgs) {
        refreshHelper.stopRefreshing();
        if (streamFirstLoad()) {
            messages.clear();
            showUpdateTime();
        }
        if (msgs != null) {
            messages.addAll(msgs);
        }
        messageAdapter.setMessages(messages);
        messageAdapter.notifyDataSetChanged();
        // isAdded guards getListView, because a response can arrive after the fragment is
        // detached; resetting to -1 makes the restore happen only once.
        if (restorePosition != -1 && isAdded()) {
            getListView().setSelectionFromTop(restorePosition, restoreTop);
            restorePosition = -1;
        }
    }

    public void refresh(boolean force) {
        // Ignored while a request is running unless forced; a tap on the refresh layout passes
        // true.
        if (!isStreamLoading() || force) {
            // Empties the list at once so stale rows are not shown while the refresh indicator
            // runs.
            messages.clear();
            messageAdapter.setMessages(messages);
            messageAdapter.notifyDataSetChanged();
            refreshHelper.startRefreshing();
            reload();
        }
    }

    @Override
    public boolean isStreamLoading() {
        // The null checks cover calls made before onCreate has created the loader.
        return loader != null ? loader.isLoading() : false;
    }

    @Override
    public boolean streamFirstLoad() {
        return currentPage <= 1;
    }

    @Override
    public boolean streamHasMoreResults() {
        return loader != null ? loader.canRetry() : false;
    }

    @Override
    public boolean streamHasError() {
        return loader != null ? loader.hasError() : false;
    }

    @Override
    public String streamError() {
        return loader != null ? loader.getErrorMessage() : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refreshHelper already exists here because onCreateView runs before onActivityCreated.
        reload();
        refreshHelper.startRefreshing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appId = "662453-93498";
        loader = new RequestSession(getActivity(), "facade_app");
        messageAdapter = new MessageListAdapter(getActivity(), this);
        setListAdapter(messageAdapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Keys match those written in onSaveInstanceState; a missing "position" gives -1,
            // meaning no restore.
            restorePosition = savedInstanceState.getInt("position", -1);
            restoreTop = savedInstanceState.getInt("top", 0);
        } else {
            restorePosition = -1;
            restoreTop = 0;
        }

        View layout = inflater.inflate(R.layout.erp_fragment_message, container, false);
        updateTimeView = (TextView) layout.findViewById(R.id.message_stream_update_time);

        View refreshLayout = layout.findViewById(R.id.refresh_layout);

        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(true);
            }
        });
        refreshHelper = RefreshHelper.create(refreshLayout,
                layout.findViewById(R.id.refresh),
                layout.findViewById(R.id.refreshing));

        return layout;
    }

    @Override
    public void onDestroy() {
        // Cancels an in-flight request when the fragment is destroyed.
        if (loader != null && loader.isLoading()) {
            loader.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        RmMessage messagePacket = messages.get(position);
        // The dispatcher is created on the first click and reused after that.
        if (messageDialog == null) {
            messageDialog = new MessageDispatcher(getActivity());
        }
        messageDialog.dispatch(messagePacket);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isAdded() && getView() != null) {
            // Child 0 is the first visible row; its top (0 or negative when partly scrolled off)
            // lets the restore put it back at the same offset.
            View view = getListView().getChildAt(0);
            int top = (view != null) ? view.getTop() : 0;
            outState.putInt("position", getListView().getFirstVisiblePosition());
            outState.putInt("top", top);
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The isStreamLoading check stops the frequent onScroll calls from starting a second
        // request while one is pending.
        if (!isStreamLoading() && streamHasMoreResults()) {
            // Fires when the last visible row reaches the second-to-last item. For example, first
            // 10, visible 8 and total 19 give 18 >= 18, so it loads. A count of 0 visible rows,
            // seen before layout, is skipped.
            if (visibleItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                loadNextPage();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached here because the ListView only exists once the view has been
        // created.
        ListView listView = getListView();
        listView.setItemsCanFocus(true);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDrawSelectorOnTop(true);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

}
