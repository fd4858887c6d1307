/*
 * Shows a search screen with a single-line scanner input above a list that holds either every
 * stored POS customer or the search results. onCreate builds the action bar, the input row with
 * its button, a header and the list, then starts loadCustomers, which reads all customers on an IO
 * thread and hands them to customerAdapter on the main thread. A text watcher on the input swaps
 * the list between the two adapters: non-empty text attaches searchAdapter and schedules a search
 * with the full text, and empty text brings back customerAdapter. hasQuery and isFiltering hold
 * the state that the watcher shares across keystrokes.
 */
package com.welritor.erp.chain.ui.pos;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.PosCustomerEntity;
import com.welritor.erp.chain.ui.adapter.PosCustomerAdapter;
import com.welritor.erp.chain.ui.adapter.PosCustomerSearchAdapter;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PosSearchDataActivity extends BaseActionBarActivity {

    /**
     * Typed or scanned text lands here, and each change decides which adapter the list shows.
     */
    private ScannerInputView searchInput;
    private ListView resultList;

    /**
     * Full customer list, filled asynchronously by loadCustomers and shown while the input is
     * empty.
     */
    private PosCustomerAdapter customerAdapter;
    /**
     * Shown while the input has text; each change hands it the current text through
     * scheduleSearch.
     */
    private PosCustomerSearchAdapter searchAdapter;
    private boolean hasQuery;
    /**
     * True while searchAdapter is attached, so setAdapter runs only on the empty-to-non-empty
     * switch and not on every keystroke.
     */
    private boolean isFiltering;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar myActionBar = new ActionBar(this);
        container.addView(myActionBar);
        // Views are appended to the same vertical container after this, so their addView order
        // sets the screen order: action bar, search row, header, list.
        setContentView(container, myActionBar);

        myActionBar.setTitle("数据搜索");
        myActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only item id -1 is handled, and it closes the screen; any other id is ignored.
                if (id == -1) {
                    finish();
                }
            }
        });

        FrameLayout searchLayout = new FrameLayout(this);
        container.addView(searchLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        searchInput = new ScannerInputView(this);
        searchInput.setBaseColor(0xff212121);
        searchInput.setPrimaryColor(ThemeColors.backgroundColor);
        searchInput.setFloatingLabel(0);
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        searchInput.setMaxLines(1);
        searchInput.setSingleLine(true);
        searchInput.setHint("请输入搜索关键词");
        searchInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The right margin of 16 + 48 keeps the input clear of the search button, which sits at
        // the right edge of the same FrameLayout.
        searchLayout.addView(searchInput, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 16, 16 + 48, 16));

        ImageButton searchButton = new ImageButton(this);
        searchButton.setImageResource(R.drawable.ic_search_grey600_24dp);
        searchButton.setBackgroundResource(R.drawable.list_selector);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = searchInput.getText().toString();
            }
        });
        searchLayout.addView(searchButton, LayoutHelper.createFrame(56, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 16, 0, 16));

        TextView headerView = new TextView(this);
        headerView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(4), AndroidUtilities.dp(16), AndroidUtilities.dp(4));
        headerView.setTextColor(0x8a000000);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerView.setLines(1);
        headerView.setMaxLines(1);
        headerView.setSingleLine(true);
        headerView.setEllipsize(TextUtils.TruncateAt.END);
        headerView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        headerView.setText("检索结果");
        headerView.setBackgroundColor(0xfff0f0f0);
        container.addView(headerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        resultList = new ListView(this);
        resultList.setDivider(null);
        resultList.setDividerHeight(0);
        container.addView(resultList, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        customerAdapter = new PosCustomerAdapter(this);
        searchAdapter = new PosCustomerSearchAdapter(this);
        // The full customer list is attached first, so it shows until the user types.
        resultList.setAdapter(customerAdapter);

        // Loading starts before the text watcher is attached, so results arrive in customerAdapter
        // whatever the input holds at that moment.
        loadCustomers();

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "a" gives length 1, which attaches searchAdapter once; typing
                // "ab" then only schedules a new search; deleting back to "" restores
                // customerAdapter.
                hasQuery = s.length() > 0;
                if (hasQuery) {
                    if (!isFiltering) {
                        isFiltering = true;
                        resultList.setAdapter(searchAdapter);
                    }
                    searchAdapter.scheduleSearch(s.toString());
                } else {
                    isFiltering = false;
                    // Resetting the flag lets the next non-empty text attach searchAdapter again.
                    resultList.setAdapter(customerAdapter);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reads every customer row through the DAO on the IO scheduler and switches to the main thread
     * before touching the adapter, because the adapter drives views.
     */
    private void loadCustomers() {
        RxObservable.create(new Observable.OnSubscribe<List<PosCustomerEntity>>() {
            @Override
            public void call(Subscriber<? super List<PosCustomerEntity>> subscriber) {
                subscriber.onNext(MessagesStorage.getInstance().openReadableDb().getPosCustomerDao().loadAll());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PosCustomerEntity>>() {
                    @Override
                    public void call(List<PosCustomerEntity> customerEntities) {
                        customerAdapter.setCustomers(customerEntities);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the list is cleared with null before the toast appears, so no
                        // earlier data stays on screen.
                        customerAdapter.setCustomers(null);
                        ToastCell.show(PosSearchDataActivity.this, "数据获取失败");
                    }
                });
    }
}
