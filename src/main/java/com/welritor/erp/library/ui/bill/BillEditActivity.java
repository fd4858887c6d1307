/*
 * Hosts an editor for an ERP bill: it fetches a data set for a bill template (and for an existing
 * bill when one is given), shows the first table as a header form and the optional second table as
 * detail rows, and sends the edited tables back to save them. Screens are views stacked in one
 * FrameLayout: a header page at index -1, a detail-row page at index -2, and input pages keyed by
 * type. switchPage hides or slides between these pages and keeps currentPage, the action bar title
 * and the two menu items in step. The helper panels fill the lists through shared running position
 * counts, and clicks from list rows route through handlePageAction. onCreate must build the pages
 * before the data request is sent, since loading the data refreshes the header page.
 */
package com.welritor.erp.library.ui.bill;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;
import com.welritor.rcp.RCPDataSet;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.EmptyCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.R;
import com.welritor.erp.library.common.TextHelper;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.CustomBaseDarkActivity;
import com.welritor.erp.library.ui.bill.edit.BillEditHelper;
import com.welritor.erp.library.ui.bill.edit.BillEditRelationOtherListener;
import com.welritor.erp.library.ui.bill.edit.CardEditGroupPreference;
import com.welritor.erp.library.ui.bill.edit.INodeQuoteObserver;
import com.welritor.erp.library.ui.bill.summary.SummaryColumn;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.input.a.BasePageView;
import com.welritor.erp.library.ui.input.a.PageDelegate;
import com.welritor.erp.library.ui.input.cells.BillBodyDetailCell;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.erp.library.ui.input.cells.TextCheckCell;
import com.welritor.erp.library.ui.input.cells.TextDetailCell;
import com.welritor.erp.library.ui.input.cells.TextValueCell;
import com.welritor.erp.library.ui.input.erp.BillBodyDetailAdapter;
import com.welritor.erp.library.ui.input.erp.CardInputController;
import com.welritor.erp.library.ui.input.erp.CardInputPanel;
import com.welritor.erp.library.ui.input.erp.CardTemplateView;
import com.welritor.erp.library.ui.input.erp.PageAdapter;
import com.welritor.erp.library.ui.input.erp.pages.DataSelectPage;
import com.welritor.erp.library.ui.input.erp.pages.DatePage;
import com.welritor.erp.library.ui.input.erp.pages.EditTextInputPage;
import com.welritor.erp.library.ui.input.erp.pages.InputPage;
import com.welritor.erp.library.ui.input.erp.pages.ListPage;
import com.welritor.erp.library.ui.input.erp.pages.PageSource;
import com.welritor.erp.library.ui.input.erp.template.CheckBoxTemplate;
import com.welritor.erp.library.ui.input.erp.template.IntegerTemplate;
import com.welritor.erp.library.ui.phone.BillFormDetailActivity;
import com.welritor.erp.library.utils.MessageDialogs;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BillEditActivity extends CustomBaseDarkActivity implements CardTemplateView {
  /**
   * Name passed to every page, panel and request; readIntentExtras replaces it only when the
   * "cookie_key" extra is present.
   */
  protected String cookieKey = "facade_app";
  protected String title;
  protected String billTemplateGuid;
  protected String billGuid;

  protected RCPDataSet dataSet;

  protected HeaderPage headerPage;
  protected DetailPage detailPage;
  private FrameLayout pageContainer;

  protected ActionBarMenu actionBarMenu;
  private ActionBarMenuItem saveItem;
  private ActionBarMenuItem moreItem;
  private BillCommandManager actionMenu;

  private CardInputPanel headerHelper;
  private BillBodyDetailAdapter cardHelper;
  private CardInputController detailHelper;

  /**
   * Input page types built by initPages; the same numbers come back from PageSource.getType() and
   * select the page in handlePageAction.
   */
  private final int[] pageTypes = {103, 104, 105, 100};

  /**
   * Input pages keyed by type. The header and detail pages are kept in their own fields and are
   * reached through the negative indexes -1 and -2 instead.
   */
  private final SparseArray<BasePageView> pages = new SparseArray<>();
  /**
   * Index of the visible page: -1 for the header, -2 for the detail editor, otherwise a key of
   * pages.
   */
  private int currentPage = -1;

  /**
   * Maps a type from pageTypes to a new input page; any other type gives null.
   */
  protected final BasePageView createPage(int type) {
    if (type == 103) {
      return new EditTextInputPage(this, cookieKey, this);
    } else if (type == 104) {
      return new DatePage(this, cookieKey, this);
    } else if (type == 105) {
      return new ListPage(this, cookieKey, this);
    } else if (type == 100) {
      return new DataSelectPage(this, cookieKey, this);
    }
    return null;
  }

  @Override
  public String resolveValue(String fieldName) {
    // Template values are read from the header panel only, never from the detail editor.
    return headerHelper.getItemValue(fieldName);
  }

  /**
   * Missing title, template and bill extras become empty strings. An empty billGuid later marks a
   * new bill in isNewBill and leaves GUID out of the request in loadBillTemplate.
   */
  protected void readIntentExtras() {
    Bundle bundle = getIntent().getExtras();
    if (bundle.containsKey("cookie_key")) {
      cookieKey = bundle.getString("cookie_key", "facade_app");
    }
    title = bundle.getString("title", "");
    billTemplateGuid = bundle.getString("billtemplate_guid", "");
    billGuid = bundle.getString("bill_guid", "");
  }

  /**
   * Shared by the header panel and each detail editor; a lookup for any table other than the
   * header's answers null. With the header table named "HEAD", ("HEAD", "CODE") returns the
   * header's CODE value and ("BODY", "CODE") returns null.
   */
  INodeQuoteObserver quoteObserver = new INodeQuoteObserver() {
    @Override
    public String getContextQuoteColumnValue(String tableName, String columnName) {
      return TextUtils.equals(tableName, headerHelper.getTableName()) ? headerHelper.getItemValue(columnName) : null;
    }
  };

  /**
   * Shows the page at index and hides the one at currentPage. When forward is set on API 14 and
   * up, both pages slide for 300 ms; otherwise the switch is immediate. direction picks the side:
   * true brings the new page in from the left and pushes the old one right, false does the
   * reverse. The return page is recorded before currentPage changes, so an input page knows where
   * to go back to.
   */
  public void switchPage(int index, boolean forward, PageSource pageSource, Bundle extras, boolean direction) {
    if (forward && Build.VERSION.SDK_INT > 13) {
      final BasePageView fromPage = getPageByIndex(currentPage);
      final BasePageView toPage = getPageByIndex(index);
      if (toPage instanceof InputPage) {
        ((InputPage) toPage).setReturnPage(currentPage);
      }
      currentPage = index;
      ActionBar bar = getMyActionBar();
      bar.setBackButtonImage(toPage.needBackButton() ? R.drawable.ic_arrow_back_white_24dp : 0);

      // The hook sees the new index before the page is bound and shown.
      onPageShown(currentPage);

      toPage.bindPage(pageSource, extras);
      setActionBarTitle(bar, toPage.getHeaderName());
      // The check item appears only on pages that want a next action, and the more item only on
      // locked pages.
      saveItem.setVisibility(toPage.needNextButton() ? View.VISIBLE : View.GONE);
      moreItem.setVisibility(toPage.isLocked() ? View.VISIBLE : View.GONE);
      toPage.onShow();

      // On a 1080-pixel-wide screen with direction true, toPage starts at x = -1080 and moves to
      // 0, while fromPage moves from 0 to 1080.
      toPage.setX(direction ? -AndroidUtilities.displaySize.x : AndroidUtilities.displaySize.x);
      fromPage.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
          // Resetting x after hiding puts the old page back at its home position, so a later
          // non-animated switch that only toggles visibility shows it in place.
          fromPage.setVisibility(View.GONE);
          fromPage.setX(0);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      }).setDuration(300).translationX(direction ? AndroidUtilities.displaySize.x : -AndroidUtilities.displaySize.x).start();
      toPage.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
          // The incoming page starts off-screen but is made visible here. The header or detail
          // list is rebuilt as the page starts sliding in, not after it arrives.
          toPage.setVisibility(View.VISIBLE);
          if (currentPage == -1) { //头
            headerPage.refreshAdapter();
          } else if (currentPage == -2) { //明细
            detailPage.refreshAdapter();
          }
        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      }).setDuration(300).translationX(0).start();
    } else {
      // Non-animated path. initPages also uses it with the header as both the old and the new
      // page, so the header is hidden and then shown again.
      final BasePageView toPage = getPageByIndex(index);
      ActionBar bar = getMyActionBar();
      bar.setBackButtonImage(toPage.needBackButton() ? R.drawable.ic_arrow_back_white_24dp : 0);
      getPageByIndex(currentPage).setVisibility(View.GONE);
      if (toPage instanceof InputPage) {
        ((InputPage) toPage).setReturnPage(currentPage);
      }
      currentPage = index;

      onPageShown(currentPage);

      toPage.bindPage(pageSource, extras);
      toPage.setVisibility(View.VISIBLE);
      setActionBarTitle(bar, toPage.getHeaderName());
      saveItem.setVisibility(toPage.needNextButton() ? View.VISIBLE : View.GONE);
      moreItem.setVisibility(toPage.isLocked() ? View.VISIBLE : View.GONE);
      toPage.onShow();
      // The header and detail lists are rebuilt after binding, so the shown rows match the
      // helpers' current data.
      if (currentPage == -1) { //头
        headerPage.refreshAdapter();
      } else if (currentPage == -2) { //明细
        detailPage.refreshAdapter();
      }
    }
  }

  public void switchPageNoBundle(int index, boolean forward, PageSource pageSource, boolean direction) {
    switchPage(index, forward, pageSource, null, direction);
  }

  /**
   * Writes page state into the "step_by_step" preferences, not into outState. The bundle holds
   * currentViewNum, the current page's params and, when another page is showing, the header page's
   * params as well. The preferences are cleared first so keys from an earlier save do not remain;
   * any failure is logged and ignored.
   */
  public void saveState(Bundle outState) {
    try {
      Bundle bundle = new Bundle();
      bundle.putInt("currentViewNum", currentPage);
      BasePageView currentPage = getPageByIndex(this.currentPage);
      currentPage.saveStateParams(bundle);
      // The local variable shadows the field, so the field is read through this to test for the
      // header index.
      if (this.currentPage != -1) {
        getPageByIndex(-1).saveStateParams(bundle);
      }
      SharedPreferences preferences = getSharedPreferences("step_by_step", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.clear();
      saveBundleToPrefs(bundle, editor, null);
      editor.commit();
    } catch (Exception e) {
      FileLog.e("welritor", e);
    }
  }

  // Nested bundles are flattened; their entries are keyed as "<bundleKey>_|_<key>"
  private void saveBundleToPrefs(Bundle bundle, SharedPreferences.Editor editor, String prefix) {
    // Only String and Integer values and nested Bundles are written; values of any other type are
    // dropped. A nested bundle is prefixed with its own key only. For example, {"page": {"row":
    // {"x": "a"}}} stores "row_|_x", not "page_|_row_|_x", while a top-level {"currentViewNum":
    // -1} is stored as an int under "currentViewNum".
    for (String key : bundle.keySet()) {
      Object object = bundle.get(key);
      if (object instanceof String) {
        if (prefix != null) {
          editor.putString(prefix + "_|_" + key, (String) object);
        } else {
          editor.putString(key, (String) object);
        }
      } else if (object instanceof Integer) {
        if (prefix != null) {
          editor.putInt(prefix + "_|_" + key, (Integer) object);
        } else {
          editor.putInt(key, (Integer) object);
        }
      } else if (object instanceof Bundle) {
        saveBundleToPrefs((Bundle) object, editor, key);
      }
    }
  }

  /**
   * Called from the template request callback. The data set must be stored before the two init
   * steps read it.
   */
  protected void loadDataSet(RCPDataSet dataSet) {
    this.dataSet = dataSet;

    initHeaderAndCards();
    initActionMenu();
  }

  /**
   * Table 0 becomes the header, bound to row 0, and table 1, if present, becomes the detail list.
   * With a null or empty data set nothing is built and both helpers stay null, which every list
   * method checks for.
   */
  private void initHeaderAndCards() {
    if (dataSet != null && dataSet.DataTables.size() > 0) {
      RCPDataTable table = dataSet.getTable(0);
      // A header table with no rows is passed to BillEditHelper.formatTitleAddTable before row 0
      // is bound.
      if (table.RowsCount() <= 0) {
        BillEditHelper.formatTitleAddTable(table);
      }
      headerHelper = new CardInputPanel(this, cookieKey, quoteObserver);
      headerHelper.setName(table.TableName);
      headerHelper.setTitle("标题");
      headerHelper.setData(table, 0);
      headerHelper.buildItems();
      headerHelper.setRelationListener(new BillEditRelationOtherListener() {
        @Override
        public void onRelationOtherChanged(String action, String target, String value) {
          // "替换" targets a "<table>.<column>" of the detail table
          if (cardHelper != null && TextUtils.equals(action, "替换")) {
            // The target is split on dots and must give exactly two parts whose first part matches
            // the detail name under TextHelper.equalsIgnoreCase. For example, target "BODY.price"
            // with a detail list named "BODY" updates column "PRICE". Targets with no dot, with
            // two or more dots, or naming another table are ignored.
            String[] parts = target.split("\\.");
            if (parts.length == 2 && TextHelper.equalsIgnoreCase(cardHelper.getName(), parts[0])) {
              String columnName = parts[1].toUpperCase();
              cardHelper.updateCellValue(columnName, value);
            }
          }
        }
      });
      headerHelper.setBusyListener(new CardInputPanel.BusyListener() {
        @Override
        public void onBusyChanged(boolean isBusy) {
          // The busy flag is re-emitted on the Android main thread before the progress dialog or
          // the list is touched.
          RxObservable.just(isBusy)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean isBusy) {
                  if (isBusy) {
                    needHideProgress();
                    if (headerPage != null) {
                      headerPage.refreshAdapter();
                    }
                  } else {
                    needShowProgress("正在处理数据...");
                  }
                }
              });
        }
      });
      // A detail list is made only when there is a second table. Without one, cardHelper stays
      // null and the list shows header rows only.
      if (dataSet.DataTables.size() > 1) {
        cardHelper = new BillBodyDetailAdapter(this);
        cardHelper.setData(dataSet.getTable(1));
        cardHelper.setDataObserver(new CardEditGroupPreference.CardEditGroupDataObserver() {
          @Override
          public void onAmountDataChanged(List<SummaryColumn> list) {
          }

          @Override
          public void updateData() {
            // A change in detail data rebuilds the header page's list, which also holds the detail
            // rows.
            headerPage.refreshAdapter();
          }
        });
        cardHelper.setItemEditListener(new CardEditGroupPreference.CardContextItemEditListener() {
          @Override
          public void onAddContentItem(RCPDataTable table) {
          }

          @Override
          public void onUpdateContentItem(RCPDataTable table, int index) {
          }
        });
      }
      // Rebuilding positions here makes the new rows appear. headerPage must already exist, which
      // initPages ensures.
      headerPage.refreshAdapter();
    }
  }

  /**
   * A null protocol sends nothing. In the callback the progress dialog is hidden first, whatever
   * the result. A transport error shows its message; otherwise the result map is checked for an
   * "ERROR" key.
   */
  protected final void saveBill(AuthenticatedERPProtocol erpProtocol) {
    if (erpProtocol != null) {
      needShowProgress("正在保存...");
      ERPRequestSender.sendRequest(this, cookieKey, erpProtocol, new ERPDelegate<HashMap<String, String>>() {
        @Override
        public void run(HashMap<String, String> stringStringHashMap, Exception e) {
          needHideProgress();

          if (e == null) {
            handleSaveResult(stringStringHashMap);
          } else {
            ToastCell.show(BillEditActivity.this, e.getMessage());
          }
        }
      });
    }
  }

  /**
   * Opens the saved bill's detail screen and closes this editor. The subtitle depends on whether
   * billGuid was empty, and the template and bill keys come from the server's result map, not from
   * the fields.
   */
  protected void onSaveSuccess(HashMap<String, String> stringStringHashMap) {
    ToastCell.show(this, "保存成功");
    Bundle bundle = new Bundle();
    bundle.putString("TITLE", title);
    bundle.putString("SUBTITLE", isNewBill() ? "新增" : "修改");
    bundle.putString("BILLTEMPLATEGUID", stringStringHashMap.get("BILLTEMPLATEGUID"));
    bundle.putString("GUID", stringStringHashMap.get("GUID"));

    Intent intent = new Intent(this, BillFormDetailActivity.class);
    intent.putExtras(bundle);
    startActivity(intent);

    finish();
  }

  /**
   * Rebuilds every page from scratch. It clears the map and the container, adds the header and
   * detail pages first, then adds one input page per type, all hidden, and finally shows the
   * header.
   */
  protected final void initPages(int[] pageTypes) {
    int length;

    pages.clear();
    pageContainer.removeAllViews();
    this.headerPage = createHeaderPage();
    this.headerPage.setVisibility(View.GONE);
    pageContainer.addView(this.headerPage, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

    this.detailPage = createDetailPage();
    this.detailPage.setVisibility(View.GONE);
    pageContainer.addView(this.detailPage, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

    // A type listed twice replaces its earlier page in the map, so only one page per type is
    // added.
    for (int type : pageTypes) {
      pages.put(type, createPage(type));
    }
    length = pages == null ? 0 : pages.size();
    // SparseArray keeps its keys sorted, so pages are added in type order (100, 103, 104, 105),
    // and later views lie above earlier ones in the FrameLayout.
    for (int a = 0; a < length; a++) {
      BasePageView control = pages.valueAt(a);
      control.setVisibility(View.GONE);
      pageContainer.addView(control);
      // addView without params gives the child FrameLayout.LayoutParams, which the cast relies on;
      // they are then widened to fill the container.
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) control.getLayoutParams();
      layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
      layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
      layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
      control.setLayoutParams(layoutParams);
    }

    ActionBar bar = getMyActionBar();
    bar.setBackButtonImage(headerPage.needBackButton() ? R.drawable.ic_arrow_back_white_24dp : 0);
    bar.setTitle(headerPage.getHeaderName());
    // Set before switchPage, so the switch hides and re-shows the header instead of a stale page.
    currentPage = -1;
    switchPage(currentPage, false, null, null, false);
  }

  /**
   * Requests the edit data source. GUID is sent only for an existing bill, so an empty billGuid
   * asks for a new bill's data. An error is shown as a toast and leaves the pages without data.
   */
  protected void loadBillTemplate() {
    HashMap<String, Object> arg = new HashMap<>();
    arg.put("BILLTEMPLATEGUID", billTemplateGuid);
    if (billGuid != null && billGuid.length() > 0) {
      arg.put("GUID", billGuid);
    }
    AuthenticatedERPProtocol erpProtocol = AuthenticatedERPProtocol.create(cookieKey,
        "CloudBaseFacade",
        "GetBillFormEditDataSource",
        arg
    );

    ERPRequestSender.sendRequest(this, cookieKey, erpProtocol, new ERPDelegate<RCPDataSet>() {
      @Override
      public void run(RCPDataSet rcpDataSet, Exception e) {
        if (e == null) {
          loadDataSet(rcpDataSet);
        } else {
          ToastCell.show(BillEditActivity.this, e.getMessage());
        }
      }
    });
  }

  /**
   * Subclasses may override this to intercept ids; by default every id goes to the command queue.
   */
  protected void onMenuItemClick(int id) {
    runMenuAction(id);
  }

  @Override
  public void onPageEvent(int index, boolean forward, PageSource pageSource, Bundle extras, boolean direction) {
    switchPage(index, forward, pageSource, extras, direction);
  }

  @Override
  public void setValue(String message) {
    needShowProgress(message);
  }

  @Override
  public void clearValue() {
    needHideProgress();
  }

  /**
   * -1 and -2 are reserved for the header and detail pages. Any other index is looked up in pages
   * and gives null when no page has that type.
   */
  protected BasePageView getPageByIndex(int index) {
    return (index == -1) ? headerPage : ((index == -2) ? detailPage : pages.get(index));
  }

  protected HeaderPage createHeaderPage() {
    return new HeaderPage(this, this);
  }

  protected DetailPage createDetailPage() {
    return new DetailPage(this, this);
  }

  /**
   * Runs only once data has loaded. It registers two local commands, save (100) and exit (101),
   * with no right check and no confirmation. Their handler rebuilds the more menu when what is 0
   * or 1; when what is 0 it also shows the text in msg.obj if that text is not empty.
   */
  protected void initActionMenu() {
    if (dataSet != null) {
      BillConfig config = new BillConfig();
      config.billTemplateGuid = billTemplateGuid;
      actionMenu = new BillCommandManager(this, cookieKey, config);

      List<BillCommandManager.BillCommand> commandList = new ArrayList<>();
      commandList.add(new BillCommandManager.BillCommand(100, "保存", "保存").setCheckRight(false).setCommandName("保存()").setConfirm(false));
      commandList.add(new BillCommandManager.BillCommand(101, "退出", "不保存,关闭").setCheckRight(false).setCommandName("退出()").setConfirm(false));
      actionMenu.setCommands(commandList, new Handler() {
        @Override
        public void handleMessage(Message msg) {
          String message;
          switch (msg.what) {
            case 0:
              message = msg.obj == null ? null : msg.obj.toString();
              if (!TextUtils.isEmpty(message)) {
                ToastCell.show(BillEditActivity.this, message);
              }
              updateMenuItems();
              break;
            case 1:
              updateMenuItems();
              break;
          }
        }
      });
    }
  }

  /**
   * Saves only when hasChanges passes. BILLSTATE is 0 for a new bill and 1 for an existing one. A
   * ParseException while collecting data shows an error dialog and stops before any request is
   * sent.
   */
  protected void submitBill() {
    if (hasChanges()) {
      HashMap<String, Object> arg = new HashMap<>();
      arg.put("BILLSTATE", isNewBill() ? 0 : 1);
      arg.put("BILLTEMPLATEGUID", billTemplateGuid);
      try {
        arg.put("BILLSOURCE", collectBillData());
      } catch (ParseException e) {
        MessageDialogs.showErrorDialog(BillEditActivity.this, "数据类型异常", e.getMessage());
        return;
      }
      AuthenticatedERPProtocol erpProtocol = AuthenticatedERPProtocol.create(cookieKey,
          "CloudBaseFacade",
          "BillFormEditSave",
          arg
      );

      saveBill(erpProtocol);
    }
  }

  /**
   * A null or empty billGuid means the bill has not been saved yet.
   */
  protected boolean isNewBill() {
    return TextUtils.isEmpty(billGuid);
  }

  /**
   * Any "ERROR" key counts as a failure, even with a null value, which string concatenation in
   * showSaveFailed turns into the text "null".
   */
  private void handleSaveResult(HashMap<String, String> result) {
    if (result.containsKey("ERROR")) {
      String error = result.get("ERROR");
      showSaveFailed(error);
    } else {
      onSaveSuccess(result);
    }
  }

  protected void showSaveFailed(String error) {
    ToastCell.show(this, "保存失败，请重试！" + error);
  }

  /**
   * Lists the header panel's rows followed by the detail list's rows in one RecyclerView. refresh
   * must run after the helpers change, so positions and count match.
   */
  class BillAdapter extends RecyclerView.Adapter {
    private int itemCount;

    BillAdapter() {
    }

    /**
     * Positions are handed on as a running count: each helper takes the count so far and returns
     * the new end. If the header panel returns 6 and the detail list, starting from 6, returns 9,
     * getItemCount is 9.
     */
    public void refresh() {
      itemCount = 0;
      if (headerHelper != null) {
        itemCount = headerHelper.assignPositions(itemCount);
      }
      if (cardHelper != null) {
        itemCount = cardHelper.assignPositions(itemCount);
      }
      notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
      return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
      int viewType;

      // A helper answers -1 for a position it does not claim. The header is asked first, then the
      // detail list, and 0 is returned when neither claims the position.
      if (headerHelper != null) {
        viewType = headerHelper.getItemViewType(position);
        if (viewType != -1) {
          return viewType;
        }
      }

      if (cardHelper != null) {
        viewType = cardHelper.getItemViewType(position);
        if (viewType != -1) {
          return viewType;
        }
      }

      return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
      // Both helpers are given every position along with the same click routing.
      if (headerHelper != null) {
        headerHelper.onBindViewHolder(holder, i, new PageAdapter.PageClickListener() {
          @Override
          public void onPageClick(PageSource pageSource) {
            handlePageAction(pageSource);
          }
        });
      }

      if (cardHelper != null) {
        cardHelper.onBindViewHolder(holder, i, new BillBodyDetailAdapter.BodyItemListener() {
          @Override
          public void onItemAction() {
            // Add-row action: a row-less copy of the detail table is prepared and opened as new
            // row 0, then the detail page slides in. The editor is built before the switch because
            // the detail list is refreshed as the page starts to show.
            RCPDataTable table = cardHelper.getDataTable().cloneNoRow();
            BillEditHelper.formatTitleAddTable(table);
            showDetailEditor(table, 0, true);
            switchPageNoBundle(-2, true, null, false);
          }

          @Override
          public void onPageClick(PageSource pageSource) {
            handlePageAction(pageSource);
          }
        });
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
      CellViewHolder cellViewHolder = null;
      // View types share numbers with page and template types, and several types share one cell
      // class, such as 104, 105 and 108 for TextValueCell. Type 107 is a 16 dp spacer with no
      // white background.
      switch (type) {
        case 103:
        case 100: {
          TextDetailCell view = new TextDetailCell(viewGroup.getContext());
          view.setBackgroundColor(Color.WHITE);
          view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));
          cellViewHolder = new CellViewHolder(view);
        }
        break;
        case 102: {
          TextCheckCell view = new TextCheckCell(viewGroup.getContext());
          view.setBackgroundColor(Color.WHITE);
          view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));
          cellViewHolder = new CellViewHolder(view);
        }
        break;
        case 101: {
          HeaderCell view = new HeaderCell(viewGroup.getContext());
          view.setBackgroundColor(Color.WHITE);
          view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));
          cellViewHolder = new CellViewHolder(view);
        }
        break;
        case 107: {
          EmptyCell cell = new EmptyCell(viewGroup.getContext());
          cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));
          cell.setHeight(AndroidUtilities.dp(16));
          cellViewHolder = new CellViewHolder(cell);
        }
        break;
        case 104:
        case 105:
        case 108: {
          TextValueCell view = new TextValueCell(viewGroup.getContext());
          view.setBackgroundColor(Color.WHITE);
          view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));
          cellViewHolder = new CellViewHolder(view);
        }
        break;
        case 111: {
          TextSettingsCell view = new TextSettingsCell(viewGroup.getContext());
          view.setBackgroundColor(Color.WHITE);
          view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));
          cellViewHolder = new CellViewHolder(view);
        }
        break;
        case 112:
        case 113: {
          BillBodyDetailCell view = new BillBodyDetailCell(viewGroup.getContext());
          view.setBackgroundColor(Color.WHITE);
          view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));
          cellViewHolder = new CellViewHolder(view);
        }
        break;

      }
      return cellViewHolder;
    }
  }

  static class CellViewHolder extends RecyclerView.ViewHolder {

    public CellViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Page at index -1, showing the main form list. It reports itself locked, which shows the more
   * menu, and needs no next button, so the check item is hidden while it is shown.
   */
  class HeaderPage extends BasePageView {
    private RecyclerView recyclerView;
    private BillAdapter adapter;

    public HeaderPage(Context context, PageDelegate delegate) {
      super(context, delegate);
      setBackgroundColor(0xfff0f0f0);
      setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));

      recyclerView = new RecyclerView(context);
      recyclerView.setLayoutManager(new LinearLayoutManager(context));
      addView(recyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
      adapter = new BillAdapter();
      recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindPage(PageSource pageSource, Bundle bundle) {
      // The page source, when given, restores its params from the bundle passed with the switch,
      // which may be null.
      super.bindPage(pageSource, bundle);
      if (pageSource != null) {
        pageSource.restoreParams(bundle);
      }
    }

    @Override
    public boolean isLocked() {
      return true;
    }

    @Override
    public String getHeaderName() {
      return title;
    }

    @Override
    public boolean needBackButton() {
      return true;
    }

    @Override
    public boolean needNextButton() {
      return false;
    }

    @Override
    public void onShow() {
    }

    public void refreshAdapter() {
      adapter.refresh();
    }
  }

  /**
   * Page at index -2, editing one detail row through detailHelper. It reports canSlide false, so
   * the activity's back handling passes back presses to this page instead of asking to close.
   */
  class DetailPage extends BasePageView {
    private RecyclerView recyclerView;
    private DetailAdapter adapter;

    public DetailPage(Context context, PageDelegate delegate) {
      super(context, delegate);
      setBackgroundColor(0xfff0f0f0);
      setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));

      recyclerView = new RecyclerView(context);
      recyclerView.setLayoutManager(new LinearLayoutManager(context));
      addView(recyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
      adapter = new DetailAdapter();
      recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindPage(PageSource pageSource, Bundle bundle) {
      super.bindPage(pageSource, bundle);
      if (pageSource != null) {
        pageSource.restoreParams(bundle);
      }
    }

    @Override
    public boolean canSlide() {
      return false;
    }

    @Override
    public boolean isLocked() {
      return false;
    }

    @Override
    public String getHeaderName() {
      return title;
    }

    @Override
    public boolean needBackButton() {
      return true;
    }

    @Override
    public boolean needNextButton() {
      return true;
    }

    @Override
    public void onBackPressed() {
      // Returns to the header, sliding in from the left, without saving the row.
      onPageEvent(-1, true, null, null, true);
    }

    @Override
    public void onNextPressed() {
      // Stays on this page when required fields fail. Otherwise the values are written into the
      // edited row of the detail list and the header page is shown again.
      if (detailHelper.validateRequired()) {
        HashMap<String, String> row = detailHelper.collectItemValues();
        cardHelper.saveRow(detailHelper.getEditRowIndex(), row);
        onPageEvent(-1, true, null, null, true);
      }
    }

    @Override
    public void onShow() {
      // Each time the page is shown, its list scrolls back to the top.
      recyclerView.smoothScrollToPosition(0);
    }

    public void refreshAdapter() {
      adapter.refresh();
    }
  }

  /**
   * Reuses BillAdapter's cell creation but lists only the rows of the current detail editor.
   */
  class DetailAdapter extends BillAdapter {
    private int rowCount;

    @Override
    public void refresh() {
      rowCount = 0;
      if (detailHelper != null) {
        rowCount = detailHelper.assignPositions(rowCount);
      }
      notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
      return rowCount;
    }

    @Override
    public int getItemViewType(int i) {
      int viewType;
      if (detailHelper != null) {
        viewType = detailHelper.getItemViewType(i);
        if (viewType != -1) {
          return viewType;
        }
      }
      return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
      if (detailHelper != null) {
        detailHelper.onBindViewHolder(viewHolder, i, new PageAdapter.PageClickListener() {
          @Override
          public void onPageClick(PageSource pageSource) {
            handlePageAction(pageSource);
          }
        });
      }
    }
  }

  /**
   * Queues the command. The handler gets a kind in what, the command id in arg1 and a result code
   * in arg2. When what is 1 and the result is 0, the command runs by name: save asks for
   * confirmation and then calls submitBill, exit acts like back. A nonzero result, or a what of 0,
   * shows any message text.
   */
  private void runMenuAction(int id) {
    if (actionMenu != null) {
      actionMenu.enqueue(id, new Handler() {
        @Override
        public void handleMessage(Message msg) {
          String message;
          int what = msg.what;
          int commandId = msg.arg1;
          int resultCode = msg.arg2;
          message = msg.obj == null ? "" : msg.obj.toString();
          BillCommandManager.BillCommand command = actionMenu.findCommand(commandId);
          switch (what) {
            case 1:
              if (resultCode == 0) {
                String commandName = command.commandName;
                if (TextUtils.equals("保存()", commandName)) {
                  new AlertDialog.Builder(BillEditActivity.this)
                      .setTitle(title)
                      .setMessage("是否确定保存当前内容？")
                      .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          submitBill();
                        }
                      }).setNegativeButton("取消", null).create().show();
                } else if (TextUtils.equals("退出()", commandName)) {
                  onBackPressed();
                }
              } else if (!TextUtils.isEmpty(message)) {
                ToastCell.show(BillEditActivity.this, message);
              }

              break;
            case 0:
              if (!TextUtils.isEmpty(message)) {
                ToastCell.show(BillEditActivity.this, message);
              }

              break;
          }
        }
      });
    }
  }

  /**
   * Closes the submenu and re-adds every command in the map, so the menu mirrors the manager's
   * current list.
   */
  private void updateMenuItems() {
    moreItem.closeSubMenu();
    if (actionMenu != null) {
      SparseArray<BillCommandManager.BillCommand> commandMap = actionMenu.getCommandMap();
      int commandCount = commandMap.size();
      for (int i = 0; i < commandCount; i++) {
        BillCommandManager.BillCommand command = commandMap.valueAt(i);
        command.addToMenu(moreItem);
      }
    }
  }

  /**
   * Hook for subclasses. It is called with the new index after currentPage changes and before the
   * page is bound.
   */
  protected void onPageShown(int currentPage) {
  }

  /**
   * Type 102 confirms a checkbox in place. Type 113 opens the detail editor on an existing row
   * whose index the template holds. Any other type opens the input page of that type, and types
   * with no page are ignored.
   */
  private void handlePageAction(PageSource pageSource) {
    if (pageSource.getType() == 102) {
      if (pageSource instanceof CheckBoxTemplate) {
        CheckBoxTemplate template = (CheckBoxTemplate) pageSource;
        template.onConfirmPressed();
      }
    } else if (pageSource.getType() == 113) {
      if (pageSource instanceof IntegerTemplate) {
        IntegerTemplate template = (IntegerTemplate) pageSource;
        showDetailEditor(cardHelper.getDataTable(), template.getIntValue(), false);
        switchPageNoBundle(-2, true, null, false);
      }
    } else {
      int pageType = pageSource.getType();
      if (pages.indexOfKey(pageType) >= 0) {
        switchPage(pageType, true, pageSource, null, false);
      }
    }
  }

  /**
   * Replaces any previous detail editor with a new one for the given table and row. Its busy
   * listener works like the header's but refreshes the detail page.
   */
  private void showDetailEditor(RCPDataTable table, int rowIndex, boolean isNew) {
    detailHelper = new CardInputController(this, cookieKey, quoteObserver);
    detailHelper.setName(table.TableName);
    detailHelper.setTitle(isNew ? "新增明细" : "修改明细");
    detailHelper.setData(table, rowIndex, isNew);
    detailHelper.buildItems();//设置之后调用

    detailHelper.setBusyListener(new CardInputPanel.BusyListener() {
      @Override
      public void onBusyChanged(boolean isBusy) {
        RxObservable.just(isBusy)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Boolean>() {
              @Override
              public void call(Boolean isBusy) {
                if (isBusy) {
                  needHideProgress();
                  if (detailPage != null) {
                    detailPage.refreshAdapter();
                  }
                } else {
                  needShowProgress("正在处理数据...");
                }
              }
            });
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // SOFT_INPUT_ADJUST_NOTHING keeps the keyboard from resizing or panning the window, and is set
    // before super.onCreate.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    super.onCreate(savedInstanceState);
    readIntentExtras();

    ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);

    ActionBar bar = new ActionBar(this);
    container.addView(bar);

    pageContainer = new FrameLayout(this);
    container.addView(pageContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    // The layout is an action bar above the page container, which fills the remaining space.
    setContentView(container, bar);

    bar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
      @Override
      public void onItemClick(int id) {
        if (id == -1) {
          onBackPressed();
        } else {
          onMenuItemClick(id);
        }
      }
    });
    setActionBarTitle(bar, getString(R.string.app_name));

    actionBarMenu = bar.createMenu();
    // Item 0 is the save check and item 1 is the more menu; switchPage shows or hides each one per
    // page.
    saveItem = actionBarMenu.addItem(0, R.drawable.ic_check_white_24dp);
    moreItem = actionBarMenu.addItem(1, R.drawable.ic_more_vert_white_24dp);

    // This listener is installed after the menu items exist. Id 0 runs the current page's next
    // action, so on the detail page it saves the edited row.
    bar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
      @Override
      public void onItemClick(int id) {
        if (id == -1) {
          onBackPressed();
        } else if (id == 0) {
          getPageByIndex(currentPage).onNextPressed();
        } else {
          onMenuItemClick(id);
        }
      }
    });

    // Pages must exist before the request, because loadDataSet refreshes headerPage.
    initPages(pageTypes);
    loadBillTemplate();
  }

  @Override
  public void onDestroy() {
    // Pending commands are cancelled before the activity and its pages are torn down.
    if (actionMenu != null) {
      actionMenu.cancelAll();
    }
    super.onDestroy();

    if (headerPage != null) {
      headerPage.onDestroyActivity();
    }

    if (detailPage != null) {
      detailPage.onDestroyActivity();
    }

    int count = pages.size();
    for (int i = 0; i < count; i++) {
      BasePageView pageView = pages.valueAt(i);
      if (pageView != null) {
        pageView.onDestroyActivity();
      }
    }
    ConnectManager.getInstance().destroyInitiator(BillEditActivity.class);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Page state goes to preferences through saveState; outState itself gets nothing extra.
    super.onSaveInstanceState(outState);
    saveState(outState);
  }

  /**
   * On the header, back asks before closing. On a page that can slide, every input page is
   * destroyed and the close is confirmed as well. Otherwise the page handles back itself, as the
   * detail page does by returning to the header.
   */
  @Override
  public void onBackPressed() {
    boolean needConfirm;
    if (currentPage == -1) {
      needConfirm = true;
    } else if (getPageByIndex(currentPage).canSlide()) {
      int count = pages.size();
      for (int i = 0; i < count; i++) {
        pages.valueAt(i).onDestroyActivity();
      }
      needConfirm = true;
    } else {
      getPageByIndex(currentPage).onBackPressed();
      needConfirm = false;
    }

    if (needConfirm) {
      confirmClose();
    }
  }

  /**
   * The positive button finishes the activity without saving; the negative one only dismisses the
   * dialog.
   */
  public void confirmClose() {
    new AlertDialog.Builder(this)
        .setMessage("是否确定关闭,已经修改的数据不会被保存.")
        .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
          }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    }).create().show();
  }

  /**
   * False when the header's required fields fail. Otherwise the result is the detail list's
   * canSelect answer, or the header check alone when there is no detail list. With neither helper
   * present the result is false.
   */
  public boolean hasChanges() {
    boolean result = false;

    if (headerHelper != null) {
      result = headerHelper.validateRequired();
      if (!result) {
        return result;
      }
    }

    if (cardHelper != null) {
      result = cardHelper.canSelect();
    }

    return result;
  }

  /**
   * Tables are added in load order, header then detail, matching tables 0 and 1 of the fetched
   * data set. A ParseException from writeBackRow propagates to submitBill, which shows it in a
   * dialog.
   */
  public RCPDataSet collectBillData() throws ParseException {
    RCPDataSet result = new RCPDataSet();

    if (headerHelper != null) {
      result.DataTables.add(headerHelper.writeBackRow());
    }

    if (cardHelper != null) {
      result.DataTables.add(cardHelper.removeDeletedRows());
    }

    return result;
  }
}
