/*
 * Stores company-level settings in the app's default SharedPreferences: a shop org guid, an
 * HXAPPKEY value and a user primary value. syncChainConfig fetches the first two from the server
 * with a "SyncChainConfig" facade request that carries the cached auth header. It parses the JSON
 * reply on an I/O thread and saves both values. It then reports on the main thread whether the app
 * key changed from an earlier non-empty value. The getters return an empty string for a missing
 * key, and clearCompanyInfo removes all three keys in one commit.
 */
package com.welritor.erp.chain.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.erp.chain.MyApplication;
import com.welritor.erp.library.config.AuthHeaderCache;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CompanyPrefs {

    public static void clearCompanyInfo() {
        // All three company keys are removed in one synchronous commit.
        SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(MyApplication.instance.applicationContext);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove("company_shop_orgguid");
        edit.remove("company_hx_app_key");
        edit.remove("company_user_primary_value");
        edit.commit();
    }


    public static void syncChainConfig(final Context context, final SyncCallback callback) {
        SimpleRxConnectManager.request(context, CompanyPrefs.class, new FacadeProtocol(ServerConfig.getServerUrl(),
                "handle",
                "SyncChainConfig", null)
                .withToken(AuthHeaderCache.getInstance().getHeader()), new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> source) {
                // The mapping runs on Schedulers.io, which keeps the preference reads and the
                // synchronous commit off the main thread; the result moves to the main thread
                // before the callback runs.
                source.observeOn(Schedulers.io()).map(new Func1<Pair<Message, Message>, Boolean>() {
                    @Override
                    public Boolean call(Pair<Message, Message> result) {
                        Message error = result.second;
                        // A non-null second message means the request failed, and the callback
                        // receives false.
                        if (error == null) {
                            ResponseProtocol protocol = (ResponseProtocol) result.first.protocol;
                            JsonNode jsonNode = (JsonNode) protocol.getResponse();
                            // An empty or absent JSON body also yields false and leaves the stored
                            // values unchanged.
                            if (jsonNode != null && jsonNode.size() > 0) {
                                String oldHxAppKey = CompanyPrefs.getHxAppKey();
                                String hxAppKey = jsonNode.get("HXAPPKEY").asText();
                                // True only when a previous key existed and differs: a first sync
                                // from "" to "K1" gives false, while "K1" to "K2" gives true.
                                boolean saveNeeded = !TextUtils.isEmpty(oldHxAppKey) && !TextUtils.equals(oldHxAppKey, hxAppKey);
                                String shopOrgGuid = jsonNode.get("SHOPORGGUID").asText();
                                // Saved whether or not the key changed, so the stored values track
                                // the latest reply.
                                CompanyPrefs.saveCompanyInfo(shopOrgGuid, hxAppKey);
                                return saveNeeded;
                            }
                        }
                        return false;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                callback.onResult(aBoolean);
                            }
                        }, new Action1<Throwable>() {
                            // Exceptions thrown in the mapping, such as from an absent key, end
                            // here and onResult is not called.
                            @Override
                            public void call(Throwable throwable) {
                            }
                        });
            }
        });
    }

    /**
     * Read back by getUserPrimaryValue, which ClientUserManager also uses.
     */
    public static final void saveUserPrimaryValue(String state) {
        Context context = MyApplication.instance.applicationContext;
        SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("company_user_primary_value", state);
        edit.commit();
    }

    /**
     * Both values are written in one commit, so they are replaced together.
     */
    public static void saveCompanyInfo(String shopOrgGuid, String hxAppKey) {
        Context context = MyApplication.instance.applicationContext;
        SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("company_shop_orgguid", shopOrgGuid);
        edit.putString("company_hx_app_key", hxAppKey);
        edit.commit();
    }


    /**
     * Empty when no sync has saved a value yet; ShopToken then builds no token.
     */
    public static final String getShopOrgGuid() {
        Context context = MyApplication.instance.applicationContext;
        SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("company_shop_orgguid", "");
    }

    /**
     * syncChainConfig reads this before overwriting it, to decide whether the key changed.
     */
    public static final String getHxAppKey() {
        Context context = MyApplication.instance.applicationContext;
        SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("company_hx_app_key", "");
    }

    public static final String getUserPrimaryValue() {
        Context context = MyApplication.instance.applicationContext;
        SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("company_user_primary_value", "");
    }


    /**
     * onResult receives whether the app key changed from a non-empty earlier value.
     */
    public interface SyncCallback {
        void onResult(boolean b);
    }

}
