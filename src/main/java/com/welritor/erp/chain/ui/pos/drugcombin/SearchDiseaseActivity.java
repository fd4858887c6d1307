/*
 * Searches drug-combination results by symptom keyword. On start it settles which facade to call:
 * a stored session with a token for the drug-combination facade is used directly; otherwise
 * FacadeConnector asks the server, and its handler either stores the returned facade name or
 * closes the screen. The keyword-heat rows loaded from that facade become the dropdown
 * suggestions. Choosing a suggestion or pressing the keyboard search action calls search, which
 * sends SearchDrugCombin and hands the returned table to DiseaseResultAdapter. Tapping a result
 * opens the detail screen for result code 0, and the clear and heat buttons are toggled so that
 * the heat button shows only while the clear button is gone.
 */
package com.welritor.erp.chain.ui.pos.drugcombin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.account.FacadeConnector;
import com.welritor.erp.library.db.entity.SessionEntity;
import com.welritor.erp.library.http.ErpRequests;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.ui.BaseActivity;
import com.welritor.erp.library.ui.callback.ItemActionListener;
import com.welritor.erp.library.utils.CellFormatter;
import com.welritor.erp.library.utils.KeyboardUtils;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchDiseaseActivity extends BaseActivity {

  private FacadeRetryRequest searchRequest;
  private FacadeRetryRequest diseaseHeatRequest;
  /**
   * This default is kept when a session exists; otherwise it is replaced by the name delivered in
   * the connector's message 0.
   */
  private String facadeName = "facade_pos_drug_combin";
  private FacadeConnector serverUrlRequest;

  private ArrayAdapter<String> suggestionAdapter;
  private AutoCompleteTextView searchInput;
  private DiseaseResultAdapter resultAdapter;
  private ProgressBar progressBar;
  private Button heatButton;
  private Button clearButton;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 0 is handled, matching the startActivityForResult call made when a result
    // row is tapped.
    switch (requestCode) {
      case 0: {
        if (resultCode == Activity.RESULT_OK) {
          handleSearchResult(data);
        }
        break;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_base_action_bar_frame);
    initToolbar();

    ViewGroup content = (ViewGroup) findViewById(R.id.content_frame);
    getLayoutInflater().inflate(R.layout.activity_search_disease, content, true);

    initToolbar();
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle("对症下药");
    searchInput = (AutoCompleteTextView) findViewById(R.id.search_input);
    searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action runs a query. Returning false lets the text view still apply its
        // default handling of the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          searchInput.clearFocus();
          KeyboardUtils.hideKeyboard(SearchDiseaseActivity.this, searchInput);
          String keyword = searchInput.getText().toString();
          search(keyword);
        }
        return false;
      }
    });
    searchInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // The clear button is hidden here only when the text becomes empty; search is what shows
        // it.
        if (s.length() <= 0) {
          setClearButtonVisible(false);
        }
      }
    });
    // With a threshold of 1, the suggestion dropdown filters as soon as one character is typed.
    searchInput.setThreshold(1);
    searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A chosen suggestion is searched at once, without waiting for the keyboard action.
        String item = suggestionAdapter.getItem(position);
        search(item);
      }
    });
    resultAdapter = new DiseaseResultAdapter(this, new ItemActionListener() {
      @Override
      public void onItemClick(int position) {
        // The adapter returns null when the table lacks relation properties, and then nothing is
        // opened.
        Intent intent = resultAdapter.createDescIntent(SearchDiseaseActivity.this, facadeName, position);
        if (intent != null) {
          startActivityForResult(intent, 0);
        }
      }

      @Override
      public void onExtraClick(int position) {

      }
    });
    progressBar = (ProgressBar) findViewById(android.R.id.progress);
    heatButton = (Button) findViewById(R.id.search_disease_heat);
    heatButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The heat button only opens the dropdown, and only when suggestions exist and it is not
        // already open.
        if (suggestionAdapter != null && suggestionAdapter.getCount() > 0) {
          if (!searchInput.isPopupShowing()) {
            searchInput.showDropDown();
          }
        }
      }
    });
    clearButton = (Button) findViewById(R.id.search_disease_clear);
    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing the input leaves the current results in the list; only the buttons change.
        searchInput.setText("");
        searchInput.requestFocus();
        setClearButtonVisible(false);
      }
    });
    ListView listView = (ListView) findViewById(android.R.id.list);
    listView.setAdapter(resultAdapter);

    setClearButtonVisible(false);
    // Starts facade resolution, which leads to loading the keyword heat once a facade name is
    // known.
    updateProgressOffset();
  }

  @Override
  public void onDestroy() {
    // Cancels every request that may still be pending so that no callback touches the views after
    // destroy.
    if (serverUrlRequest != null) {
      serverUrlRequest.cancel();
    }
    if (diseaseHeatRequest != null) {
      diseaseHeatRequest.cancel();
    }
    if (searchRequest != null) {
      searchRequest.cancel();
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  /**
   * The heat button is visible only when suggestions exist and the clear button is GONE. For
   * example, with 5 suggestions after a search, the clear button is visible, so the heat button is
   * hidden.
   */
  private void initSwipeRefresh() {
    boolean hasHeatItem = suggestionAdapter != null && suggestionAdapter.getCount() > 0;
    if (hasHeatItem) {
      hasHeatItem = clearButton.getVisibility() == View.GONE;
    }
    heatButton.setVisibility(hasHeatItem ? View.VISIBLE : View.GONE);
  }

  private void handleSearchResult(Intent data) {

  }

  /**
   * 渲染关键词热度列表
   */
  private void showSuggestions(RCPDataTable tableSource) {
    List<String> objects = new ArrayList<>();

    // A null table counts as zero rows, so a failed heat request yields an empty adapter and a
    // hidden heat button.
    final int dataRowsCount = tableSource == null ? 0 : tableSource.RowsCount();
    for (int index = 0; index < dataRowsCount; index++) {
      String key = CellFormatter.getCellString(tableSource, index, "KEY");
      objects.add(key);
    }
    // Resets the input before the new suggestion adapter is attached and the dropdown is opened.
    searchInput.setText("");
    suggestionAdapter = new ArrayAdapter<>(this, R.layout.dropdown_item_disease_heat, objects);
    searchInput.setAdapter(suggestionAdapter);
    searchInput.showDropDown();
    initSwipeRefresh();
  }

  private void search(String key) {
    // An empty or null keyword shows a toast and sends nothing, leaving the buttons and results
    // unchanged.
    if (TextUtils.isEmpty(key)) {
      MessageDialogs.showShortToast(SearchDiseaseActivity.this, "请输入症状关键字");
      return;
    }
    setClearButtonVisible(true);
    setProgressVisible(true);
    // Cancels the earlier search before sending a new one, and clears the list, so only the latest
    // keyword fills it.
    if (searchRequest != null) {
      searchRequest.cancel();
    }
    // A null table makes the adapter report zero rows while the new request is pending.
    updateResults(null);

    Map<String, Object> params = new HashMap<>();
    params.put("KEY", key);
    HttpRequestParams httpRequestParams = new HttpRequestParams("CloudBaseFacade", "SearchDrugCombin", params);
    searchRequest = ErpRequests.request(this, facadeName, httpRequestParams,
        new Listener() {
          @Override
          public void onSuccess(Object object) {
            handleResult((RCPDataTable) object);
          }

          public void handleResult(RCPDataTable tableSource) {
            setProgressVisible(false);
            updateResults(tableSource);
          }

          @Override
          public void onError(NetroidError error) {
            setProgressVisible(false);
            MessageDialogs.showExceptionToast(SearchDiseaseActivity.this, error);
          }
        }
    );
  }

  private void setClearButtonVisible(boolean visible) {
    clearButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    initSwipeRefresh();
  }

  private void updateProgressOffset() {
    // A session counts only if it exists and has a non-empty token; otherwise the server is asked
    // which facade to use.
    SessionEntity session = SessionManager.getInstance().getSession("facade_pos_drug_combin");
    boolean hasSession = session != null && !TextUtils.isEmpty(session.getToken());
    if (hasSession) {
      this.facadeName = "facade_pos_drug_combin";
      loadDiseaseHeat();
    } else {
      serverUrlRequest = FacadeConnector.create(this, "facade_app", "facade_pos_drug_combin",
          new Handler() {
            @Override
            public void handleMessage(Message msg) {
              // Message 1 shows the message text and closes the screen, 3 closes it silently, and
              // 0 carries the facade name used for all later requests. Any other code is ignored.
              switch (msg.what) {
                case 1:
                  MessageDialogs.showShortToastMessage(SearchDiseaseActivity.this, msg.obj.toString());
                  SearchDiseaseActivity.this.finish();
                  break;
                case 3:
                  SearchDiseaseActivity.this.finish();
                  break;
                case 0: {
                  facadeName = msg.obj.toString();
                  loadDiseaseHeat();
                  break;
                }
              }
            }
          });
      serverUrlRequest.setShowProgress(true);
      // The connector is asked with null parameters; its answer arrives through the handler above.
      serverUrlRequest.connect("CloudPosFacade", "GetRelatedSalesServerUrl", null);
    }
  }

  /**
   * setDataTable already notifies the list, so this second notify only repeats the refresh.
   */
  private void updateResults(RCPDataTable tableSource) {
    resultAdapter.setDataTable(tableSource);
    resultAdapter.notifyDataSetChanged();
  }

  private void setProgressVisible(boolean visible) {
    progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  private void loadDiseaseHeat() {
    requestDiseaseHeat();
  }

  private void requestDiseaseHeat() {
    HttpRequestParams params = new HttpRequestParams("CloudBaseFacade", "GetDiseaseKeywordHeat", null);
    // Uses the facadeName current at call time, so it must run only after resolution has set the
    // name.
    diseaseHeatRequest = ErpRequests.request(this, facadeName, params, new Listener() {
      @Override
      public void onSuccess(Object object) {
        handleResult((RCPDataTable) object);
      }

      public void handleResult(RCPDataTable tableSource) {
        showSuggestions(tableSource);
      }

      @Override
      public void onError(NetroidError error) {
        MessageDialogs.showExceptionToast(SearchDiseaseActivity.this, error);
        // On error the suggestions are still rebuilt from an empty table, which clears the input
        // and hides the heat button.
        showSuggestions(null);
      }
    });
  }

}
