/*
 * Drives a point-of-sale cart screen for one customer at a time, keeping cart lines in a local
 * database while an ERP service holds the bill. A customer is chosen through selectCustomer or
 * onNewIntent, and loadCustomerCart then pulls that customer's bill, member and price-change flag
 * from the service. Goods come back from picker screens through onActivityResult and are either
 * merged into a matching local row or inserted as a new one. Submitting runs through onStop,
 * loadSubmitConfig and submitOrder, which fills the service's table template from the local rows.
 * Network callbacks check the destroyed flag so that no view calls happen once onError has run.
 */
package com.welritor.erp.chain.ui.pos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.common.UniqueCode;
import com.welritor.rcp.RCPDataRow;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.MyApplication;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.PosCartGoodsDao;
import com.welritor.erp.chain.db.entity.CustomerShopRecordEntity;
import com.welritor.erp.chain.db.entity.ERPVIPEntity;
import com.welritor.erp.chain.db.entity.PosCartGoodsEntity;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.navigation.DateUtils2;
import com.welritor.erp.chain.ui.member.CustomerVIPInfoActivity;
import com.welritor.erp.chain.ui.pos.sellpackages.PosSellPackagesModifyFragment;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.db.entity.LoginInfo;
import com.welritor.erp.library.db.entity.SessionEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Shared state: cart is null until a customer is chosen, billNo is null for a bill the service has
 * not issued yet, and the employee fields stay null until a salesperson is bound or picked.
 */
public class PosCartPresenter implements PosContract.PosPresenter {
	/**
	 * Set only from the POSCHANGEPRICE property of the pulled cart table, where "1" means true; it
	 * is passed to the item edit screen.
	 */
	private boolean enableChangePrice = false;
	/**
	 * Checked by every network callback before it touches the view; onError sets it and onComplete
	 * clears it.
	 */
	private boolean destroyed = false;

	/**
	 * Held weakly so the presenter does not keep the screen alive; every contextRef.get() call may
	 * therefore return null once the context is gone.
	 */
	private WeakReference<Context> contextRef;
	private final String billTemplateGuid;
	private final PosContract.PosView view;
	private PosCartHelper itemFactory;
	private PosCustomerCart cart;

	/**
	 * Bill guid taken from MAINGUID of the pulled cart. It is reset to null before each pull, and
	 * submitOrder treats an empty value as a new bill.
	 */
	private String billNo;
	private String operatorCode;
	private String operatorName;

	/**
	 * Salesperson fields, filled by loadEmployeeForBind or onEmployeeSelected and copied onto
	 * every new cart line; hasEmployee reads only employeeCode.
	 */
	private String employeeCode;
	private String employeeName;
	private String employeeStockId;

	/**
	 * Collects the cart-load subscriptions so that onError can drop them together.
	 */
	private CompositeSubscription subscriptions;

	/**
	 * Fails fast with a NullPointerException when the cached session or its login info is missing,
	 * so the operator fields are set before any other method runs.
	 */
	public PosCartPresenter(Context context, PosContract.PosView view, String billTemplateGuid) {
		this.contextRef = new WeakReference<>(context);
		this.billTemplateGuid = billTemplateGuid;
		this.view = Preconditions.checkNotNull(view);
		this.subscriptions = new CompositeSubscription();
		this.itemFactory = new PosCartHelper();

		// The session key "facade_app" is the same cookie key every request in this presenter is
		// sent with.
		SessionEntity session = SessionManager.getInstance().getSession("facade_app");
		if (session == null) {
			throw new NullPointerException("读取当前用户缓存信息异常!");
		}
		LoginInfo login = session.getLoginInfo();
		if (login == null) {
			throw new NullPointerException("读取当前用户登录缓存信息异常!");
		}
		operatorCode = login.OperatorGuid;
		operatorName = login.OperatorName;
	}

	/**
	 * Sends every entry of the member bundle to SyncCustomerVIPInfo as a string form field; the
	 * context parameter is unused and contextRef is sent instead.
	 */
	private void syncCustomerVip(final Context context, Bundle bundle) {
		// List visibility is set true while the request runs and set back to false when it
		// returns.
		view.setListVisible(true);
		Map<String, Object> formData = new HashMap<>();
		// Each value is read with getString and a default of "", so a missing or null entry is
		// sent as an empty string.
		for (String key : bundle.keySet()) {
			formData.put(key, bundle.getString(key, ""));
		}
		AuthenticatedERPProtocol request = AuthenticatedERPProtocol.create("CloudPosFacade", "SyncCustomerVIPInfo", formData);
		ERPRequestSender.sendRequest(contextRef.get(), "facade_app", request, new ERPDelegate<String>() {
			@Override
			public void run(String response, Exception ex) {
				handleResult(response, ex);
			}

			private void handleResult(String response, Exception ex) {
				if (!destroyed) {
					view.setListVisible(false);
					// An empty response with no exception means success and nothing is shown;
					// otherwise the response text or the exception message is toasted.
					String errorMessage = (ex == null ? response : ex.getMessage());
					if (ex == null) {
						if (TextUtils.isEmpty(response)) {
							return;
						}
					}
					view.showToast(errorMessage);
				}
			}
		});
	}

	/**
	 * Opens the package-edit dialog for a titled section, passing the section title as the group
	 * id so the dialog can find that package's lines for this customer.
	 */
	private void showPackageModify(AppCompatActivity context, CartSection section) {
		PosSellPackagesModifyFragment fragment = new PosSellPackagesModifyFragment();
		Bundle bundle = new Bundle();
		bundle.putString("customerno", cart.customerNo);
		bundle.putString("group_id", section.title);
		fragment.setArguments(bundle);
		fragment.setCancelable(true);
		fragment.show(context.getSupportFragmentManager(), "cart_item_packages_modify");
	}

	/**
	 * Applies a pulled cart table off the main thread: a null table is ignored, and both the
	 * properties and the table rows are read on the io scheduler.
	 */
	private void loadCartFromErp(final RCPDataTable table) {
		if (table != null) {
			Observable<Integer> observable = RxObservable.create(new Observable.OnSubscribe<Integer>() {
				@Override
				public void call(Subscriber<? super Integer> subscriber) {
					String enableChangePriceStr = null;
					// A missing POSCHANGEPRICE leaves the string null, which does not equal "1",
					// so price changes stay disabled.
					if (table.ExtendedPropertites.containsKey("POSCHANGEPRICE")) {
						enableChangePriceStr = table.GetExtendedPropertity("POSCHANGEPRICE");
					}
					enableChangePrice = TextUtils.equals("1", enableChangePriceStr);
					billNo = table.GetExtendedPropertity("MAINGUID");
					String memberNo = table.GetExtendedPropertity("MEMBERGUID");
					String memberName = table.GetExtendedPropertity("MEMBERNAME");
					// Emits 0 only when the table names a member, which makes the main-thread
					// subscriber show the member. Without a member nothing is emitted and only
					// completion follows.
					if (!TextUtils.isEmpty(memberNo)) {
						cart.setMember(memberNo, memberNo, memberName);
						subscriber.onNext(0);
					}
					// The helper loads the table first because the cart then uses it as the
					// factory for its lines.
					itemFactory.load(table);
					cart.loadCartFromTable(table, itemFactory);
					subscriber.onCompleted();
				}
			});
			// On completion onResume reloads the lines from the local database, so the list shows
			// what loadCartFromTable stored.
			Subscription subscription = observable.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<Integer>() {
						@Override
						public void call(Integer integer) {
							if (integer == 0) {
								view.showCustomerVIP(cart.memberName, cart.memberLevel);
							}
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							// Errors thrown inside the io work arrive here on the main thread,
							// unlike the try block in loadCustomerCart, which only covers setting
							// up the chain.
							view.showMessage("获取ERP中客户购物车信息异常!原因:" + throwable.getMessage());
						}
					}, new Action0() {
						@Override
						public void call() {
							onResume();
						}
					});
			subscriptions.add(subscription);
		}
	}

	/**
	 * Runs only when a new line was inserted and the related-sales setting is on; it hands the
	 * view a bundle naming the goods, its guid under "hh" and the cookie key.
	 */
	private void requestAddGoods(final PosCartGoodsEntity goods) {
		if (PosSettings.isShowRelatedSales(contextRef.get())) {
			Observable<Bundle> observable = RxObservable.just(goods)
					.map(new Func1<PosCartGoodsEntity, Bundle>() {
						@Override
						public Bundle call(PosCartGoodsEntity posCartGoodsEntity) {
							String materielGuid = posCartGoodsEntity.materielGuid;
							Bundle bundle = new Bundle();
							bundle.putString("goods_name", posCartGoodsEntity.materielName);
							bundle.putString("hh", materielGuid);
							bundle.putString("cookiekey", "facade_app");
							return bundle;
						}
					});
			view.bindRefresh(observable);
		}
	}

	/**
	 * mergeOrInsert returns false for a new line, so only a first-time product leads to the
	 * related-sales prompt, and a repeat scan just grows the existing line.
	 */
	private void addOrMergeItem(PosCartGoodsEntity goods, Bundle bundle) {
		if (!mergeOrInsert(goods, bundle)) {
			requestAddGoods(goods);
		}
	}

	/**
	 * Turns one local cart line into a row of the submit table. Lines in state 4 or 16 become rows
	 * carrying that state, lines in state 8 add their guid to recycleGoods, and any other state is
	 * skipped.
	 */
	private void fillSubmitRow(PosCartGoodsEntity posCartGoodsEntity, RCPDataTable table, ArrayList<String> recycleGoods) {
		if (posCartGoodsEntity.state == 4 || posCartGoodsEntity.state == 16) {
			RCPDataRow dataRow = table.newRow();
			// Every column of the service's template is filled. Columns not matched below, as well
			// as VALIDDATE and BATCHPRICE, are set to null.
			for (String column : table.ColumnNames) {
				dataRow.setCellValue(column,
						TextUtils.equals(column, "GUID") ? posCartGoodsEntity.guid :
								TextUtils.equals(column, "WAREHOUSEGUID") ? posCartGoodsEntity.warehouseGuid :
										TextUtils.equals(column, "EMPLOYEEGUID") ? posCartGoodsEntity.employeeGuid :
												(TextUtils.equals(column, "DISCOUNTPRICE")) ? posCartGoodsEntity.getUnitPrice().toString() :
														(TextUtils.equals(column, "UNITPRICETAX")) ? posCartGoodsEntity.getCurrPrice().toString() :
																(TextUtils.equals(column, "AUXQUANTITY")) ? posCartGoodsEntity.getCurrQuantity().toString() :
																		(TextUtils.equals(column, "BATCHNO")) ? posCartGoodsEntity.batchNo :
																				(TextUtils.equals(column, "BATCHNUMBER")) ? posCartGoodsEntity.batchNumber :
																						(TextUtils.equals(column, "VALIDDATE")) ? null :
																								(TextUtils.equals(column, "BATCHPRICE")) ? null :
																										(TextUtils.equals(column, "MATERIELGUID")) ? posCartGoodsEntity.materielGuid :
																												(TextUtils.equals(column, "AMOUNTTAX")) ? posCartGoodsEntity.getCurrTotal().toString() :
																														(TextUtils.equals(column, "SN")) ? posCartGoodsEntity.getMonitorCodeString() :
																																(TextUtils.equals(column, "APPGUID")) ? posCartGoodsEntity.packageGuid :
																																		(TextUtils.equals(column, "FCOUNT")) ? posCartGoodsEntity.fCount :
																																				(TextUtils.equals(column, "SINGLEQUANTITY")) ? posCartGoodsEntity.getSingleQuantity().toString() : null);
			}
			dataRow.state = posCartGoodsEntity.state;
		} else if (posCartGoodsEntity.state == 8) {
			// A removed line with no guid was never stored by the service, so there is nothing to
			// recycle for it.
			String guid = posCartGoodsEntity.guid;
			if (!TextUtils.isEmpty(guid)) {
				recycleGoods.add(guid);
			}
		}
	}

	/**
	 * Hands the pending items to the view so it can collect monitor codes; addItemsFromIntent
	 * reads the same "temps" key when the items come back.
	 */
	private void requestMonitorCodes(final ArrayList<PosCartItemTemp> temps) {
		Observable<Bundle> observable = RxObservable.just(temps)
				.map(new Func1<ArrayList<PosCartItemTemp>, Bundle>() {

					@Override
					public Bundle call(ArrayList<PosCartItemTemp> posCartItemTemps) {
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("temps", posCartItemTemps);
						return bundle;
					}
				});
		view.bindSubmit(observable);
	}

	/**
	 * Looks up the local line that a new item would merge into, matching on customer, salesperson,
	 * product, batch, warehouse and package. Null fields are turned into empty strings before the
	 * comparison.
	 */
	private PosCartGoodsEntity findExistingItem(PosCartGoodsEntity data) {
		String employeeGuid = PosCartHelper.nullToEmpty(data.employeeGuid);
		String materielGuid = PosCartHelper.nullToEmpty(data.materielGuid);
		String batchNo = PosCartHelper.nullToEmpty(data.batchNo);
		String batchNumber = PosCartHelper.nullToEmpty(data.batchNumber);
		String warehouseGuid = PosCartHelper.nullToEmpty(data.warehouseGuid);
		String packageGuid = PosCartHelper.nullToEmpty(data.packageGuid);

		// greenDAO's unique() returns null when nothing matches and throws when more than one row
		// matches.
		QueryBuilder<PosCartGoodsEntity> builder = MessagesStorage.getInstance().openReadableDb().getPosCartGoodsDao().queryBuilder();
		String customerNo = cart.customerNo;
		// Rows in state 8, the state fillSubmitRow sends as recycled guids, are left out, so a
		// removed line is never revived by a merge.
		builder.where(PosCartGoodsDao.Properties.CustomerNo.eq(customerNo),
				PosCartGoodsDao.Properties.EmployeeGuid.eq(employeeGuid),
				PosCartGoodsDao.Properties.MaterielGuid.eq(materielGuid),
				PosCartGoodsDao.Properties.BatchNo.eq(batchNo),
				PosCartGoodsDao.Properties.BatchNumber.eq(batchNumber),
				PosCartGoodsDao.Properties.WarehouseGuid.eq(warehouseGuid),
				PosCartGoodsDao.Properties.PackageGuid.eq(packageGuid),
				PosCartGoodsDao.Properties.RowState.notEq(8)
		);
		return builder.build().unique();
	}

	/**
	 * Builds a single cart line from a one-row picker result stored under "0", with quantity 1, no
	 * package guid and a package count of 1.
	 */
	private void addItemFromIntent(Intent data) {
		Bundle bundle = data.getExtras().getBundle("0");
		ArrayList<PosCartItemTemp> temps = new ArrayList<>();
		PosCartGoodsEntity goods = new PosCartGoodsEntity();
		goods.setCustomerNo(null, cart.customerNo);
		// The product code is passed both as the guid and as the code, and the salesperson's
		// default warehouse becomes the line's warehouse.
		goods.setMateriel(bundle.getString("货号"), bundle.getString("货号"),
				bundle.getString("品名"), employeeStockId, "");
		goods.setMaterielBatch(bundle.getString("BATCHNO"), bundle.getString("BATCHNUMBER"));
		goods.setEmployee(employeeCode, employeeCode, employeeName);
		goods.setOperator(operatorCode);
		goods.isMonitor(TextUtils.equals(bundle.getString("ISMONITOR"), "1"));
		// An empty package guid marks the line as ordinary goods, which lets addItems take its
		// single-item merge path.
		goods.setPackageInfo("", "非组合套餐商品", 1, "1");
		goods.updateCurrPrice(PosFormatUtils.parseDecimal(bundle.getString("UNITPRICE")));
		goods.unit = bundle.getString("UNIT");
		goods.updateCurrQuantity(BigDecimal.ONE);
		// A monitored item with codes already in the result is added at once; without codes it
		// first goes to the view to collect them.
		if (goods.isMonitor()) {
			String codes;
			if (bundle.containsKey("MONITORCODE")) {
				codes = bundle.getString("MONITORCODE");
			} else {
				codes = null;
			}
			if (!TextUtils.isEmpty(codes)) {
				goods.addMonitorCode(codes);
				temps.add(new PosCartItemTemp(goods, bundle));
				addItems(temps);
			} else {
				temps.add(new PosCartItemTemp(goods, bundle));
				requestMonitorCodes(temps);
			}
		} else {
			temps.add(new PosCartItemTemp(goods, bundle));
			addItems(temps);
		}
	}

	/**
	 * Fills the submit table from the local lines on the io scheduler and then sends
	 * PosSubmitOrder from the main thread. The table is the template returned by
	 * GetSubmitDataConfig.
	 */
	private void submitOrder(RCPDataTable data) {
		Observable<RCPDataTable> observable = RxObservable.just(data)
				.observeOn(Schedulers.io())
				.map(new Func1<RCPDataTable, RCPDataTable>() {
					@Override
					public RCPDataTable call(RCPDataTable dataTable) {
						// MAINGUID is always written. The customer, member and device name are
						// added only when billNo is empty, so that the service can open a new
						// bill.
						dataTable.putExtendedPropertity("MAINGUID", billNo);
						if (TextUtils.isEmpty(billNo)) {
							dataTable.putExtendedPropertity("CUSTOMERNO", cart.customerNo);
							dataTable.putExtendedPropertity("MEMBERGUID", cart.memberNo);
							ApplicationLoader application = MyApplication.instance;
							// The device name is the second value of the pair returned by
							// createNewFingerID.
							dataTable.putExtendedPropertity("POSNAME",
									UniqueCode.createNewFingerID(ApplicationLoader.applicationContext).second);
						}
						ArrayList<String> recycleGoods = new ArrayList<>();
						// Loads every local line of this customer, in any state, ordered by
						// salesperson code from high to low, and lets fillSubmitRow pick what is
						// sent.
						List<PosCartGoodsEntity> rows = MessagesStorage.getInstance().openReadableDb().getPosCartGoodsDao().queryBuilder()
								.where(PosCartGoodsDao.Properties.CustomerNo.eq(cart.customerNo)).
										orderDesc(PosCartGoodsDao.Properties.EmployeeCode).
										list();
						if (rows != null) {
							for (PosCartGoodsEntity row : rows) {
								fillSubmitRow(row, dataTable, recycleGoods);
							}
						}
						// Recycled guids are joined with commas, so two removed lines with guids a
						// and b give "a,b", and none gives an empty list.
						dataTable.putExtendedPropertity("RECYCLEITEMS", StringUtils.join(recycleGoods, ","));
						return dataTable;
					}
				});
		observable.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						new Action1<RCPDataTable>() {
							@Override
							public void call(RCPDataTable rcpDataTable) {
								// The submit table itself is the request payload, not a form map.
								AuthenticatedERPProtocol request = AuthenticatedERPProtocol.create("facade_app", "CloudPosFacade",
										"PosSubmitOrder",
										rcpDataTable);
								ERPRequestSender.sendRequest(contextRef.get(), "facade_app", request, new ERPDelegate<String>() {
									@Override
									public void run(String response, Exception ex) {
										handleResult(response, ex);
									}

									private void handleResult(String response, Exception ex) {
										if (!destroyed) {
											// The button state set true in onStop is set back to
											// false once any outcome arrives.
											view.setButtonEnabled(false);
											String errorMessage;
											if (ex == null) {
												errorMessage = response;
												// An empty response means the order was accepted,
												// and the hint is cleared; any text is shown after
												// the error prefix.
												if (TextUtils.isEmpty(errorMessage)) {
													view.showHint(null);
												} else {
													errorMessage = "提交POS订单发生异常!原因:" + errorMessage;
													view.showHint(errorMessage);
												}
											} else {
												errorMessage = "提交POS订单发生异常!原因:" + ex.getMessage();
												view.showHint(errorMessage);
											}
										}
									}
								});
							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								// Errors from building the table arrive here; this path does not
								// check the destroyed flag.
								view.setButtonEnabled(false);
								view.showHint("提交POS订单发生异常!原因:" + throwable.getMessage());
							}
						});
	}

	/**
	 * A single ordinary item goes through addOrMergeItem so it can trigger related sales. Several
	 * items, or one package item, are each merged or inserted without that prompt.
	 */
	private void addItems(ArrayList<PosCartItemTemp> temps) {
		if ((temps.size() == 1)) {
			PosCartItemTemp temp = temps.get(0);
			if (TextUtils.isEmpty(temp.goods.packageGuid)) {
				addOrMergeItem(temp.goods, temp.extras);
				return;
			}
		}
		for (PosCartItemTemp temp : temps) {
			mergeOrInsert(temp.goods, temp.extras);
		}
	}

	/**
	 * Returns true when the item was merged into an existing line and false when it was inserted.
	 * Merging adds the item's monitor codes to a monitored line or one unit to any other line.
	 */
	private boolean mergeOrInsert(PosCartGoodsEntity goods, Bundle bundle) {
		boolean success;
		PosCartGoodsEntity goodsData = findExistingItem(goods);
		if (goodsData != null) {
			if (goodsData.isMonitor()) {
				for (String mon : goods.getMonitorCodeList()) {
					goodsData.addMonitorCode(mon);
				}
			} else {
				// The incoming quantity is ignored on merge, so a line holding 2 becomes 3
				// whatever quantity the new item had.
				goodsData.addOneQuantity();
			}
			PosCartHelper.updateCartGoods(goodsData);
			success = true;
		} else {
			// The picker's raw extras are saved as JSON on the new line before the insert.
			goods.setBlock(itemFactory.collectBundleJson(bundle));
			PosCartHelper.insertCartGoods(goods);
			success = false;
		}
		return success;
	}

	/**
	 * Pulls the current customer's open sale from the service; this does nothing without a
	 * customer. The context parameter is unused.
	 */
	private void loadCustomerCart(final Context context) {
		if (cart == null || TextUtils.isEmpty(cart.customerNo)) {
			return;
		}
		view.setMenuEnabled(true);
		// Clears the bill and the price-change flag before the request, so a failed pull leaves no
		// data from an earlier customer.
		billNo = null;
		enableChangePrice = false;
		Map<String, Object> formData = new HashMap<>();
		formData.put("BILLTEMPLATEGUID", billTemplateGuid);
		formData.put("CUSTOMERNO", cart.customerNo);

		AuthenticatedERPProtocol request = AuthenticatedERPProtocol.create("facade_app", "CloudPosFacade", "PullPosMobileSelloutData", formData);
		ERPRequestSender.sendRequest(contextRef.get(), "facade_app", request, new ERPDelegate<RCPDataTable>() {
			@Override
			public void run(RCPDataTable response, Exception ex) {
				handleResult(response, ex);
			}

			private void handleResult(RCPDataTable dataTable, Exception ex) {
				if (!destroyed) {
					view.setMenuEnabled(false);
					if (ex == null) {
						try {
							// The catch only covers setting up the chain; errors inside the io
							// work are reported by loadCartFromErp's own error handler.
							loadCartFromErp(dataTable);
						} catch (Exception e) {
							view.showMessage("获取ERP中客户购物车信息异常!原因:" + e.getMessage());
						}
					} else {
						view.showMessage("获取ERP中客户购物车信息异常!原因:" + ex.getMessage());
					}
				}
			}
		});
	}

	/**
	 * Handles items coming back from the monitor-code screen under the "temps" key, using the same
	 * single-item and batch rule as addItems.
	 */
	private void addItemsFromIntent(Intent data) {
		if (data == null || !data.hasExtra("temps")) {
			return;
		}
		ArrayList<PosCartItemTemp> arrayList = data.getExtras().getParcelableArrayList("temps");
		if (arrayList != null) {
			if ((arrayList.size() == 1)) {
				PosCartItemTemp temp = arrayList.get(0);
				if (TextUtils.isEmpty(temp.goods.packageGuid)) {
					addOrMergeItem(temp.goods, temp.extras);
					return;
				}
			}
			for (PosCartItemTemp temp : arrayList) {
				mergeOrInsert(temp.goods, temp.extras);
			}
		}
	}

	/**
	 * Builds one cart line per entry of the result extras, with each entry being a bundle of
	 * columns; these lines carry package data and the picked quantity.
	 */
	private void addSelectedGoods(Intent data) {
		ArrayList<PosCartItemTemp> temps = new ArrayList<>();
		boolean hasMonitor = false;
		Bundle bundle = data.getExtras();
		for (String key : bundle.keySet()) {
			Bundle extras = bundle.getBundle(key);
			PosCartGoodsEntity goods = new PosCartGoodsEntity();
			goods.setCustomerNo(null, cart.customerNo);
			goods.setMateriel(extras.getString("HH"), extras.getString("HH"),
					extras.getString("PM"), employeeStockId, "");
			goods.setMaterielBatch(extras.getString("BATCHNO"), extras.getString("BATCHNUMBER"));
			goods.setEmployee(employeeCode, employeeCode, employeeName);
			goods.setOperator(operatorCode);
			boolean isMonitor = TextUtils.equals(extras.getString("ISMONITOR"), "1");
			// If any item in the batch is monitored, the whole batch goes to the monitor-code
			// screen rather than only that item.
			hasMonitor = hasMonitor || isMonitor;
			goods.isMonitor(isMonitor);
			String appGuid = extras.getString("APPGUID");
			String fCount = extras.getString("FCOUNT");
			String singleQuantity = extras.getString("SINGLEQUANTITY");
			// A missing or unparsable FCOUNT becomes 0 through parseIntOrZero.
			goods.setPackageInfo(appGuid, "组合套餐", PosFormatUtils.parseIntOrZero(fCount), singleQuantity);
			goods.updateCurrPrice(PosFormatUtils.parseDecimal(extras.getString("UNITPRICE")));
			goods.unit = extras.getString("UNIT");
			goods.updateCurrQuantity(PosFormatUtils.parseDecimal(extras.getString("QUANTITY")));
			temps.add(new PosCartItemTemp(goods, extras));
		}
		if (hasMonitor) {
			requestMonitorCodes(temps);
		} else {
			addItems(temps);
		}
	}

	/**
	 * Replaces the bound salesperson with the one picked on the screen opened with request code 1,
	 * taking the code, name and default warehouse from row "0".
	 */
	private void onEmployeeSelected(Intent data) {
		Bundle row = data.getExtras().getBundle("0");
		employeeCode = row.getString("代码");
		employeeName = row.getString("名称");
		employeeStockId = row.getString("默认仓库");
		view.showDetail(employeeCode, employeeName);
	}

	/**
	 * Asks the service for the salesperson bound to the logged-in operator and uses the first row,
	 * if there is one.
	 */
	private void loadEmployeeForBind() {
		view.showLoading(true);
		AuthenticatedERPProtocol request = AuthenticatedERPProtocol.create("CloudPosFacade", "GetEmployeeForOperatorBind", new HashMap<String, Object>());
		ERPRequestSender.sendRequest(contextRef.get(), "facade_app", request, new ERPDelegate<RCPDataTable>() {
			@Override
			public void run(RCPDataTable response, Exception ex) {
				handleResult(response, ex);
			}

			private void handleResult(RCPDataTable dataTable, Exception ex) {
				if (!destroyed) {
					view.showLoading(false);
					// The salesperson is cleared before the result is applied, so an error or an
					// empty table leaves none selected and validateCart then blocks adding goods.
					employeeCode = null;
					employeeName = null;
					employeeStockId = null;
					String errorMessage = null;
					if (ex == null) {
						if (dataTable != null && dataTable.RowsCount() > 0) {
							employeeCode = CellFormatter.getCellValue(dataTable, 0, "CODE").toString();
							employeeName = CellFormatter.getCellValue(dataTable, 0, "NAME").toString();
							employeeStockId = CellFormatter.getCellValue(dataTable, 0, "STOCKID").toString();
						}
					} else {
						errorMessage = ex.getMessage();
					}
					// The warning gets null on success, and the exception message otherwise.
					view.showDetail(employeeCode, employeeName);
					view.showWarning(errorMessage);
				}
			}
		});
	}

	private boolean hasEmployee() {
		return !TextUtils.isEmpty(employeeCode);
	}

	/**
	 * Keeps only today's shop records and puts this customer's record last with the current time.
	 * For example, with records for A from yesterday and for B and C from today, a visit by C
	 * deletes A and C and then inserts C again.
	 */
	private void saveShopRecord() {
		if (cart == null || TextUtils.isEmpty(cart.customerNo)) {
			return;
		}
		String customerNo = cart.customerNo;
		List<CustomerShopRecordEntity> customerRecords = MessagesStorage.getInstance().loadAllShopRecordData();
		Date dtNow = new Date(System.currentTimeMillis());
		if (customerRecords != null) {
			for (int i = 0; i < customerRecords.size(); i++) {
				String code = customerRecords.get(i).getCustomerCode();
				Date recordTime = new Date(customerRecords.get(i).getCurrentTime());
				// A record is deleted when it is from another day or belongs to this customer, so
				// each customer has at most one record after this runs.
				if (!DateUtils2.isSameDay(recordTime, dtNow) || TextUtils.equals(customerNo, code)) {
					MessagesStorage.getInstance().deleteShopRecordTableData(customerRecords.get(i));
				}
			}
		}
		CustomerShopRecordEntity entity = new CustomerShopRecordEntity();
		entity.setCustomerCode(customerNo);
		entity.setCurrentTime(System.currentTimeMillis());
		MessagesStorage.getInstance().insertOrUpdateShopRecord(entity);
	}

	/**
	 * Returns a message asking for a customer when none is set, then one asking for a salesperson
	 * when none is bound, and null when both exist. isEmpty is true when a customer is present.
	 */
	private String validateCart() {
		if (!isEmpty()) {
			return "请先选择当前购物客户";
		} else if (!hasEmployee()) {
			return "选择商品前，请选择营业员";
		}
		return null;
	}

	/**
	 * Shows the cart total in the title with an "RMB " prefix, using zero when there is no cart.
	 */
	private void refreshTotal() {
		Observable<BigDecimal> observable = cart == null ? RxObservable.just(BigDecimal.ZERO) : cart.sumCartAmount();
		observable.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<BigDecimal>() {
					@Override
					public void call(BigDecimal bigDecimal) {
						showAmount(bigDecimal);
					}

					private void showAmount(BigDecimal value) {
						String message = PosFormatUtils.formatAmount(value, "RMB ");
						view.showTitle(message);
					}
				});
	}

	/**
	 * Fetches the submit table template and passes it to submitOrder; unlike the other callbacks,
	 * this one does not check the destroyed flag.
	 */
	private void loadSubmitConfig() {
		AuthenticatedERPProtocol request = AuthenticatedERPProtocol.create("facade_app", "CloudPosFacade", "GetSubmitDataConfig", "");
		ERPRequestSender.sendRequest(contextRef.get(), "facade_app", request, new ERPDelegate<RCPDataTable>() {
			@Override
			public void run(RCPDataTable response, Exception ex) {
				handleResult(response, ex);
			}

			private void handleResult(RCPDataTable dataTable, Exception ex) {
				if (ex == null) {
					try {
						submitOrder(dataTable);
					} catch (Exception e) {
						view.setButtonEnabled(false);
						String errorMessage = "提交POS订单发生异常!原因:" + e.getMessage();
						view.showHint(errorMessage);
					}
				} else {
					view.setButtonEnabled(false);
					String errorMessage = "提交POS订单发生异常!原因:" + ex.getMessage();
					view.showHint(errorMessage);
				}
			}
		});
	}

	/**
	 * Maps a flat list position to its section through the cart's package index.
	 */
	@Override
	public CartSection getPackage(int position) {
		int index = cart.findPackageIndex(position);
		return cart.getPackage(index);
	}

	/**
	 * Re-syncs the member from the bundle kept on the cart's member data; it needs a cart with
	 * member data to be set.
	 */
	@Override
	public void refresh() {
		syncCustomerVip(contextRef.get(), cart.vip.other);
	}

	/**
	 * Routes picker results by request code: 1 picks a salesperson, 0 picks a customer, 6 follows
	 * an item edit and reloads lines, 888 follows the submit preview, 3 adds picked package goods,
	 * 4 adds items with monitor codes and 2 adds one scanned item. Results other than RESULT_OK
	 * are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				onEmployeeSelected(data);
			}
		} else if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				onNewIntent(data);
			}
		} else if (requestCode == 6) {
			if (resultCode == Activity.RESULT_OK) {
				onResume();
			}
		} else if (requestCode == 888) {
			if (resultCode == Activity.RESULT_OK) {
				view.showHint(null);
			}
		} else if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				addSelectedGoods(data);
			}
		} else if (requestCode == 4) {
			if (resultCode == Activity.RESULT_OK) {
				addItemsFromIntent(data);
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				addItemFromIntent(data);
			}
		}
	}

	/**
	 * Reads the customer, the member code and name, and an optional member bundle from the intent,
	 * then switches to that customer. An empty member bundle is treated as no member.
	 */
	@Override
	public void onNewIntent(Intent newIntent) {
		String customerNo = newIntent.getStringExtra("CUSTOMER_NO");
		String customerVip = null;
		String customerVipName = null;
		if (newIntent.hasExtra("MEMBER_CODE")) {
			customerVip = newIntent.getStringExtra("MEMBER_CODE");
			customerVipName = newIntent.getStringExtra("MEMBER_NAME");
		}
		ERPVIPEntity vip = null;
		if (newIntent.hasExtra("MEMBER")) {
			Bundle extras = newIntent.getBundleExtra("MEMBER");
			if (extras != null && extras.size() > 0) {
				vip = new ERPVIPEntity(extras);
			}
		}

		// selectCustomer sets cart to null when the customer number is empty, so the member steps
		// are skipped in that case.
		selectCustomer(customerNo);
		if (cart == null) {
			return;
		}
		// The member code is used both as the member guid and as the member number.
		cart.setMemberWithVip(customerVip, customerVip, customerVipName, vip);
		view.showCustomerVIP(customerVip, customerVipName);
		if (vip != null) {
			syncCustomerVip(contextRef.get(), vip.other);
		}
	}

	/**
	 * A titled section is a package and opens the package dialog; any other section opens the
	 * single-line edit screen with request code 6. Positions that map to no section are ignored.
	 */
	@Override
	public void launchForResult(AppCompatActivity context, int position) {
		int groupId = cart.findPackageIndex(position);
		if (groupId >= 0) {
			CartSection section = cart.getPackage(groupId);
			if (section.hasTitle()) {
				showPackageModify(context, section);
			} else {
				PosCartGoodsEntity goods = section.getGoodsAt(position);
				Intent intent = new Intent(contextRef.get(), PosCartGoodsModifyActivity.class);
				intent.putExtra("pos_cart_goods_id", goods.getId());
				intent.putExtra("enable_change_price", enableChangePrice);
				intent.putExtra("customer_vip_code", cart.memberName);
				intent.putExtra("employee_code", employeeCode);
				intent.putExtra("employee_stock_id", employeeStockId);
				context.startActivityForResult(intent, 6);
			}
		}
	}

	/**
	 * An empty number clears the cart and view and shows a zero summary. Otherwise a new cart
	 * replaces the old one and the customer's sale is pulled again.
	 */
	@Override
	public void selectCustomer(String customerNo) {
		if (TextUtils.isEmpty(customerNo)) {
			cart = null;
			view.dismiss();
			view.finishView();
			updateCartSummary();
		} else {
			cart = new PosCustomerCart(customerNo);
			view.showTip(customerNo);
			loadCustomerCart(contextRef.get());
		}
	}

	/**
	 * Opens the member info screen and returns true when the cart has a member name, and returns
	 * false otherwise.
	 */
	@Override
	public boolean isReady(Context context) {
		if (hasPendingOrder()) {
			ActivityNavigator.openCustomerVipInfo(context, CustomerVIPInfoActivity.createArguments(cart.vip));
			return true;
		}
		return false;
	}

	/**
	 * With no customer, opens the customer input with request code 0 and returns the negation of
	 * isOnline; a null cart therefore gives true. With a customer it returns true.
	 */
	@Override
	public boolean canNavigate(AppCompatActivity context) {
		if (cart == null || TextUtils.isEmpty(cart.customerNo)) {
			PosNavigator.startCustomerInput(context, 0);
			return isOnline() ? false : true;
		}
		return true;
	}

	/**
	 * Returns null and binds the lookup bundle to the view when validateCart passes, and returns
	 * the validation message otherwise.
	 */
	@Override
	public String getDisplayText(String hint) {
		String error = validateCart();
		if (TextUtils.isEmpty(error)) {
			Observable<Bundle> observable = RxObservable.just(hint).map(new Func1<String, Bundle>() {
				@Override
				public Bundle call(String hint) {

					Bundle bundle = new Bundle();
					bundle.putString("curr_employee_stockid", employeeStockId);
					bundle.putString("curr_customervip_no", cart.memberName);
					bundle.putString("curr_employee_guid", employeeCode);
					bundle.putString("inputinfo", hint);
					bundle.putString("cookiekey", "facade_app");
					return bundle;
				}
			});
			view.bindData(observable);
			return null;
		}
		return error;
	}

	/**
	 * Pulls the current customer's sale from the service again.
	 */
	@Override
	public void reset() {
		loadCustomerCart(contextRef.get());
	}

	/**
	 * Opens the member purchase history with the cart's member name as the code and its level as
	 * the name, when a member name is set.
	 */
	@Override
	public boolean checkVipAccess(Context context) {
		if (hasPendingOrder()) {
			Intent intent = new Intent(context, CustomerVIPBuyHistoryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("vip_code", cart.memberName);
			bundle.putString("vip_name", cart.memberLevel);
			intent.putExtras(bundle);
			context.startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * Opens the submit preview with request code 888 only when a customer is set and the cart
	 * counts at least one line, and saves the shop record first.
	 */
	@Override
	public boolean openSubmitPreview(AppCompatActivity context) {
		if (!isEmpty()) {
			ToastCell.show(context, "请先添加购物客户");
		} else if (cart == null || cart.countCartGoods() <= 0) {
			ToastCell.show(context, "购物车没有可以提交的商品");
		} else {
			saveShopRecord();
			Intent intent = new Intent(context, PosSubmitPreviewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("KEY_OPERATOR_CODE", operatorCode);
			bundle.putString("KEY_OPERATOR_NAME", operatorName);
			bundle.putString("bill_no", billNo);
			bundle.putString("customer_no", cart.customerNo);
			bundle.putString("customer_vip", cart.memberName);
			intent.putExtras(bundle);
			context.startActivityForResult(intent, 888);
			return true;
		}
		return false;
	}

	/**
	 * Same check as getDisplayText, but it also toasts the validation result and binds a
	 * product-search bundle that carries the zero-stock setting and the salesperson's warehouse.
	 */
	@Override
	public String getCaption(String hint) {
		String error = validateCart();
		ToastCell.show(contextRef.get(), error);
		if (TextUtils.isEmpty(error)) {
			Observable<Bundle> observable = RxObservable.just(hint).map(new Func1<String, Bundle>() {
				@Override
				public Bundle call(String hint) {
					Bundle bundle = new Bundle();
					bundle.putString("curr_employee_stockid", employeeStockId);
					bundle.putString("curr_customervip_no", cart.memberName);
					bundle.putString("curr_employee_guid", employeeCode);
					bundle.putString("dataselect_name", "商品选择");
					bundle.putString("dataselect_handlername", "CloudPosFacade");
					bundle.putString("dataselect_querytype", "PosDataSelectForMateriel");
					bundle.putString("dataselect_inputinfo", TextUtils.isEmpty(hint) ? "" : hint);
					bundle.putString("dataselect_empty_text", "无该检索条件的商品信息");
					Bundle extrasBundle = new Bundle();
					extrasBundle.putString("ISSHOWZEROCOUNT", PosSettings.isShowZeroCountGoods(contextRef.get()) ? "1" : "0");
					extrasBundle.putString("STOCKID", employeeStockId);
					bundle.putBundle("dataselect_other", extrasBundle);
					return bundle;
				}
			});
			view.bindSearch(observable);
			return null;
		}
		return error;
	}

	/**
	 * Returns true when a customer is set, despite the name; validateCart and openSubmitPreview
	 * rely on this meaning.
	 */
	@Override
	public boolean isEmpty() {
		return cart != null && !TextUtils.isEmpty(cart.customerNo);
	}

	@Override
	public boolean hasPendingOrder() {
		return cart != null && !TextUtils.isEmpty(cart.memberName);
	}

	/**
	 * Reloads the cart lines from the local database and refreshes the count and total each time a
	 * load emits.
	 */
	@Override
	public void onResume() {
		if (cart != null) {
			Subscription subscription = cart.loadCartGoods().observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<Integer>() {
						@Override
						public void call(Integer integer) {
							view.finishView();
							updateCartSummary();
						}
					});
			subscriptions.add(subscription);
		}
	}

	/**
	 * Asks the service to void the current bill. On success the same customer is selected again,
	 * which pulls a fresh sale; any other result shows the error prefix in the subtitle.
	 */
	@Override
	public void onPause() {
		view.setSelected(true);
		AuthenticatedERPProtocol request = AuthenticatedERPProtocol.create("facade_app", "CloudPosFacade", "PosInvalidOrder", billNo);
		ERPRequestSender.sendRequest(contextRef.get(), "facade_app", request, new ERPDelegate<String>() {
			@Override
			public void run(String response, Exception ex) {
				handleResult(response, ex);
			}

			private void handleResult(String message, Exception ex) {
				if (!destroyed) {
					view.setSelected(false);
					if (ex == null) {
						if (TextUtils.isEmpty(message)) {
							selectCustomer(cart.customerNo);
							view.showSubtitle((String) null);
						} else {
							message = "作废POS订单发生异常!原因:" + message;
							view.showSubtitle(message);
						}
					} else {
						message = "作废POS订单发生异常!原因:" + ex.getMessage();
						view.showSubtitle(message);
					}
				}
			}
		});
	}

	/**
	 * Starts the submit flow: the shop record is saved on the io scheduler, and the submit
	 * template is fetched once that finishes.
	 */
	@Override
	public void onStop() {
		view.setButtonEnabled(true);
		RxObservable.create(new Observable.OnSubscribe<Boolean>() {
			@Override
			public void call(Subscriber<? super Boolean> subscriber) {
				saveShopRecord();
				subscriber.onNext(true);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
			@Override
			public void call(Boolean aBoolean) {
				// Runs on the main thread after the record is saved, so the template request
				// always comes after the save.
				loadSubmitConfig();
			}
		});
	}

	@Override
	public String getTitle() {
		return operatorCode;
	}

	@Override
	public String getSubtitle() {
		return operatorName;
	}

	/**
	 * Returns the cart's total count, or 0 when no customer is selected.
	 */
	@Override
	public int getCartCount() {
		return cart == null ? 0 : cart.getTotalCount();
	}

	/**
	 * True only when a cart exists and reports goods; canNavigate reads it.
	 */
	@Override
	public boolean isOnline() {
		return cart != null ? cart.hasCartGoods() : false;
	}

	@Override
	public void onRefresh() {
		if (cart != null) {
			cart.clearCart();
		}
	}

	/**
	 * Returns the bill guid, not the customer number.
	 */
	@Override
	public String getCustomerNo() {
		return billNo;
	}

	/**
	 * Shows the line count at once; the total arrives later through refreshTotal's observable.
	 */
	public void updateCartSummary() {
		int count = cart == null ? 0 : cart.countCartGoods();
		view.showCartCount(count);
		refreshTotal();
	}

	/**
	 * Clears the destroyed flag so that callbacks update the view again, then refreshes the
	 * summary and binds the operator's salesperson.
	 */
	@Override
	public void onComplete() {
		destroyed = false;
		updateCartSummary();
		loadEmployeeForBind();
	}

	/**
	 * Marks the presenter destroyed so that pending callbacks skip the view, and drops the tracked
	 * cart subscriptions. Requests already sent still finish, but their results are ignored.
	 */
	@Override
	public void onError() {
		destroyed = true;
		subscriptions.clear();
		ConnectManager.getInstance().destroyInitiator(PosCartPresenter.class);
	}
}
