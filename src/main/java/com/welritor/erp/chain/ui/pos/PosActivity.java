/*
 * An Android point-of-sale screen that shows the current customer, the sales employee, a sectioned
 * cart list and the cart total, and hands all cart state and business steps to a
 * PosContract.PosPresenter built in onCreate. The presenter reports back through the PosView
 * methods, which toggle progress messages, show error dialogs and fill the cells. It also sends
 * Observables of Bundles that the activity subscribes to and turns into startActivityForResult
 * calls with request codes 0 to 4. Every result returns through onActivityResult to the presenter,
 * and a CART_CHANGED notification prompts it to reload through presenter.onResume. Because nearly
 * every handler dereferences the presenter, none of them may run before onCreate assigns it.
 */
package com.welritor.erp.chain.ui.pos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.network.request.RObject;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.db.entity.CustomerShopRecordEntity;
import com.welritor.erp.chain.db.entity.PosCartGoodsEntity;
import com.welritor.erp.chain.model.MenuEntity;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.cells.EmptyCell;
import com.welritor.erp.chain.ui.member.CustomerVIPInfoActivity;
import com.welritor.erp.chain.ui.pos.cells.POSCartGoodsCell;
import com.welritor.erp.chain.ui.pos.cells.POSDividerCell;
import com.welritor.erp.chain.ui.pos.cells.PosSectionCell;
import com.welritor.erp.chain.ui.pos.cells.ShopAmountCell;
import com.welritor.erp.chain.ui.pos.cells.ShopCustomerCell;
import com.welritor.erp.chain.ui.pos.cells.ShopEmployeeCell;
import com.welritor.erp.chain.ui.pos.components.POSAttachAlert;
import com.welritor.erp.chain.ui.pos.drugcombin.SearchDiseaseActivity;
import com.welritor.erp.chain.ui.pos.relatedsales.PosRelatedSalesFragment;
import com.welritor.erp.chain.ui.pos.sellpackages.PosSellPackagesDataSelectActivity;
import com.welritor.erp.extend.utils.PowerManagerHandler;
import com.welritor.erp.library.bluetooth.ui.ScannerActivity;
import com.welritor.erp.library.auth.LoginCallbacks;
import com.welritor.erp.library.config.ThemeColors;
import com.welritor.erp.library.ui.cells.BadgeHeaderCell;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.extend.pos.obmpos.OBMPos;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Subclass of ScannerActivity, whose onScanData2 hook receives scanned codes. Implements PosView,
 * so the presenter can drive the widgets below, and acts as a NotificationCenter delegate for
 * cart-change notifications.
 */
public class PosActivity extends ScannerActivity implements NotificationCenter.NotificationCenterDelegate, PosContract.PosView {

    /**
     * Paired calls: closeLock(this) in onResume and openLock() in onPause, so each foreground
     * period is bracketed by one call of each.
     */
    private PowerManagerHandler powerManager = new PowerManagerHandler();

    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Filled once, lazily, by showPosMenu from PosMenuConfig.buildMenuItems. The same list is then
     * reused every time the menu opens, for the life of the activity.
     */
    private final List<MenuEntity> menuItems = new ArrayList<>();

    private ShopCustomerCell customerCell;
    private ShopEmployeeCell employeeCell;

    private BadgeHeaderCell cartHeader;
    private RecyclerView cartList;

    /**
     * Holds no data of its own. Row count, row types and row contents all come from the presenter
     * on each call.
     */
    private CartAdapter cartAdapter;
    /**
     * Shown only while the cart list can still scroll further down. See updateScrollTip.
     */
    private TextView tipView;
    private LinearLayout bottomBar;
    private ShopAmountCell amountCell;

    private FloatingActionButton menuButton;

    /**
     * Assigned in onCreate before any click listener is wired. onScanData2 is the only method that
     * checks it for null.
     */
    private PosContract.PosPresenter presenter;
    /**
     * Read from the launching intent's "extra_billtemplateguid" extra and passed to the presenter
     * constructor. It is null when the extra is absent.
     */
    private String billTemplateGuid;

    /**
     * Bare holder. bindCellHolder casts itemView to the concrete cell class that createCellHolder
     * built for the row's view type.
     */
    private static class CellViewHolder extends RecyclerView.ViewHolder {

        public CellViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * When presenter.isEmpty() is false, this hands off to changeCustomer. Otherwise it warns
     * about a pending order or a non-empty cart, because cart prices stay as they were under the
     * new member. With neither present, it opens the VIP search directly.
     */
    private void changeMemberCard() {
        if (!presenter.isEmpty()) {
            changeCustomer();
        } else {
            // A pending order always forces the warning. Otherwise hasCartItems decides, and it
            // counts adapter rows, which include section title and footer rows as well as goods.
            boolean needClear = presenter.hasPendingOrder() ? true : hasCartItems();
            if (needClear) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle("更换会员卡")
                        .setMessage("注意:购物车内如果有商品,商品的价格会保持不变,不会根据新会员改变.\n可以在更换会员后,删除商品重新添加.")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The VIP search uses request code 0, so its result reaches the
                                // presenter through onActivityResult.
                                openCustomerSearch();
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            } else {
                openCustomerSearch();
            }
        }
    }

    /**
     * Refused with a toast when presenter.isEmpty() is false. Otherwise it sends the data-select
     * screen a title, handler name, query type, input text and empty-result text as string extras.
     */
    private void selectEmployee() {
        if (!presenter.isEmpty()) {
            MessageDialogs.showShortToast(this, "请先输入购物客户代号");
            return;
        }
        Bundle bundleBF = new Bundle();
        bundleBF.putString("dataselect_name", "营业员选择");
        bundleBF.putString("dataselect_handlername", "CloudPosFacade");
        bundleBF.putString("dataselect_querytype", "PosDataSelectForEmployee");
        bundleBF.putString("dataselect_inputinfo", "");
        bundleBF.putString("dataselect_empty_text", "无该检索条件的营业员信息");

        // Request code 1 identifies the employee choice when presenter.onActivityResult receives
        // the result.
        startDataSelect(1, bundleBF);
    }

    private void openCustomerSearch() {
        // Shares request code 0 with PosNavigator.startCustomerInput, so both results arrive at
        // the presenter under the same code.
        PosNavigator.startVipSearch(this, 0);
    }

    /**
     * First lets presenter.canNavigate try to act. Only when it returns false does it warn that
     * the unsubmitted cart will be cleared, and on confirm it opens customer input with request
     * code 0.
     */
    private void changeCustomer() {
        if (!presenter.canNavigate(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("更换客户")
                    .setMessage("注意:购物车内商品未提交订单,会被清空,如果需要保存,可以点击提交订单按钮保存")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PosNavigator.startCustomerInput(PosActivity.this, 0);
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Returns true when presenter.isOnline() is false, so exitPos finishes at once. Otherwise it
     * shows a dialog and returns false, and the dialog's exit button finishes the activity itself,
     * so finish() is never called twice from one exit attempt.
     */
    private boolean confirmExit() {
        boolean hasItems = presenter.isOnline();
        if (hasItems) {
            new AlertDialog.Builder(this)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setMessage("购物车内有商品未提交，是否退出?")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // presenter.onRefresh runs before finish(), while the activity and
                            // presenter are still alive.
                            presenter.onRefresh();
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .create()
                    .show();
        }
        return !hasItems;
    }

    /**
     * Called by showHint when a submit reports no message, so a fresh sequence number is fetched
     * for the next customer.
     */
    private void refreshOrderNo() {
        requestOrderNo();
    }

    /**
     * canScrollVertically(1) is true while content remains below the visible area. This runs on
     * every scroll and after each full refresh in finishView, so the tip follows the list length.
     */
    private void updateScrollTip() {
        boolean needShow = cartList.canScrollVertically(1);
        // Needed because onCreate attaches the scroll listener to cartList before it looks up
        // tipView.
        if (tipView != null) {
            tipView.setText("<<向上滑动查看购物车内更多商品>>");
            tipView.setVisibility(needShow ? View.VISIBLE : View.GONE);
        }
    }

    private void startDataSelect(int requstCode, Bundle bundle) {
        Intent intent = new Intent(this, PosDataSelectActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, requstCode);
    }

    /**
     * Request code 2, reached from the bindSearch subscription.
     */
    private void startMaterielSelect(Bundle bundle) {
        Intent intent = new Intent(this, PosMaterielDataSelectActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2);
    }

    /**
     * onSelected toasts any non-empty message. onBundle accepts only a bundle holding an "HH" key
     * and passes that string to presenter.getCaption, the same entry used for scans, returning
     * true. Any other bundle gets an error toast and false.
     */
    private void setupRelatedSales(PosRelatedSalesFragment fragment) {
        fragment.setCallback(new PosRelatedSalesFragment.Callback() {
            @Override
            public void onSelected(String message) {
                if (!TextUtils.isEmpty(message)) {
                    MessageDialogs.showShortToast(PosActivity.this, message);
                }
            }

            @Override
            public boolean onBundle(Bundle extras) {
                boolean result = false;
                if (extras != null && extras.size() > 0 && extras.containsKey("HH")) {
                    String caption = extras.getString("HH");
                    presenter.getCaption(caption);
                    result = true;
                } else {
                    MessageDialogs.showShortToast(PosActivity.this, "选择的商品信息异常,无法选择");
                }
                return result;
            }
        });
    }

    /**
     * Maps PosMenuConfig menu ids to actions. For example, id 3 calls handlePayment, the same
     * action as tapping the amount cell, and id 0 goes through the submit-before-switch check. Ids
     * with no branch do nothing.
     */
    private void handleMenuAction(int id) {
        if (id == 4) {
            ActivityNavigator.openMaterielQueryDesktop(this);
        } else if (id == -1) {
            startSystemScanner();
        } else if (id == 2) {
            // Despite its name, connectBluetooth asks to void the current order and calls
            // presenter.onPause on confirm.
            connectBluetooth();
        } else if (id == 3) {
            handlePayment();
        } else if (id == 5) {
            startActivity(new Intent(this, PosSettingActivity.class));
        } else if (id == 0) {
            trySwitchCustomer();
        } else if (id == -1) {
            presenter.getDisplayText(null);
        } else if (id == 1) {
            startActivity(new Intent(this, PosPrintOrderListActivity.class));
        }
    }

    /**
     * Request code 3, reached from the bindData subscription.
     */
    private void startSellPackageSelect(Bundle bundle) {
        Intent intent = new Intent(this, PosSellPackagesDataSelectActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 3);
    }

    /**
     * The progress indicator is always hidden in the callback, whatever the outcome. Only a result
     * with no exception and a non-empty string goes on to the presenter, so a failure shows
     * nothing beyond the hidden progress.
     */
    private void requestOrderNo() {
        needShowProgress("正在生成购物序号...");
        CustomQueueNoCreator.createQueueNo(PosActivity.this, new LoginCallbacks.ResultCallback<String>() {
            @Override
            public void onResult(RObject<String> result) {
                PosActivity.this.needHideProgress();
                if (result.exception == null && !TextUtils.isEmpty(result.result)) {
                    Intent intent = CustomerVIPInfoActivity.createIntent(result.result);
                    // createIntent may yield null for the returned string, and in that case the
                    // presenter is not called.
                    if (intent != null) {
                        presenter.onNewIntent(intent);
                    }
                }
            }
        });
    }

    /**
     * Menu id 0. When the cart has unsubmitted goods, confirmSubmitBeforeSwitch shows its own
     * dialog and returns false, and that dialog opens the records itself if the user chooses to
     * switch without submitting.
     */
    private void trySwitchCustomer() {
        if (confirmSubmitBeforeSwitch()) {
            showCustomerRecords();
        }
    }

    /**
     * Uses the platform fragment manager, unlike the related-sales fragment, which uses the
     * support manager. On selection it dismisses itself and passes only the record's customer code
     * to the presenter.
     */
    private void showCustomerRecords() {
        //显示历史客户选择切换界面
        final CustomerShopRecordFragment fragment = new CustomerShopRecordFragment();
        fragment.setRecordListener(new CustomerShopRecordFragment.OnRecordSelectedListener() {
            @Override
            public void onRecordSelected(CustomerShopRecordEntity record) {
                fragment.dismiss();
                presenter.selectCustomer(record.getCustomerCode());
            }
        });
        fragment.show(getFragmentManager(), "customerShopRecord");
    }

    /**
     * The title embeds presenter.getSubtitle(). A subtitle of "A01" gives the title "当前操作人员:A01".
     */
    private void showPosMenu() {
        if (menuItems.size() <= 0) {
            menuItems.addAll(PosMenuConfig.buildMenuItems());
        }
        String subtitle = presenter.getSubtitle();
        String titleText = String.format("当前操作人员:%s", subtitle);
        POSAttachAlert posAttachAlert = new POSAttachAlert(this, titleText, menuItems, new POSAttachAlert.Delegate() {
            @Override
            public void onMoreSelected(MenuEntity menuEntity) {
                int id = menuEntity.id;
                // Id 8 is filtered out here before handleMenuAction runs, so choosing that item
                // only closes nothing further.
                if (id == 8) {
                    return;
                }
                PosActivity.this.handleMenuAction(id);
            }
        });
        posAttachAlert.hideRightButton();
        showDialog(posAttachAlert);
    }

    /**
     * The boolean from openSubmitPreview does not change anything here.
     */
    private void handlePayment() {
        if (!presenter.openSubmitPreview(this)) {

        }
    }

    /**
     * Returns true only when presenter.isOnline() is false, letting the caller open customer
     * input. Otherwise it returns false and leaves the next step to the dialog: submit calls
     * submitOrder, "不提交" opens customer input itself, and cancel does nothing. The caller
     * therefore never opens input twice.
     */
    private boolean confirmSubmitBeforeAdd() {
        boolean canAdd = true;

        if (presenter.isOnline()) {
            canAdd = false;

            new AlertDialog.Builder(this)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setMessage("购物车内有尚未提交的商品，是否提交订单？")
                    .setPositiveButton("提交订单", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            submitOrder();
                        }
                    })
                    .setNeutralButton("不提交", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            PosNavigator.startCustomerInput(PosActivity.this, 0);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .create()
                    .show();
        }

        return canAdd;
    }

    /**
     * Same pattern as confirmSubmitBeforeAdd, except that the neutral button opens the
     * customer-record picker instead of customer input.
     */
    private boolean confirmSubmitBeforeSwitch() {
        boolean canSwitch = true;

        if (presenter.isOnline()) {
            canSwitch = false;

            new AlertDialog.Builder(this)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setMessage("购物车内有尚未提交的商品，是否在切换接待客户前提交订单?")
                    .setPositiveButton("提交订单", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            submitOrder();
                        }
                    })
                    .setNeutralButton("切换,不提交", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            showCustomerRecords();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .create()
                    .show();
        }

        return canSwitch;
    }

    /**
     * Shared exit path for the back key, the exit view and the error dialogs' exit buttons, so
     * each of them gets the unsubmitted-cart confirmation.
     */
    private void exitPos() {
        if (confirmExit()) {
            finish();
        }
    }

    @Override
    public void showCartCount(int count) {
        // Also called with 0 from onCreate, before the presenter has reported any count.
        cartHeader.setHeader("购物车商品列表", count, false);
    }

    @Override
    public void showTitle(CharSequence title) {
        // The presenter's text is placed as the value beside the cart-total label.
        amountCell.setTextAndValue("购物车合计", title);
    }

    @Override
    protected void onScanData2(final String data) {
        // Scans are dropped before onCreate has built the presenter, and also while
        // presenter.isEmpty() is false.
        if (presenter != null && presenter.isEmpty()) {
            presenter.getCaption(data);
        }
    }

    @Override
    public void showDetail(String name, String title) {
        // name only decides between the placeholder and title. For example, an empty name shows
        // "请选择..." even when title has text.
        employeeCell.setTextAndValue("营业员", TextUtils.isEmpty(name) ? "请选择..." : title);
    }

    @Override
    public void bindData(Observable<Bundle> source) {
        // Each emitted Bundle opens the sell-package picker with request code 3. The main-thread
        // hop is needed because the presenter may emit from another thread.
        source.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bundle>() {
            @Override
            public void call(Bundle bundle) {
                startSellPackageSelect(bundle);
            }
        });
    }

    @Override
    public void showLoading(boolean call) {
        // Like setMenuEnabled, setListVisible, setButtonEnabled and setSelected, true shows the
        // shared progress indicator with this method's own message and false hides it.
        if (call) {
            needShowProgress("正在同步默认营业员信息...");
        } else {
            needHideProgress();
        }
    }

    @Override
    public void showMessage(String error) {
        // Cart-sync failure dialog. "重试" calls presenter.reset, and "退出" goes through exitPos,
        // which may still ask about unsubmitted goods.
        new AlertDialog.Builder(this).setTitle("同步ERP中的购物车数据发生异常")
                .setMessage(error)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        presenter.reset();
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitPos();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void showCustomerVIP(String name, String mobile) {
        customerCell.setCustomerVIP(name, mobile);
    }

    @Override
    public void bindSearch(Observable<Bundle> source) {
        // Each emitted Bundle opens the material picker with request code 2.
        source.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bundle>() {
            @Override
            public void call(Bundle bundle) {
                startMaterielSelect(bundle);
            }
        });
    }

    @Override
    public void setMenuEnabled(boolean show) {
        if (show) {
            needShowProgress("正在同步客户服务端订单数据...");
        } else {
            needHideProgress();
        }
    }

    @Override
    public void showToast(String message) {
        // Shows a modal member-sync error dialog, not a toast. Retry calls presenter.refresh, and
        // "关闭POS" goes through exitPos.
        new AlertDialog.Builder(this).setTitle("同步会员信息发生异常").setMessage("原因:" + message)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        presenter.refresh();
                    }
                })
                .setNegativeButton("关闭POS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitPos();
                    }
                }).create().show();
    }

    @Override
    public void bindRefresh(Observable<Bundle> source) {
        // The related-sales fragment is made non-cancelable, so it closes only through its own
        // controls. Its choice returns through the callback set in setupRelatedSales.
        source.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bundle>() {
            @Override
            public void call(Bundle bundle) {
                PosRelatedSalesFragment fragment = new PosRelatedSalesFragment();
                fragment.setArguments(bundle);
                setupRelatedSales(fragment);
                fragment.setCancelable(false);
                fragment.show(getSupportFragmentManager(), "materiel_realtedsales");
            }
        });
    }

    @Override
    public void setListVisible(boolean call) {
        if (call) {
            needShowProgress("正在同步客户会员信息...");
        } else {
            needHideProgress();
        }
    }

    public boolean hasCartItems() {
        // False before onCreate creates the adapter. Otherwise the count equals
        // presenter.getCartCount(), which includes section title and footer rows.
        return cartAdapter != null && cartAdapter.getItemCount() > 0;
    }

    @Override
    public void showSubtitle(String error) {
        // A null error means nothing to report. Retry calls presenter.onPause, the same call the
        // void-order confirmation in connectBluetooth makes.
        if (error != null) {
            new AlertDialog.Builder(this).setTitle("POS提交订单发生异常").setMessage(error)
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            presenter.onPause();
                        }
                    })
                    .setNegativeButton("知道了", null)
                    .create()
                    .show();
        }
    }

    @Override
    public void bindSubmit(Observable<Bundle> source) {
        // Each emitted Bundle opens MonitorCodesActivity with request code 4, and its result goes
        // to the presenter like the other codes.
        source.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bundle>() {
            @Override
            public void call(Bundle bundle) {
                Intent intent = new Intent(PosActivity.this, MonitorCodesActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 4);
            }
        });
    }

    @Override
    public void setButtonEnabled(boolean enabled) {
        if (enabled) {
            needShowProgress("正在提交客户订单信息...");
        } else {
            needHideProgress();
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // onCreate registers only CART_CHANGED. Any other id is ignored, and a cart change is
        // handed to presenter.onResume.
        if (id == NotificationCenter2.CART_CHANGED) {
            presenter.onResume();
        }
    }

    public void connectBluetooth() {
        // With no customer number there is nothing to void, and the toast depends on
        // presenter.isEmpty(). With a number, a confirmation dialog calls presenter.onPause on
        // "确定".
        if (TextUtils.isEmpty(presenter.getCustomerNo())) {
            if (!presenter.isEmpty()) {
                Toast.makeText(this, "没有购物客户，不能获取需要作废的有效订单", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "此订单为客户新订单，无需作废，重新扫描客户代号即可重新开单", Toast.LENGTH_SHORT).show();
            }
        } else {
            new AlertDialog.Builder(this).setTitle("是否作废当前订单?")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            presenter.onPause();
                        }
                    }).create().show();
        }
    }

    @Override
    public void showHint(String message) {
        // A null or empty message counts as success and fetches a new sequence number through
        // refreshOrderNo. Any other text is shown as a submit error.
        if (TextUtils.isEmpty(message)) {
            refreshOrderNo();
        } else {
            new AlertDialog.Builder(this).setTitle("POS提交订单发生异常").setMessage(message)
                    .setPositiveButton("知道了", null).create().show();
        }
    }

    @Override
    public void setSelected(boolean submit) {
        if (submit) {
            needShowProgress("正在撤销客户订单...");
        } else {
            needHideProgress();
        }
    }

    /**
     * Rows come entirely from the presenter. View type 0 is a section title, 1 a footer divider, 2
     * a cart goods row and 3 an empty cell.
     */
    class CartAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCellHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCellHolder((CellViewHolder) holder, position);
        }

        @Override
        public long getItemId(int i) {
            // Returns the adapter position, so an item's id changes whenever rows shift.
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // getPackage returns the section that contains the absolute position. The tests run in
            // order title, footer, item, so a position matching none of them falls through to 3.
            CartSection account = presenter.getPackage(position);
            if (account.isTitleRow(position)) {
                return 0;
            } else if (account.isFooterRow(position)) {
                return 1;
            } else if (account.isItemRow(position)) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public int getItemCount() {
            return presenter.getCartCount();
        }

        /**
         * Each cell is built in code with MATCH_PARENT width and WRAP_CONTENT height. A type
         * outside 0 to 3 yields a null holder, but getItemViewType only ever returns 0 to 3.
         */
        public CellViewHolder createCellHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (viewType == 0) {
                view = new PosSectionCell(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (viewType == 1) {
                view = new POSDividerCell(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (viewType == 2) {
                view = new POSCartGoodsCell(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (viewType == 3) {
                view = new EmptyCell(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (view == null) {
                return null;
            }
            return new CellViewHolder(view);
        }

        public void bindCellHolder(CellViewHolder holder, final int position) {
            // Recomputes the view type from the position instead of reading it from the holder.
            // Types 1 and 3 need no data and keep their freshly built state.
            int type = getItemViewType(position);
            if (type == 0) {
                PosSectionCell cell = (PosSectionCell) holder.itemView;
                // Section and goods rows share this fixed background color value.
                cell.setBackgroundColor(-3104);
                CartSection section = presenter.getPackage(position);
                cell.setText(R.drawable.ic_arrow_drop_down_grey600_18dp, section.subtitle);
            } else if (type == 2) {
                POSCartGoodsCell cell = (POSCartGoodsCell) holder.itemView;
                cell.setBackgroundColor(-3104);
                CartSection section = presenter.getPackage(position);
                // getGoodsAt takes the same absolute adapter position, not an index within the
                // section.
                PosCartGoodsEntity item = section.getGoodsAt(position);
                cell.setValue(section, item, isCurrentOperator(item), true);
                // Each bind adds a click subscription that sends the captured position to
                // presenter.launchForResult. clickNoDouble filters rapid repeat taps.
                RxViewAction.clickNoDouble(cell).subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        presenter.launchForResult(PosActivity.this, position);
                    }
                });
            }
        }

        public boolean isCurrentOperator(PosCartGoodsEntity item) {
            // Marks a goods row as entered by the current operator when its operatorGuid matches
            // presenter.getTitle(). TextUtils.equals treats two nulls as equal, so a null guid
            // matches a null title.
            return TextUtils.equals(item.operatorGuid, presenter.getTitle());
        }
    }

    @Override
    public void showWarning(String error) {
        // The error text only gates the toast. The message shown is always the fixed
        // default-employee warning.
        if (!TextUtils.isEmpty(error)) {
            ToastCell.show(this, "加载默认营业员信息异常！");
        }
    }

    @Override
    public void dismiss() {
        // Clears both the customer text and the VIP name and mobile.
        customerCell.setCustomer("");
        customerCell.setCustomerVIP("", "");
    }

    @Override
    public void showTip(String logName) {
        // Shows logName as the customer and clears VIP details, which a later showCustomerVIP can
        // fill.
        customerCell.setCustomer(logName);
        customerCell.setCustomerVIP("", "");
    }

    @Override
    public void finishView() {
        // Posted to the UI thread after 100 ms. It rebinds every row, scrolls back to the first
        // row, and only then rechecks the scroll tip against the new list length.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                cartAdapter.notifyDataSetChanged();
                cartList.scrollToPosition(0);
                updateScrollTip();
            }
        }, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for every request code from 0 to 4 are passed on to the presenter unchanged.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Routes back presses through exitPos, so the activity closes only through its finish()
        // calls.
        exitPos();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Matched by removeObserver in onDestroy.
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.CART_CHANGED);

        setContentView(R.layout.activity_pos);

        billTemplateGuid = getIntent().getStringExtra("extra_billtemplateguid");
        // Built before any listener below is wired, because each handler calls the presenter.
        presenter = new PosCartPresenter(this, this, this.billTemplateGuid);

        RxViewAction.clickNoDouble(findViewById(R.id.pos_exit)).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                exitPos();
            }
        });

        customerCell = (ShopCustomerCell) findViewById(R.id.pos_customer_cell);
        RxViewAction.clickNoDouble(customerCell).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // With presenter.isEmpty() false, a tap goes straight to changeMemberCard, which
                // then calls changeCustomer. Otherwise the cell's customer menu offers its five
                // actions.
                if (!presenter.isEmpty()) {
                    changeMemberCard();
                } else {
                    customerCell.showCustomerMenu(getSupportFragmentManager(), new PosCustomerFragment.ActionListener() {
                        @Override
                        public void onSelectCard() {
                            changeMemberCard();
                        }

                        @Override
                        public void onMemberInfo() {
                            // onMemberInfo and onMemberDetail make the same call, and both show a
                            // no-card toast when canNavigate returns false.
                            if (!presenter.canNavigate(PosActivity.this)) {
                                ToastCell.show(PosActivity.this, "还未添加会员卡");
                            }
                        }

                        @Override
                        public void onChangeCard() {
                            changeMemberCard();
                        }

                        @Override
                        public void onMemberDetail() {
                            if (!presenter.canNavigate(PosActivity.this)) {
                                ToastCell.show(PosActivity.this, "还未添加会员卡");
                            }
                        }

                        @Override
                        public void onMemberConsume() {
                            // Uses checkVipAccess instead of canNavigate, with the same no-card
                            // toast when it returns false.
                            if (!presenter.checkVipAccess(PosActivity.this)) {
                                ToastCell.show(PosActivity.this, "还未添加会员卡");
                            }
                        }
                    });
                }
            }
        });

        employeeCell = (ShopEmployeeCell) findViewById(R.id.pos_employee_cell);
        RxViewAction.clickNoDouble(employeeCell).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                selectEmployee();
            }
        });

        cartHeader = (BadgeHeaderCell) findViewById(R.id.pos_shop_cart_header);
        cartHeader.setSectionTextColor(ThemeColors.textPrimaryColor);
        showCartCount(0);

        bottomBar = (LinearLayout) findViewById(R.id.pos_bottom_bar);

        cartList = (RecyclerView) findViewById(android.R.id.list);
        cartList.setLayoutManager(new LinearLayoutManager(this));
        // onScrollStateChanged only defers to super. Each onScrolled call refreshes the scroll
        // tip.
        cartList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateScrollTip();
            }
        });

        cartAdapter = new CartAdapter();
        cartList.setAdapter(cartAdapter);

        tipView = (TextView) findViewById(R.id.pos_tip);
        // Fixed background color value for the scroll tip.
        tipView.setBackgroundColor(-1);

        amountCell = (ShopAmountCell) findViewById(R.id.pos_shop_amount);
        RxViewAction.clickNoDouble(amountCell).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                handlePayment();
            }
        });

        menuButton = (FloatingActionButton) findViewById(R.id.pos_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPosMenu();
            }
        });

        FloatingActionButton actionButton = (FloatingActionButton) findViewById(R.id.pos_add_customer);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens customer input only when confirmSubmitBeforeAdd returns true. Otherwise
                // its dialog takes over the next step.
                if (confirmSubmitBeforeAdd()) {
                    PosNavigator.startCustomerInput(PosActivity.this, 0);
                }
            }
        });

        FloatingActionButton actionButton2 = (FloatingActionButton) findViewById(R.id.pos_add_materiel);
        actionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null to the same presenter entry that receives scanned codes and
                // related-sales picks.
                presenter.getCaption(null);
            }
        });

        // presenter.onComplete runs before the order number request, because that request's result
        // is passed to presenter.onNewIntent.
        presenter.onComplete();
        requestOrderNo();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops late CART_CHANGED notifications from reaching the presenter
        // after presenter.onError runs. The scanner is torn down before super.onDestroy.
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.CART_CHANGED);
        OBMPos.destroyScanner();
        presenter.onError();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases what onResume acquired with closeLock.
        powerManager.openLock();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reacquired on every return to the foreground.
        powerManager.closeLock(this);
    }

    public void submitOrder() {
        // With presenter.isOnline() false there is nothing to submit, so only a toast appears.
        // Otherwise presenter.onStop carries out the submission. This is reached from the two
        // submit-before dialogs.
        if (!presenter.isOnline()) {
            ToastCell.show(this, "购物车内无可以提交的商品，请添加商品后提交");
        } else {
            presenter.onStop();
        }
    }

    protected void startSystemScanner() {
        // Menu id -1 opens SearchDiseaseActivity as a plain start, so no result returns to the
        // presenter.
        startActivity(new Intent(this, SearchDiseaseActivity.class));
    }
}
