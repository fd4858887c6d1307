/*
 * A home-screen fragment that shows ERP modules as a two-column grid of tiles and opens the screen
 * behind each tapped tile. Tiles are read from the local module table on a background thread,
 * sorted, and given to the adapter; a server getModuleList call then stores newer rows and reloads
 * the grid. A tap goes through up to three checks, each of which can stop it: the password gate, a
 * local ERP-config check, and a server menu-right check. A password screen launched with request
 * code 0 returns to onActivityResult, which replays the tap and skips the local check.
 * Notification events reload the tiles, update the version text, open the shipping-order tile or
 * refresh the session token.
 */
package com.welritor.erp.chain.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextDetailSettingsCell;
import com.welritor.android.utils.TextSpannableStringUtils;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ClientUserManager;
import com.welritor.erp.chain.auth.ErpPasswordGate;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.navigation.Analytics;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.ERPModuleSyncDao;
import com.welritor.erp.chain.db.entity.ERPModuleEntity;
import com.welritor.erp.chain.model.AppsEntity;
import com.welritor.erp.chain.ui.adapter.AppIconAdapter;
import com.welritor.erp.chain.ui.activity.ShipOrderListActivity;
import com.welritor.erp.chain.ui.cells.TextInfoCell;
import com.welritor.erp.chain.ui.components.GridItemDecoration;
import com.welritor.erp.chain.ui.pos.PosActivity;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.config.ERPVersionConfig;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.session.AppMenuRightFacade;
import com.welritor.erp.library.session.FacadeCallback;
import com.welritor.erp.library.session.FacadeRequestManager;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.inventory.InventoryMenuActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements the notification delegate so NotificationCenter2 events arrive in
 * didReceivedNotification, and the connect-client interface so onDestroy can unregister this
 * client from SimpleRxConnectManager.
 */
public class HomeAppsFragment extends HomeBaseFragment implements NotificationCenter.NotificationCenterDelegate, SimpleRxConnectManager.IConnectClient {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AppIconAdapter adapter;
    /**
     * Visible only while showError holds a non-empty message; tapping it runs a forced sync
     * through refresh.
     */
    private TextDetailSettingsCell errorCell;
    /**
     * Bottom row whose text is filled by updateVersionInfo.
     */
    private TextInfoCell versionCell;

    /**
     * Read from the fragment arguments in onCreate; when true, the first loadApps that finishes
     * opens the shipping-order tile.
     */
    private boolean openShippingFromPush = false;
    /**
     * Set before the push-triggered open, so it happens at most once per fragment instance even
     * though loadApps runs again after every sync and config change.
     */
    private boolean shippingOpened = false;

    /**
     * Builds the adapter's tile model from a stored module row. The color depends on whether
     * moduleState is "1". A tile is locked only when its module needs ERP auth and the app-wide
     * ERP config is missing. Tapping a locked tile shows a dialog that points to ERP settings
     * instead of opening the module.
     */
    private AppsEntity createAppsEntity(ERPModuleEntity e, boolean appConfigMissing) {
        int color = TextUtils.equals("1", e.getModuleState()) ? 0xff2196f3 : 0xff424242;
        AppsEntity apps = new AppsEntity(e.getModuleKey(), e.getModuleName(),
                color,
                e.getModuleDesc(), e.getModuleIndex());
        if (e.needERPAuth()) {
            apps.setNeedERPAuth(true);
            apps.setLocked(appConfigMissing);
        } else {
            apps.setNeedERPAuth(false);
            apps.setLocked(false);
        }
        apps.setValue(e.getModuleValue());
        return apps;
    }

    /**
     * The adapter is created in onViewCreated; loadApps first runs from onActivityCreated, which
     * comes later, so adapter is set by the time this runs.
     */
    private void setApps(List<AppsEntity> appsEntities) {
        adapter.setApps(appsEntities);
    }

    /**
     * Used for the POS key; it always passes allowLogin true, so the tap goes through the server
     * menu-right check.
     */
    private void openApp(final AppsEntity entity) {
        handleAppClick(entity, true);
    }

    /**
     * A module that needs ERP auth must first pass the password gate. If the gate fails, it may
     * start the password screen with request code 0, and the tap is replayed from
     * onActivityResult. With allowLogin false, only the MONITOR_CODE, SEARCH_GOODS and
     * SHIPPING_ORDER keys are dispatched and other keys do nothing. With allowLogin true, a
     * successful menu check opens PosActivity whatever the key; openApp is the only caller that
     * passes true.
     */
    private void handleAppClick(final AppsEntity entity, boolean allowLogin) {
        if (entity.isNeedERPAuth()) {
            boolean pass = ErpPasswordGate.checkModuleOrStartPassword(this, 0, entity);
            if (!pass) {
                return;
            }
        }
        if (!allowLogin) {
            if (TextUtils.equals("MONITOR_CODE", entity.key)) {
                ActivityNavigator.openMonitorCode(getActivity());
            } else if (TextUtils.equals("SEARCH_GOODS", entity.key)) {
                ActivityNavigator.openMaterielQueryDesktop(getActivity());
            } else if (TextUtils.equals("SHIPPING_ORDER", entity.key)) {
                openAppModule(entity);
            }
        } else {
            checkMenuAuth(entity.getValue(), entity.name, new FacadeCallback() {
                @Override
                public void onStart() {
                    ToastCell.show(getActivity(), "正在检测菜单权限...");
                }

                @Override
                public void onSuccess(Bundle data) {
                    Intent intent = new Intent(getActivity(), PosActivity.class);
                    // An empty template guid is sent as the extra.
                    intent.putExtra("extra_billtemplateguid", "");
                    startActivity(intent);
                }

                @Override
                public void onFailure(Bundle data, String err) {
                    // The failure toast names the menu by "menu_name", the same key that
                    // checkMenuAuth puts into its request parameters.
                    String tag = data.getString("menu_name");
                    ToastCell.show(getActivity(), String.format("%s无权限,原因:%s", tag, err));
                }
            });
        }
    }

    /**
     * Builds an observable that emits one (ok, message) pair and hands it to subscribeAuthResult.
     * With secondEnsure true, used after the password screen returns, the local check is skipped
     * and success is emitted. For modules that need ERP auth, the stored config is checked on the
     * io scheduler. Other modules emit success at once on the calling thread.
     */
    private void openWithAuthCheck(final AppsEntity entity, final boolean allowLogin, boolean secondEnsure) {
        Observable<Pair<Boolean, String>> observable;
        if (secondEnsure) {
            observable = RxObservable.create(new Observable.OnSubscribe<Pair<Boolean, String>>() {
                @Override
                public void call(Subscriber<? super Pair<Boolean, String>> subscriber) {
                    subscriber.onNext(new Pair<>(true, null));
                }
            });
        } else {
            if (entity.isNeedERPAuth()) {
                observable = RxObservable.create(new Observable.OnSubscribe<Pair<Boolean, String>>() {
                    @Override
                    public void call(Subscriber<? super Pair<Boolean, String>> subscriber) {
                        MessagesStorage storage = MessagesStorage.getInstance();
                        // Looks up the tile's module row by its key, limited to one row, to get
                        // the ERP config string saved with it.
                        ERPModuleEntity erpModuleEntity = storage.openReadableDb().getERPModuleSyncDao().queryBuilder()
                                .where(ERPModuleSyncDao.Properties.ModuleKey.eq(entity.key)).limit(1).unique();
                        String moduleCookie = erpModuleEntity.getERPConfig();
                        // The cookie key is derived from the module key; openAppModule uses the
                        // same derivation to find the session facade.
                        String key = ERPModuleEntity.getCookieKey(erpModuleEntity.getModuleKey());
                        // A first value of true means the saved config is usable; otherwise the
                        // second value may carry a message.
                        Pair<Boolean, String> value = ErpPasswordGate.checkErpConfig(key, moduleCookie);
                        subscriber.onNext(value);
                    }
                }).subscribeOn(Schedulers.io());
            } else {
                observable = RxObservable.create(new Observable.OnSubscribe<Pair<Boolean, String>>() {
                    @Override
                    public void call(Subscriber<? super Pair<Boolean, String>> subscriber) {
                        subscriber.onNext(new Pair<Boolean, String>(true, null));
                    }
                });
            }
        }
        subscribeAuthResult(observable, entity, allowLogin);
    }

    /**
     * Results are observed on the main thread because every branch starts an activity or shows a
     * toast. On success, allowLogin false opens the module directly and true adds the server menu
     * check first. On failure, only an empty message starts the password activity, again with
     * request code 0, so its result goes back through onActivityResult.
     */
    private void subscribeAuthResult(Observable<Pair<Boolean, String>> observable, final AppsEntity entity, final boolean allowLogin) {
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<Boolean, String>>() {
                    @Override
                    public void call(Pair<Boolean, String> value) {
                        if (value.first) {
                            if (!allowLogin) {
                                openAppModule(entity);
                            } else {
                                checkMenuAuth(entity.getValue(), entity.name, new FacadeCallback() {
                                    @Override
                                    public void onStart() {
                                        ToastCell.show(getActivity(), "正在检测菜单权限...");
                                    }

                                    @Override
                                    public void onSuccess(Bundle data) {
                                        openAppModule(entity);

                                    }

                                    @Override
                                    public void onFailure(Bundle data, String err) {
                                        String tag = data.getString("menu_name");
                                        ToastCell.show(getActivity(), String.format("%s无权限,原因:%s", tag, err));
                                    }
                                });
                            }
                        } else {
                            if (TextUtils.isEmpty(value.second)) {
                                String cookieKey = ERPModuleEntity.getCookieKey(entity.key);
                                ErpPasswordGate.startPasswordActivity(HomeAppsFragment.this, cookieKey, 0, entity.key);
                            }
                        }
                    }
                });

    }

    /**
     * Packs the tile's value as the menu id, plus its name, into a Bundle and submits the facade
     * request against the host activity. onDestroy cancels pending requests for that activity.
     */
    private void checkMenuAuth(String menuId, String menuName, FacadeCallback callback) {
        Bundle params = new Bundle();
        params.putString("menu_id", menuId);
        params.putString("menu_name", menuName);
        AppMenuRightFacade request = new AppMenuRightFacade(params, callback);
        FacadeRequestManager.getInstance().submit(getActivity(), request);
    }

    private void showRefreshing(boolean need) {
        refreshLayout.setRefreshing(need);
    }

    /**
     * A null or empty message hides the cell. Otherwise the cell shows the message and a click
     * listener that starts a forced sync, so the list reloads even if no rows change.
     */
    private void showError(String errorMessage) {
        boolean hasErrorMessage = !TextUtils.isEmpty(errorMessage);
        if (hasErrorMessage) {
            errorCell.setVisibility(View.VISIBLE);
            errorCell.setTextAndValue("发生异常，点击重试...", errorMessage, true);
            errorCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        } else {
            errorCell.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cached tiles. The rows are queried on the io scheduler, turned into tiles and
     * sorted on the computation scheduler, and delivered on the main thread. autoSync is true only
     * for the first load from onActivityCreated; it chains a non-forced server sync after the
     * cache is on screen.
     */
    private void loadApps(final boolean autoSync) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.applicationContext);
        // An empty value means no sync has finished yet, so the company-code comparison below is
        // skipped and nothing is deleted.
        String primaryCode = preferences.getString("ERP_APPS_PRIMARY", "");
        // cached modules were synced for another company code, drop them
        if (!TextUtils.isEmpty(primaryCode) && !TextUtils.equals(primaryCode, AuthPreferences.getCompanyCode())) {
            MessagesStorage storage = MessagesStorage.getInstance();
            storage.openWritableDb().getERPModuleSyncDao().deleteAll();
        }
        showRefreshing(true);
        // Read once on the calling thread and captured by the mapper, so every tile in one load
        // uses the same locked decision.
        final boolean appConfigMissing = ErpPasswordGate.isAppConfigMissing();
        RxObservable.<List<ERPModuleEntity>>create(new Observable.OnSubscribe<List<ERPModuleEntity>>() {
            @Override
            public void call(Subscriber<? super List<ERPModuleEntity>> callback) {
                MessagesStorage storage = MessagesStorage.getInstance();
                // Only rows whose state is "1" become tiles.
                List<ERPModuleEntity> entities = storage.openReadableDb()
                        .getERPModuleSyncDao()
                        .queryBuilder()
                        .where(ERPModuleSyncDao.Properties.ModuleState.eq("1"))
                        .orderAsc(ERPModuleSyncDao.Properties.ModuleState)
                        .list();
                callback.onNext(entities);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Func1<List<ERPModuleEntity>, List<AppsEntity>>() {
                    @Override
                    public List<AppsEntity> call(List<ERPModuleEntity> erpModules) {
                        List<AppsEntity> versions = new ArrayList<>();
                        if (erpModules != null) {
                            for (ERPModuleEntity e : erpModules) {
                                versions.add(createAppsEntity(e, appConfigMissing));
                            }
                        }
                        // Sorts ascending by index. Collections.sort is stable, so tiles with
                        // equal indexes keep their query order. Example: indexes 3, 1, 2 become 1,
                        // 2, 3.
                        Collections.sort(versions, new Comparator<AppsEntity>() {
                            @Override
                            public int compare(AppsEntity lhs, AppsEntity rhs) {
                                if (lhs.index < rhs.index) {
                                    return -1;
                                } else if (lhs.index == rhs.index) {
                                    return 0;
                                } else {
                                    return 1;
                                }
                            }
                        });
                        return versions;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AppsEntity>>() {
                               @Override
                               public void call(List<AppsEntity> appsEntities) {
                                   showRefreshing(false);
                                   setApps(appsEntities);
                                   // Runs after setApps, so adapter.getApp can find the
                                   // shipping-order tile.
                                   tryOpenShippingFromPush();
                                   if (autoSync) {
                                       syncModules(false);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On a read failure the spinner stops and the message appears in
                                // the retry cell; the adapter keeps its previous tiles.
                                showRefreshing(false);
                                showError(throwable.getMessage());
                            }
                        });
    }

    /**
     * Scans every installed package for the inventory app's package name; a null list counts as
     * not installed.
     */
    public static boolean isInventoryInstalled(Context context) {
        List<PackageInfo> packageList = context.getPackageManager().getInstalledPackages(0);
        if (packageList != null) {
            for (int i = 0; i < packageList.size(); i++) {
                PackageInfo pak = packageList.get(i);
                if (pak.packageName.equals("com.welritor.erp.inventory")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called by pull-to-refresh and the error cell. retry true makes the sync reload the tiles
     * even when nothing new was stored.
     */
    private void refresh() {
        syncModules(true);
    }

    /**
     * Reached from onActivityResult after the password screen. It checks the gate again, then the
     * menu right, and on success opens the inventory menu titled with the returned menu name.
     */
    private void openInventoryMenu(final AppsEntity entity) {
        boolean pass = ErpPasswordGate.checkModuleOrStartPassword(this, 0, entity);
        if (pass) {
            checkMenuAuth(entity.getValue(), entity.name, new FacadeCallback() {
                @Override
                public void onStart() {
                    ToastCell.show(getActivity(), "正在检测菜单权限...");
                }

                @Override
                public void onSuccess(Bundle data) {
                    Context context = getActivity();
                    Intent intent = new Intent(context, InventoryMenuActivity.class);
                    intent.putExtra("title", data.getString("menu_name"));
                    context.startActivity(intent);
                }

                @Override
                public void onFailure(Bundle data, String err) {
                    String tag = data.getString("menu_name");
                    ToastCell.show(getActivity(), String.format("%s无权限,原因:%s", tag, err));
                }
            });
        }
    }

    /**
     * Requests the module list from the configured server, sending the newest stored Updated value
     * as LASTTIME and the facade token. A network exception shows the error and falls back to the
     * cached tiles. A reply is parsed and stored on the io scheduler, and its outcome is handled
     * on the main thread.
     */
    private void syncModules(final boolean retry) {
        showRefreshing(true);
        Map<String, Object> params = new HashMap<>();
        params.put("LASTTIME", getLastUpdated());
        XProtocol protocol = new XProtocol(ServerConfig.getServerUrl(), "handle", "getModuleList", params);
        protocol.withToken(AppFacadeToken.getInstance().getToken());
        XConnectionManager.getInstance().sendXRequest(classGuid, protocol, new XDelegate() {
            @Override
            public void run(JsonNode result, Exception exception) {
                if (exception != null) {
                    showRefreshing(false);
                    showError(exception.getMessage());
                    loadApps(false);
                } else {
                    RxObservable
                            .just(result)
                            .observeOn(Schedulers.io())
                            .map(new Func1<JsonNode, Boolean>() {
                                @Override
                                public Boolean call(JsonNode jsonNodes) {
                                    // Expects an array. Each element becomes one entity, and all
                                    // of them are written in a single insert-or-replace
                                    // transaction. The result is true only when at least one row
                                    // was written; a null reply or an empty array gives false.
                                    if (jsonNodes != null) {
                                        List<ERPModuleEntity> moduleList = new ArrayList<>();
                                        int count = jsonNodes.size();
                                        for (int i = 0; i < count; i++) {
                                            JsonNode node = jsonNodes.get(i);
                                            ERPModuleEntity module = ERPModuleEntity.create(node);
                                            moduleList.add(module);
                                        }
                                        if (moduleList.size() > 0) {
                                            MessagesStorage.getInstance().openWritableDb().getERPModuleSyncDao().insertOrReplaceInTx(moduleList);
                                            return true;
                                        }
                                    }
                                    return false;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Boolean>() {
                                           @Override
                                           public void call(Boolean need) {
                                               showRefreshing(false);
                                               SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                               // Saves the company code of this sync so a later
                                               // loadApps can drop rows synced for another company.
                                               // commit writes synchronously before the reload.
                                               preferences.edit().putString("ERP_APPS_PRIMARY", AuthPreferences.getCompanyCode()).commit();
                                               // Example: the automatic sync from the first load
                                               // passes retry false. If the server returns an empty
                                               // array, need is false, no reload happens and the
                                               // cached tiles stay. A pull-to-refresh always
                                               // reloads.
                                               if (retry || need) {
                                                   loadApps(false);
                                               }
                                               // Clears any earlier error once a reply has been
                                               // handled.
                                               showError(null);
                                           }
                                       },
                                    new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            showRefreshing(false);
                                            showError(throwable.getMessage());
                                            // A parse or storage failure still reloads, so the
                                            // grid matches whatever the table now holds.
                                            loadApps(false);
                                        }
                                    });
                }
            }
        });
    }

    /**
     * Does nothing when the adapter is not built yet or the shipping tile is not loaded. Otherwise
     * the tile goes through the local config check without the server menu check.
     */
    private void openShippingOrder() {
        if (adapter != null) {
            AppsEntity entity = adapter.getApp("SHIPPING_ORDER");
            if (entity != null) {
                openWithAuthCheck(entity, false, false);
            }
        }
    }

    /**
     * A version of -1 shows a question mark. Any other value shows "v" plus the number, and values
     * below 20160523 get a white-on-red update badge. Example: 20160101 gets the badge; 20170101
     * does not.
     */
    private void updateVersionInfo() {
        int erpVersion = ERPVersionConfig.getErpVersion();
        if (erpVersion == -1) {
            versionCell.setValue("当前ERP版本 ?", false);
        } else {
            SpannableStringBuilder messageBuilder = new SpannableStringBuilder();
            messageBuilder.append("v" + erpVersion);
            if (erpVersion < 20160523) {
                messageBuilder.append(" ");
                SpannableString str = new SpannableString(" 需要更新 ");
                TextSpannableStringUtils.setForegroundColorSpan(str, 0xffffffff, 0, str.length());
                TextSpannableStringUtils.setBackgroundColorSpan(str,
                        getResources().getColor(R.color.md_red_400),
                        0, str.length());
                messageBuilder.append(str);
            }
            versionCell.setValue(String.format("当前ERP版本  %s", messageBuilder), false);
        }
    }

    /**
     * Called after each successful load. The flag is set before opening, so a later reload cannot
     * open the shipping screen again.
     */
    private void tryOpenShippingFromPush() {
        if (openShippingFromPush && !shippingOpened) {
            shippingOpened = true;
            openShippingOrder();
        }
    }

    public boolean isOpenShippingFromPush() {
        return openShippingFromPush;
    }

    /**
     * Returns the Updated value of the most recently updated row, or 0 when the table is empty.
     * Example: rows with 100 and 250 give 250.
     */
    public Long getLastUpdated() {
        MessagesStorage storage = MessagesStorage.getInstance();
        ERPModuleEntity module = storage.openReadableDb()
                .getERPModuleSyncDao()
                .queryBuilder()
                .orderDesc(ERPModuleSyncDao.Properties.Updated)
                .limit(1).unique();
        if (module == null) {
            return 0L;
        }
        return module.getUpdated();
    }


    /**
     * Starts the inventory app's launcher intent; in this class it is called only after
     * isInventoryInstalled returns true.
     */
    public void launchInventory(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.welritor.erp.inventory");
        startActivity(intent);
    }

    /**
     * erpConfigChanged reruns the version check and reloads the tiles, but only while the fragment
     * is attached, because locked states depend on the config. erpVersionChanged redraws the
     * version text. shippingOrderNotified arrives only between onResume and onPause.
     * facadeTokenChanged passes a non-empty first argument on as the new session token.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter2.erpConfigChanged) {
            if (isAdded()) {
                ERPVersionConfig.startVersionCheck(getActivity(), "facade_app");
                loadApps(false);
            }
        } else if (id == NotificationCenter2.erpVersionChanged) {
            updateVersionInfo();
        } else if (id == NotificationCenter2.shippingOrderNotified) {
            openShippingOrder();
        } else if (id == NotificationCenter2.facadeTokenChanged) {
            if (args != null && args.length >= 1) {
                String token = args[0].toString();
                if (!TextUtils.isEmpty(token)) {
                    SessionManager.getInstance().refreshToken(token);
                }
            }
        }
    }

    @Override
    public Context getClientContext() {
        return getActivity();
    }

    @Override
    public Class<?> getClientInitiator() {
        return HomeAppsFragment.class;
    }

    /**
     * Runs after onCreateView and onViewCreated, so versionCell, refreshLayout and adapter all
     * exist before the version text and the first load use them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateVersionInfo();
        ERPVersionConfig.startVersionCheck(getActivity(), "facade_app");
        loadApps(true);
    }

    /**
     * Request code 0 matches the code given to the password gate, and the "request_id" extra
     * carries the module key. POS and INVENTORY go back through their own gate checks.
     * MONITOR_CODE replays handleAppClick. The other keys use secondEnsure true, which skips the
     * local config check the password screen has just satisfied.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String appKey = data.getStringExtra("request_id");
            if (adapter != null && !TextUtils.isEmpty(appKey)) {
                AppsEntity entity = adapter.getApp(appKey);
                if (entity == null) {
                    return;
                }
                if (TextUtils.equals("POS", entity.key)) {
                    openApp(entity);
                } else if (TextUtils.equals("INVENTORY", entity.key)) {
                    openInventoryMenu(entity);
                } else if (TextUtils.equals("MONITOR_CODE", entity.key)) {
                    handleAppClick(entity, false);
                } else if (TextUtils.equals("VIP_MANAGER", entity.key)) {
                    openWithAuthCheck(entity, false, true);
                } else if (TextUtils.equals("SEARCH_GOODS", entity.key)) {
                    openWithAuthCheck(entity, false, true);
                } else if (TextUtils.equals("SHIPPING_ORDER", entity.key)) {
                    openWithAuthCheck(entity, false, true);
                } else if (TextUtils.equals("MATERIAL_REPORT", entity.key)) {
                    openWithAuthCheck(entity, false, true);
                } else if (TextUtils.equals("REPORT_CENTER", entity.key)) {
                    openWithAuthCheck(entity, false, true);
                }
            }
        }
    }

    /**
     * These four observers stay registered until onDestroy. The shipping-order observer is managed
     * in onResume and onPause so it acts only while the fragment is in the foreground.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.erpConfigChanged);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.erpVersionChanged);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.facadeTokenChanged);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.homeAppsEvent);
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to false when the argument is missing.
            openShippingFromPush = args.getBoolean("open_shipping_from_push", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ActionBar actionBar = new ActionBar(context);
        linearLayout.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        initActionBar(actionBar);
        setDefaultBackButton(actionBar);
        setActionBarTitle(actionBar, "我的工作台");
        configureActionBar(actionBar, false);

        errorCell = new TextDetailSettingsCell(context);
        errorCell.setBackgroundResource(R.drawable.list_selector);
        linearLayout.addView(errorCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        showError(null);

        refreshLayout = new SwipeRefreshLayout(context);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        // Weight 1 lets the grid take all the height left over, which keeps the version cell at
        // the bottom.
        linearLayout.addView(refreshLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f));

        recyclerView = new RecyclerView(context);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridItemDecoration());
        refreshLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        versionCell = new TextInfoCell(context);
        linearLayout.addView(versionCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        return linearLayout;
    }

    @Override
    public void onDestroy() {
        // Removes the same four observers added in onCreate; the shipping-order observer was
        // already removed in onPause.
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.erpConfigChanged);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.erpVersionChanged);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.facadeTokenChanged);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.homeAppsEvent);
        // Cancels facade requests still pending for the host activity, so their callbacks do not
        // show toasts or start activities afterwards.
        FacadeRequestManager.getInstance().cancelRequest(getActivity());
        SimpleRxConnectManager.onConnectClientDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.shippingOrderNotified);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registered only while resumed, so a shipping-order notification opens the tile only when
        // this screen is in the foreground.
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.shippingOrderNotified);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        adapter = new AppIconAdapter(new AppIconAdapter.AppClickListener() {
            @Override
            public void onAppClick(AppsEntity entity) {

                // A locked tile shows a dialog that can open ERP settings and opens no module.
                if (entity.isLocked()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.app_name)
                            .setMessage("未检测到所属企业的ERP配置,是否去查看?")
                            .setPositiveButton("查看", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityNavigator.openErpSettings(getActivity());
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create()
                            .show();
                } else {
                    // The analytics event name is the tile name with a fixed prefix.
                    Analytics.trackEvent(getActivity(), "HOME_ERP_" + entity.name);
                    if (TextUtils.equals("POS", entity.key)) {
                        openApp(entity);
                    } else if (TextUtils.equals("INVENTORY", entity.key)) {
                        // The inventory tile starts the separately installed app; if that app is
                        // missing, a dialog offers to open its download page in a browser.
                        if (isInventoryInstalled(getActivity())) {
                            launchInventory(getActivity());
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("提示")
                                    .setMessage("您尚未安装优库盘点 ，是否前去下载？")
                                    .setNegativeButton("暂不安装", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.pgyer.com/wDNO"));
                                            startActivity(intent);
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    } else if (TextUtils.equals("MONITOR_CODE", entity.key)) {
                        handleAppClick(entity, false);
                    } else if (TextUtils.equals("VIP_MANAGER", entity.key)) {
                        // A first tap passes secondEnsure false, so modules that need ERP auth get
                        // the local config check.
                        openWithAuthCheck(entity, false, false);
                    } else if (TextUtils.equals("SEARCH_GOODS", entity.key)) {
                        openWithAuthCheck(entity, false, false);
                    } else if (TextUtils.equals("SHIPPING_ORDER", entity.key)) {
                        openWithAuthCheck(entity, false, false);
                    } else if (TextUtils.equals("MATERIAL_REPORT", entity.key)) {
                        openWithAuthCheck(entity, false, false);
                    } else if (TextUtils.equals("REPORT_CENTER", entity.key)) {
                        openWithAuthCheck(entity, false, false);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Picks the token for the module. Modules that need ERP auth use the handle token of the
     * session facade stored under the cookie key, and a missing facade or empty token ends the
     * open without feedback. Other modules use the client session token. Only the shipping order
     * receives the token, as the KEY_OPERATOR extra; other known keys open through the navigator
     * once a token exists, and unknown keys do nothing.
     */
    private void openAppModule(final AppsEntity entity) {
        String token;
        if (entity.isNeedERPAuth()) {
            String cookieKey = ERPModuleEntity.getCookieKey(entity.key);
            FacadesEntity cookie = SessionManager.getInstance().getFacade(cookieKey);
            if (cookie == null) {
                return;
            }
            Pair<String, ?> handleToken = cookie.handleToken();
            if (handleToken == null || TextUtils.isEmpty(handleToken.first)) {
                return;
            }
            token = handleToken.first;
        } else {
            token = ClientUserManager.getInstance().getSessionToken();
        }
        if (!TextUtils.isEmpty(token)) {
            if (TextUtils.equals("SHIPPING_ORDER", entity.key)) {
                Intent intent = new Intent(getActivity(), ShipOrderListActivity.class);

                Bundle extras = new Bundle();
                extras.putString("KEY_OPERATOR", token);
                intent.putExtras(extras);
                startActivity(intent);
            } else if (TextUtils.equals("VIP_MANAGER", entity.key)) {
                ActivityNavigator.openCustomerVipSearch(getActivity());
            } else if (TextUtils.equals("MATERIAL_REPORT", entity.key)) {
                ActivityNavigator.openPosGoodsSalesRankList(getActivity());
            } else if (TextUtils.equals("REPORT_CENTER", entity.key)) {
                ActivityNavigator.openReportCenter(getActivity());
            } else if (TextUtils.equals("SEARCH_GOODS", entity.key)) {
                ActivityNavigator.openMaterielQueryDesktop(getActivity());
            }
        }
    }
}
