/*
 * Static helpers that start the app's screens: each builds an Intent for one target activity, puts
 * the extras that screen reads under fixed string keys, and starts it from the given Context or,
 * for the ForResult variants, from an Activity so the result comes back to it. No state is kept
 * between calls; the shared inputs are static values read at call time, such as the secondary
 * theme color, the module cookie keys from ERPModuleEntity, the server address and the current
 * token. Report screens go through one private helper, and web pages go through
 * WebActivityLauncher. To-do events are routed to a web screen or a native screen depending on
 * their fields.
 */
package com.welritor.erp.chain.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.erp.chain.MyApplication;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.db.entity.AppMoudleEntity;
import com.welritor.erp.chain.db.entity.ERPModuleEntity;
import com.welritor.erp.chain.db.entity.TodoEventEntity;
import com.welritor.erp.chain.db.entity.UserChartEntity;
import com.welritor.erp.chain.im.activity.AddPrimeGoodsActivity;
import com.welritor.erp.chain.im.activity.AddUserLabelActivity;
import com.welritor.erp.chain.im.activity.MembersListActivity;
import com.welritor.erp.chain.im.activity.OrderManagerActivity;
import com.welritor.erp.chain.im.activity.PrimeGoodsActivity;
import com.welritor.erp.chain.im.activity.RecentOrderActivity;
import com.welritor.erp.chain.im.activity.UserTagsActivity;
import com.welritor.erp.chain.im.activity.VIPProfileActivity;
import com.welritor.erp.chain.ui.activity.AuthActivity;
import com.welritor.erp.chain.ui.activity.CompanyArticleActivity;
import com.welritor.erp.chain.ui.activity.CompanyShareQRCodeActivity;
import com.welritor.erp.chain.ui.activity.DiseaseGroupActivity;
import com.welritor.erp.chain.ui.activity.DiseaseListActivity;
import com.welritor.erp.chain.ui.activity.DiseaseSearchActivity;
import com.welritor.erp.chain.ui.activity.DrugFactoryDataActivity;
import com.welritor.erp.chain.ui.activity.DrugGroupActivity;
import com.welritor.erp.chain.ui.activity.DrugListActivity;
import com.welritor.erp.chain.ui.activity.DrugRelateInfoActivity;
import com.welritor.erp.chain.ui.activity.ERPSettingActivity;
import com.welritor.erp.chain.ui.activity.IndustryNewsActivity;
import com.welritor.erp.chain.ui.activity.MaterielQueryDesktopActivity;
import com.welritor.erp.chain.ui.activity.MonitorCodeCollectionActivity;
import com.welritor.erp.chain.ui.activity.MonitorCodeUploadActivity;
import com.welritor.erp.chain.ui.activity.NewsUserReadActivity;
import com.welritor.erp.chain.ui.activity.POSGoodsQuickSearchActivity;
import com.welritor.erp.chain.ui.activity.POSGoodsSalesRankListActivity;
import com.welritor.erp.chain.ui.activity.ReportCenterActivity;
import com.welritor.erp.chain.ui.activity.ScannerActivity;
import com.welritor.erp.chain.ui.activity.SearchActivity;
import com.welritor.erp.chain.ui.activity.ShippingOrderInfoActivity;
import com.welritor.erp.chain.ui.activity.ToDoEventInfoActivity;
import com.welritor.erp.chain.ui.activity.ToDoEventsActivity;
import com.welritor.erp.chain.ui.activity.ToDoWebActivity;
import com.welritor.erp.chain.ui.activity.TodayActionActivity;
import com.welritor.erp.chain.ui.activity.VipMessageListActivityNew;
import com.welritor.erp.chain.ui.member.CustomerVIPInfoActivity;
import com.welritor.erp.chain.ui.member.CustomerVIPSearchActivity;
import com.welritor.erp.chain.ui.pos.CustomerRecordInfoActivity;
import com.welritor.erp.chain.ui.pos.printer.WifiPrinterActivity;
import com.welritor.erp.chain.web.WebActivityLauncher;
import com.welritor.erp.library.bi.ReportFilterActivity;
import com.welritor.erp.library.bi.model.ReportItem;
import com.welritor.erp.library.config.ServerAddress;

/**
 * No fields or constructor are declared and every method is static, so callers use the class
 * without an instance.
 */
public class ActivityNavigator {
    /**
     * Wraps a table report in a ReportItem of type "table" and hands it to openReportFilter. The
     * title text serves both as the item's name and as the screen title, and the cookie key is
     * passed on unchanged.
     */
    public static final void openTableReport(Context ctx, String TargetCookieKey, String reportCode, String reportTitleText) {
        openReportFilter(ctx, TargetCookieKey, reportTitleText, new ReportItem("", reportCode, "table", reportTitleText));
    }

    public static final void openChartReport(Context ctx, String TargetCookieKey, UserChartEntity chartEntity) {
        // The chart's ERP report code identifies the report. setChart then copies the chart type
        // and the x and y columns, so the filter screen has both the report and its chart
        // settings. chartEntity is read field by field, so it must not be null.
        ReportItem item = new ReportItem("", chartEntity.ERPReportCode, "chart", chartEntity.name);
        item.setChart(chartEntity.name, chartEntity.chatType, chartEntity.xColumns, chartEntity.yColumns);
        openReportFilter(ctx, TargetCookieKey, chartEntity.name, item);
    }

    /**
     * Shared end point of both report methods. The filter screen reads the cookie key, the title
     * and the parcelable ReportItem under these three keys, so renaming a key here leaves that
     * screen without its value.
     */
    private static final void openReportFilter(Context ctx, String TargetCookieKey, String reportTitle, ReportItem item) {
        Intent intent = new Intent(ctx, ReportFilterActivity.class);
        Bundle args = new Bundle();
        args.putString("TARGET_COOKIE_KEY", TargetCookieKey);
        args.putString("report_title", reportTitle);
        args.putParcelable("report", item);
        intent.putExtras(args);
        ctx.startActivity(intent);
    }

    public static final void openDrugDetailWeb(Context ctx, String GUID, String title) {
        // The drug page is addressed by its GUID as a query parameter on a fixed base address, not
        // the configured server. The launcher gets the tag "DRUG_DETAIL".
        String url = String.format("%sMedicineDetail?GUID=%s", "http://drugs.example:8021/", GUID);
        WebActivityLauncher.startWebActivity(ctx, url, title, "DRUG_DETAIL");
    }

    public static final void openDiseaseDetailWeb(Context ctx, String GUID, String title) {
        // The configured server URL is joined directly in front of the page name, so it must end
        // with a path separator for the address to be valid.
        String url = String.format("%sDiseaseDetail?GUID=%s", ServerAddress.getServerUrl(), GUID);
        WebActivityLauncher.startWebActivity(ctx, url, title, "DISEASE_DETAIL");
    }

    public static final void openScanner(Context context){
        Intent intent = new Intent(context,ScannerActivity.class);
        context.startActivity(intent);
    }

    /**
     * The caller's bundle is passed on whole, so it must hold whatever keys
     * CustomerVIPInfoActivity reads. openCustomerVipInfoForResult builds the same intent but waits
     * for a result.
     */
    public static final void openCustomerVipInfo(Context ctx,Bundle bundle) {
        Intent intent = new Intent(ctx, CustomerVIPInfoActivity.class);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }



    /**
     * The order GUID and the operator travel under separate keys in one bundle.
     */
    public static final void openShippingOrderInfo(Context context, String operator, String orderGuid) {
        Intent intent = new Intent(context, ShippingOrderInfoActivity.class);
        Bundle args = new Bundle();
        args.putString("KEY_OPERATOR", operator);
        args.putString("KEY_ORDER_GUID", orderGuid);
        intent.putExtras(args);
        context.startActivity(intent);
    }


    public static final void openCustomerRecordInfo(Context context, String customerRecordId) {
        Intent intent = new Intent(context, CustomerRecordInfoActivity.class);
        // The record id is the only extra and goes straight onto the intent without a bundle.
        intent.putExtra("key_record_id", customerRecordId);
        context.startActivity(intent);
    }

    public static final void openDiseaseList(Context ctx,String ContentGUID, String ContentName) {
        Intent intent = new Intent(ctx, DiseaseListActivity.class);
        // The disease and drug list and group screens get the secondary theme color under the
        // "primary_color" key, so they are drawn in that color.
        intent.putExtra("primary_color", ThemeColors.secondaryColor);
        intent.putExtra("guid", ContentGUID);
        intent.putExtra("title", ContentName);
        ctx.startActivity(intent);
    }

    public static final void openDrugRelateInfo(Context context, String GUID, String title) {
        Intent intent = new Intent(context, DrugRelateInfoActivity.class);
        intent.putExtra("GUID", GUID);
        intent.putExtra("TITLE", title);
        context.startActivity(intent);
    }


    public static final void openCustomerVipSearchFromPrimary(Context context, String primaryId){
        // Unlike openCustomerVipSearch, which sends no extras, this marks the search with
        // from_primary set to true and passes primary_id along with it.
        Intent intent = new Intent(context, CustomerVIPSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_primary",true);
        bundle.putString("primary_id",primaryId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static final void openDrugList(Context ctx, String parent_guid, String title) {
        Intent intent = new Intent(ctx, DrugListActivity.class);
        intent.putExtra("primary_color", ThemeColors.secondaryColor);
        // Same extras as openDiseaseList, except that the GUID goes under "parent_guid" rather
        // than "guid".
        intent.putExtra("parent_guid", parent_guid);
        intent.putExtra("title", title);
        ctx.startActivity(intent);
    }

    /**
     * 打开通过码工单上传
     *
     * @param ctx
     */
    public static final void openMonitorCodeUpload(Context ctx, String BillNO) {
        Intent intent = new Intent(ctx, MonitorCodeUploadActivity.class);
        // The bill number is the only extra, under the key "BillNO".
        intent.putExtra("BillNO", BillNO);
        ctx.startActivity(intent);
    }

    /**
     * 打开通过码工单采集
     *
     * @param ctx
     */
    public static final void openMonitorCodeCollection(Context ctx) {
        ctx.startActivity(new Intent(ctx, MonitorCodeCollectionActivity.class));
    }

    /**
     * The MONITOR_CODE tile: the monitor code collection.
     */
    public static final void openMonitorCode(Context ctx) {
        openMonitorCodeCollection(ctx);
    }

    /**
     * 打开疾病搜索页面
     */
    public static final void openDiseaseSearch(Context context) {
        context.startActivity(new Intent(context, DiseaseSearchActivity.class));
    }

    public static final void openSearchByType(Context context, int type) {
        Intent intent = new Intent(context, SearchActivity.class);
        // openSearch starts the same screen without this int extra.
        intent.putExtra("search_type", type);
        context.startActivity(intent);
    }

    public static final void openMaterielQueryDesktop(Context ctx) {
        Intent intent = new Intent(ctx, MaterielQueryDesktopActivity.class);
        Bundle args = new Bundle();
        // The cookie key is looked up for the module code "SEARCH_GOODS" each time this runs.
        // openReportCenter does the same with "REPORT_CENTER".
        args.putString("TARGET_COOKIE_KEY", ERPModuleEntity.getCookieKey("SEARCH_GOODS"));
        intent.putExtras(args);
        ctx.startActivity(intent);
    }

    public static final void openSearch(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    public static final void openReportCenter(Context ctx) {
        Intent intent = new Intent(ctx, ReportCenterActivity.class);
        Bundle args = new Bundle();
        args.putString("TARGET_COOKIE_KEY", ERPModuleEntity.getCookieKey("REPORT_CENTER"));
        intent.putExtras(args);
        ctx.startActivity(intent);
    }

    public static final void openTodayAction(Context ctx) {
        ctx.startActivity(new Intent(ctx, TodayActionActivity.class));
    }

    /**
     * 打开快速查询POS商品资料Activity
     *
     * @param inputInfo 查询的条件
     */
    public static final void openPosGoodsQuickSearch(Context context, String inputInfo) {
        Intent intent = new Intent(context, POSGoodsQuickSearchActivity.class);
        // Only a non-empty query is passed on. For null or "" no bundle is added, so the screen
        // gets no INPUTINFO extra at all.
        if (!TextUtils.isEmpty(inputInfo)) {
            Bundle args = new Bundle();
            args.putString("INPUTINFO", inputInfo);
            intent.putExtras(args);
        }
        context.startActivity(intent);
    }

    /**
     * 打开POS商品销售排行查询ACTIVITY
     *
     * @param context
     */
    public static final void openPosGoodsSalesRankList(Context context) {
        context.startActivity(new Intent(context, POSGoodsSalesRankListActivity.class));
    }


    public static final void openTodoEvent(Context context, TodoEventEntity event) {
        String showUrl = event.contentUrl;
        boolean isServerUrl = event.userself == 0;
        if ((isServerUrl) && !TextUtils.isEmpty(showUrl)) {
            // Replace the value after the last "=" with the current token
            StringBuilder urlBuilder = new StringBuilder();
            // Example: "a?x=1&t=old" splits into "a?x", "1&t", "old" and is rebuilt as "a?x=1&t="
            // plus the token. The limit -1 keeps a trailing empty value, so "a?x=1&t=" gets the
            // token too, and a URL with no "=" has no value to replace and opens as it is.
            String[] urlParams = showUrl.split("=", -1);
            for (int i = 0; i < urlParams.length - 1; i++) {
                urlBuilder.append(urlParams[i]).append("=");
            }
            // The token is read when the event is opened, so the page gets whatever token the
            // session holds at that moment.
            urlBuilder.append(urlParams.length > 1 ? AppFacadeToken.getInstance().getToken() : showUrl);
            Intent intent = new Intent(context, ToDoWebActivity.class);
            intent.putExtra("title", event.event);
            intent.putExtra("target_url", urlBuilder.toString());
            // The URL may now carry the session token, so sharing is turned off for this page.
            intent.putExtra("web_shareable", false);
            intent.putExtra("KEY_TODO_GUID", event.guid);
            // This is always true on this branch, because the branch is reached only when userself
            // is 0.
            intent.putExtra("KEY_IS_SERVER", isServerUrl);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, ToDoEventInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("event", event);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    public static final void openToDoEvents(Context context) {
        context.startActivity(new Intent(context, ToDoEventsActivity.class));
    }

    public static final void openCompanyShareQrCode(Context context) {
        Intent intent = new Intent(context, CompanyShareQRCodeActivity.class);
        context.startActivity(intent);
    }

    public static final void openDrugGroup(Context context) {
        Intent intent = new Intent(context, DrugGroupActivity.class);
        intent.putExtra("primary_color", ThemeColors.secondaryColor);
        context.startActivity(intent);
    }

    public static final void openDiseaseGroup(Context context) {
        Intent intent = new Intent(context, DiseaseGroupActivity.class);
        intent.putExtra("primary_color", ThemeColors.secondaryColor);
        context.startActivity(intent);
    }

    public static void openErpSettings(Context context) {
        Intent intent = new Intent(context, ERPSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开主页新闻信息页面
     *
     * @param context
     */
    public static final void openIndustryNews(Context context) {
        Intent intent = new Intent(context, IndustryNewsActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开新闻已阅列表
     *
     * @param context
     */
    public static final void openNewsUserRead(Context context, String guid) {
        Intent intent = new Intent(context, NewsUserReadActivity.class);
        intent.putExtra("KEY_NEWS_GUID", guid);
        context.startActivity(intent);
    }

    /**
     * 打开会员资料信息页面
     *
     * @param context
     */
    public static final void openCustomerVipSearch(Context context) {
        Intent intent = new Intent(context, CustomerVIPSearchActivity.class);
        context.startActivity(intent);
    }

    public static final void openAuthActivity(Context context, boolean clearCurrent) {
        // The current session is cleared before the intent is built, so the login screen starts
        // after the clearing has run.
        if (clearCurrent) {
            MyApplication.clearCurrentSession();
        }
        Intent intent = new Intent(context, AuthActivity.class);

        // CLEAR_TASK together with NEW_TASK removes the task's existing activities, which leaves
        // the auth screen alone on the back stack so Back cannot return to a screen of the old
        // session. NEW_TASK also lets a non-Activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static final void openDrugFactoryData(Context context, String drugName) {
        Intent intent = new Intent(context, DrugFactoryDataActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("drugname", drugName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static final void openAppModule(Context context, AppMoudleEntity appMoudle) {
        // Acts only on modules whose action is exactly "WEB" and whose value is not empty. A
        // different action, a null action or an empty URL does nothing and raises no error. The
        // value is passed through formatURLValue first, and no tag is given, unlike the drug and
        // disease pages.
        if (TextUtils.equals("WEB", appMoudle.getAction())) {
            final String url = appMoudle.getValue();
            if (!TextUtils.isEmpty(url)) {
                WebActivityLauncher.startWebActivity(context, AppMoudleEntity.formatURLValue(url), appMoudle.getName(), null);
            }
        }
    }

    /**
     * An Activity is required here because only an Activity can receive the result in
     * onActivityResult.
     */
    public static final void openCustomerVipInfoForResult(Activity ctx,Bundle bundle,int requestCode) {
        Intent intent = new Intent(ctx, CustomerVIPInfoActivity.class);
        intent.putExtras(bundle);
        ctx.startActivityForResult(intent,requestCode);
    }

    public static final void openWifiPrinter(Activity activity){
        // -1 is the marker for "no result wanted", so this just opens the printer screen.
        openWifiPrinterForResult(activity, -1);
    }
    public static final void openWifiPrinterForResult(Activity activity,int result) {
        Intent intent = new Intent(activity, WifiPrinterActivity.class);
        // Any code other than -1 sets KEY_SELECT to true and starts the screen for a result, which
        // comes back with that code. -1 starts it normally without the flag.
        if (result != -1) {
            intent.putExtra("KEY_SELECT", true);
            activity.startActivityForResult(intent, result);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openMembersList(Context context) {
        Intent intent = new Intent(context, MembersListActivity.class);
        context.startActivity(intent);
    }

    public static void openUserTagsForResult(Activity baseActivity, String member_id, String user_id, String tags) {
        Intent intent = new Intent(baseActivity, UserTagsActivity.class);
        Bundle data = new Bundle();
        data.putString("member_id", member_id);
        data.putString("user_id", user_id);
        data.putString("user_tags", tags);
        intent.putExtras(data);
        // The request code is fixed at 100, as in openMemberLabelEditor. The caller must match 100
        // in onActivityResult and cannot give the two screens different codes.
        baseActivity.startActivityForResult(intent, 100);
    }

    /**
     * Opens the label editor of a member; like openUserTagsForResult, the result comes back with
     * request code 100.
     */
    public static void openMemberLabelEditor(Activity activity, String member_id, String user_id, String tags) {
        Intent intent = new Intent(activity, AddUserLabelActivity.class);
        Bundle data = new Bundle();
        data.putString("member_id", member_id);
        data.putString("user_id", user_id);
        data.putString("user_tags", tags);
        intent.putExtras(data);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * 打开最近订单
     */
    public static final void openRecentOrders(Context context, String userid, String username) {
        Intent intent = new Intent(context, RecentOrderActivity.class);
        Bundle bundle = new Bundle();
        // userid and username go under lowercase keys, unlike the user_id key that the profile and
        // tag screens use.
        bundle.putString("userid", userid);
        bundle.putString("username", username);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开重点字典
     */
    public static void openPrimeGoods(Context context) {
        Intent intent = new Intent(context, PrimeGoodsActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开重点添加
     */
    public static void openAddPrimeGoodsForResult(Activity activity, int requestcode, int flag) {
        Intent intent = new Intent(activity, AddPrimeGoodsActivity.class);
        // flag is passed as an int extra, and the result returns under the caller's own request
        // code.
        intent.putExtra("flag", flag);
        activity.startActivityForResult(intent, requestcode);
    }

    /**
     * 打开用户信息页面
     */
    public static void openVipProfileById(Context context, String userid) {
        // Always passes enable_chat as true.
        openVipProfile(context, userid, true);
    }

    public static void openVipMessageList(Context context) {
        Intent intent = new Intent(context, VipMessageListActivityNew.class);
        context.startActivity(intent);
    }

    public static void openVipProfile(Context context, String userid, boolean enable_chat) {
        Intent intent = new Intent(context, VIPProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userid);
        // Carries the caller's enable_chat choice to the profile screen. openVipProfileById always
        // sets it to true.
        bundle.putBoolean("enable_chat", enable_chat);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openCompanyArticle(Context context) {
        Intent intent = new Intent(context, CompanyArticleActivity.class);
        context.startActivity(intent);
    }

    public static void openOrderManager(Context context) {
        Intent intent = new Intent(context, OrderManagerActivity.class);
        context.startActivity(intent);
    }

}
