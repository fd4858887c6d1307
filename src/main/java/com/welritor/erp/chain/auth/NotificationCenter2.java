/*
 * Integer ids for notifications, numbered by a static counter from 3000 in declaration order.
 * Fields assigned from another field reuse that id instead of taking a new one. The ids come from
 * a non-constant expression, so they are not compile-time constants: they cannot be case labels
 * and are resolved when the class initializes. Inserting a new counted field in the middle shifts
 * every later id by one, so new ones belong at the end.
 */
package com.welritor.erp.chain.auth;

/**
 * App notification ids (3000 on), on top of the library's. Two names given to one id are one
 * event under the poster's and the observer's name.
 */
public class NotificationCenter2 extends com.welritor.erp.library.callback.NotificationCenter2 {

    /**
     * Must be declared before the counted fields, since static fields start in textual order.
     */
    private static int chainTotalEvents = 3000;

    /**
     * These two reuse the superclass's ids, so no number is taken from the counter.
     */
    public static final int erpConfigLoaded = erpConfigChanged;
    public static final int erpVersionChanged = erpVersionLoaded;

    /**
     * facadeConfigChanged gets 3000, facadeTokenChanged 3001, homeAppsEvent 3002.
     */
    public static final int facadeConfigChanged = chainTotalEvents++;
    public static final int facadeTokenChanged = chainTotalEvents++;
    public static final int homeAppsEvent = chainTotalEvents++;
    /**
     * shippingNotified is 3003 and shippingOrderNotified shares it; shippingOrdersChanged is 3004
     * and finishShippingOrderInfo 3005.
     */
    public static final int shippingNotified = chainTotalEvents++;
    public static final int shippingOrderNotified = shippingNotified;
    public static final int shippingOrdersChanged = chainTotalEvents++;
    public static final int finishShippingOrderInfo = chainTotalEvents++;

    /**
     * DASHBOARD_UPDATED is 3006, dashboardConfigChanged 3007, MODULES_UPDATED 3008.
     */
    public static final int DASHBOARD_UPDATED = chainTotalEvents++;
    public static final int dashboardDataDidUpdated = DASHBOARD_UPDATED;
    public static final int dashboardConfigChanged = chainTotalEvents++;
    public static final int dashboardConfigDidChanged = dashboardConfigChanged;
    public static final int MODULES_UPDATED = chainTotalEvents++;
    // The dashboard's sections follow the DASHBOARD modules, so a module sync refreshes its config.
    public static final int dashboardConfigNeedRefresh = MODULES_UPDATED;
    public static final int appModulesUpdated = MODULES_UPDATED;
    public static final int TODAY_ACTION_UPDATED = chainTotalEvents++;
    public static final int todayActionDidUpdated = TODAY_ACTION_UPDATED;
    public static final int TODAY_TASK_UPDATED = chainTotalEvents++;
    public static final int crmTaskDidUpdated = TODAY_TASK_UPDATED;
    public static final int TODO_EVENTS_UPDATED = chainTotalEvents++;
    public static final int todoEventDidUpdated = TODO_EVENTS_UPDATED;
    public static final int todoEventsChanged = TODO_EVENTS_UPDATED;
    public static final int NOTIFY_TODO_CHANGED = TODO_EVENTS_UPDATED;

    public static final int USER_PROFILE_UPDATED = chainTotalEvents++;
    public static final int userProfileDidUpdated = USER_PROFILE_UPDATED;
    public static final int didUserProfileChanged = USER_PROFILE_UPDATED;
    /**
     * USER_SAVED is 3013 and USER_RESTORED shares it, so observers of a restore also run when a
     * user is saved.
     */
    public static final int USER_SAVED = chainTotalEvents++;
    public static final int USER_RESTORED = USER_SAVED;
    public static final int didUserInfoChanged = USER_SAVED;
    public static final int didSystemConfigChanged = chainTotalEvents++;
    public static final int didSignStateChanged = chainTotalEvents++;

    public static final int cartGoodsChanged = chainTotalEvents++;
    public static final int CART_CHANGED = cartGoodsChanged;
    public static final int primeGoodsDataUpdated = chainTotalEvents++;
    public static final int CACHED_GOODS_CHANGED = primeGoodsDataUpdated;
    /**
     * PRIME_GOODS_REFRESH is 3018; notificationName and vipMessageSync both resolve to it, so one
     * post reaches observers under all three names.
     */
    public static final int PRIME_GOODS_REFRESH = chainTotalEvents++;
    public static final int notificationName = PRIME_GOODS_REFRESH;
    public static final int companyNewsChanged = chainTotalEvents++;
    public static final int companyNewsUpdated = companyNewsChanged;

    public static final int localContactsLoaded = chainTotalEvents++;
    public static final int membersDataUpdated = chainTotalEvents++;
    public static final int membersDataChanged = membersDataUpdated;
    public static final int memberUpdated = chainTotalEvents++;
    public static final int memberDidUpdated = memberUpdated;
    public static final int updateVIPCustomer = chainTotalEvents++;
    public static final int vipInfoChanged = updateVIPCustomer;
    public static final int vipMessageSync = notificationName;
    public static final int drugRemindDataUpdated = chainTotalEvents++;
    public static final int drugRemindCacheUpdated = drugRemindDataUpdated;
    public static final int drugRemindNotification = drugRemindDataUpdated;
    /**
     * shareSucceeded takes 3025, the last id counted from this class.
     */
    public static final int shareSucceeded = chainTotalEvents++;
}
