/*
 * Reads and writes locally stored sign history records and pulls new ones from a server.
 * syncSignHistory gets the server path from the system profile and sends the Updated value of the
 * newest stored record (from getLastUpdated) as LASTTIME. It flattens the JSON reply with
 * toRecordMaps, converts the rows through ListMapper with a SignEntityConverter, and stores them
 * with saveSignHistory, which posts a SignStateEvent on RxBus. The date queries match CreateDate
 * as a plain string and return rows newest Updated first, and observeLatest reads the newest row
 * on the io scheduler.
 */
package com.welritor.erp.chain.ui.sign;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.rx.xrxbus.RxBus;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.chain.action.SystemProfileController;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.ExtSignHistoryDao;
import com.welritor.erp.chain.db.entity.ExtSignEntity;
import com.welritor.erp.chain.db.entity.SystemProfileEntity;
import com.welritor.erp.chain.ui.sign.event.SignStateEvent;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.ui.AppUpdater;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Helper for sign history records
 */
public class SignHelper {
    /**
     * Returns the WW_SIGN_SERVER value from the SYS profile group, or an empty string when that
     * entry is missing; syncSignHistory treats empty as a configuration failure and shows a toast
     * instead of sending a request.
     */
    public static String getSignServerPath() {
        SystemProfileEntity profileEntity = SystemProfileController.getInstance().getProfile("SYS", "WW_SIGN_SERVER");
        return profileEntity == null ? "" : profileEntity.getValue();
    }

    /**
     * Passes the from/end range straight to the DAO query on the readable database and returns its
     * map unchanged.
     */
    public static HashMap<String, Boolean> loadSignStates(long from, long end) {
        return ExtSignHistoryDao.loadSignStates(MessagesStorage.getInstance().openReadableDb().getDatabase(), from, end);
    }

    /**
     * The key is today's device date formatted as year-month-day with hyphens, so only records
     * whose CreateDate string has exactly that form match.
     */
    public static List<ExtSignEntity> queryToday() {
        String key = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        return MessagesStorage.getInstance().openReadableDb().getSignHistoryDao().queryBuilder()
                .where(ExtSignHistoryDao.Properties.CreateDate.eq(key))
                .orderDesc(ExtSignHistoryDao.Properties.Updated)
                .list();
    }

    public static List<ExtSignEntity> queryByDate(String date) {
        return MessagesStorage.getInstance().openReadableDb().getSignHistoryDao().queryBuilder()
                .where(ExtSignHistoryDao.Properties.CreateDate.eq(date))
                .orderDesc(ExtSignHistoryDao.Properties.Updated)
                .list();
    }

    /**
     * Incremental download: nothing is written when the path is missing or the request fails, and
     * in both cases the failure only reaches the user or the log.
     */
    public static void syncSignHistory(final Context context) {
        String path = SignHelper.getSignServerPath();
        if (TextUtils.isEmpty(path)) {
            ToastCell.show(context, "获取系统配置路径失败");
        } else {
            // On an empty table getLastUpdated gives 0, so the request then carries LASTTIME 0.
            final long lastUpdated = SignHelper.getLastUpdated();
            Map<String, Object> args = new HashMap<>();
            args.put("LASTTIME", lastUpdated);
            XProtocol protocol = new XProtocol(path, "handle", "syncSignHistory", args)
                    .withToken(AppFacadeToken.getInstance().getToken());
            XConnectionManager.getInstance().sendXRequest(protocol, new XDelegate() {
                @Override
                public void run(JsonNode entity, Exception ex) {
                    if (ex != null) {
                        AppUpdater.logError("SignQuery.syncSignHistory", ex.getMessage());
                    } else {
                        List<ExtSignEntity> items = ListMapper.convertAll(SignHelper.toRecordMaps(entity), new SignEntityConverter());
                        // A null or empty conversion result skips the database write and posts no
                        // event.
                        if (items != null && items.size() > 0) {
                            SignHelper.saveSignHistory(items);
                            RxBus.getDefault().post(new SignStateEvent());
                        }
                    }
                }
            });
        }
    }

    /**
     * insertOrReplaceInTx writes the whole list in one transaction and replaces rows that have the
     * same key, so syncing the same records twice does not duplicate them.
     */
    public static void saveSignHistory(List<ExtSignEntity> entityList) {
        //保存到数据库
        MessagesStorage.getInstance().openWritableDb().getSignHistoryDao().insertOrReplaceInTx(entityList);
        RxBus.getDefault().post(new SignStateEvent());
    }

    /**
     * Sorts by Updated descending and takes one row, so the result is the highest Updated value,
     * or 0 when the table is empty.
     */
    public static long getLastUpdated() {
        ExtSignEntity latestEntity = MessagesStorage.getInstance().openReadableDb().getSignHistoryDao().queryBuilder()
                .orderDesc(ExtSignHistoryDao.Properties.Updated)
                .limit(1)
                .unique();
        return latestEntity == null ? 0 : latestEntity.getUpdated();
    }

    /**
     * Maps type codes "0" to "3" to sign-in, sign-out, field sign-in and field sign-out labels;
     * any other value, null included, gives an empty string.
     */
    public static String getSignTypeName(String type) {
        String typeText = "";
        if (TextUtils.equals("0", type)) {
            typeText = "签到";
        } else if (TextUtils.equals("1", type)) {
            typeText = "签退";
        } else if (TextUtils.equals("2", type)) {
            typeText = "外勤签到";
        } else if (TextUtils.equals("3", type)) {
            typeText = "外勤签退";
        }
        return typeText;
    }

    /**
     * Treats the node as an array and turns each element's fields into a key-to-text map; for
     * example [{"A":1},{}] gives one map {"A":"1"}, since elements with no fields are dropped, and
     * a null node gives an empty list.
     */
    public static List<HashMap<String, String>> toRecordMaps(JsonNode jsonNode) {
        List<HashMap<String, String>> maps = new ArrayList<>();
        int count = jsonNode == null ? 0 : jsonNode.size();
        for (int i = 0; i < count; i++) {
            JsonNode record = jsonNode.get(i);
            Iterator<String> keys = record.fieldNames();
            HashMap<String, String> row = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                JsonNode item = record.get(key);
                row.put(key, item.asText());
            }
            if (row.size() > 0) {
                maps.add(row);
            }
        }
        return maps;
    }

    /**
     * The query runs at subscription time on the io scheduler and emits one value, which is null
     * when no record exists.
     */
    public static final Observable<ExtSignEntity> observeLatest() {
        return RxObservable.create(new Observable.OnSubscribe<ExtSignEntity>() {
            @Override
            public void call(Subscriber<? super ExtSignEntity> subscriber) {
                ExtSignEntity signEntity = MessagesStorage.getInstance().openReadableDb().getSignHistoryDao().queryBuilder()
                        .orderDesc(ExtSignHistoryDao.Properties.Updated)
                        .limit(1)
                        .unique();
                subscriber.onNext(signEntity);
            }
        }).subscribeOn(Schedulers.io());
    }
}
