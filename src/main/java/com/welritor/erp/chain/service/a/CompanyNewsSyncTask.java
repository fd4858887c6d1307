/*
 * Pulls company news from the server and merges it into local storage. performSync sends a
 * "GetCompanyNews" request with the company code and the two last-update times held by
 * MessagesStorage. For a response without ERROR, syncNews parses it on an io thread and upserts
 * the items with insertOrUpdateCompanyNews. It then posts companyNewsChanged on the main thread
 * when at least one item was stored. Parsing also saves the server's enable_record flag in the
 * "companynews" preferences.
 */
package com.welritor.erp.chain.service.a;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.chain.MyApplication;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.model.CompanyNewsEntity;
import com.welritor.erp.library.config.AuthPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CompanyNewsSyncTask implements SyncHandler {

    /**
     * Private "companynews" preferences, holding the "enable_Record" value written during parsing.
     * They are opened from the application context, so callers need no Context.
     */
    public static SharedPreferences getPreferences() {
        return MyApplication.instance.applicationContext.getSharedPreferences("companynews", Context.MODE_PRIVATE);
    }

    @Override
    public void performSync(Intent intent, Context context) {
        Map<String, Object> params = new FacadeArgs.MapBuilder()
                .build();
        params.put("ORGGUID", AuthPreferences.getCompanyCode());

        // Both times come from data already stored by earlier upserts, so each request depends on
        // what previous syncs saved.
        Long newsLastTime = MessagesStorage.getInstance().getNewsDataUpTime();
        Long userLastTime = MessagesStorage.getInstance().getNewsUserDateUpTime();
        params.put("NEWSLASTTIME", newsLastTime);
        params.put("LASTTIME", userLastTime);

        XProtocol protocol = new XProtocol(ServerConfig.getServerUrl(), "handle", "GetCompanyNews", params);
        protocol.withToken(AppFacadeToken.getInstance().getToken());

        XConnectionManager.getInstance()
                .sendXRequest(protocol, new XDelegate() {
                    @Override
                    public void run(JsonNode response, Exception ex) {
                        // A transport exception or an ERROR field in the body drops the response,
                        // so nothing is stored or posted.
                        if (ex == null && !response.has("ERROR")) {
                            syncNews(response);
                        }
                    }
                });
    }

    private void syncNews(final JsonNode response) {
        // The first observeOn moves parsing off the thread that delivered the network callback.
        RxObservable.just(response)
                .observeOn(Schedulers.io())
                .map(new Func1<JsonNode, List<CompanyNewsEntity>>() {
                    @Override
                    public List<CompanyNewsEntity> call(JsonNode jsonNode) {
                        final List<CompanyNewsEntity> messageEntities = parseCompanyNews(jsonNode);
                        if (messageEntities == null) {
                            return null;
                        }
                        return messageEntities;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<List<CompanyNewsEntity>, Integer>() {
                    @Override
                    public Integer call(List<CompanyNewsEntity> companyNewsList) {
                        // A null list from parsing counts as size 0, so no database write happens
                        // and the subscriber receives 0.
                        int size = companyNewsList == null ? 0 : companyNewsList.size();
                        if (size != 0) {
                            MessagesStorage.getInstance().insertOrUpdateCompanyNews(companyNewsList);
                        }
                        return size;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // For example, storing 3 items gives 3 and posts companyNewsChanged once;
                        // 0 posts nothing.
                        if (result > 0) {
                            NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.companyNewsChanged);
                        }
                    }
                });
    }

    private List<CompanyNewsEntity> parseCompanyNews(JsonNode response) {
        JsonNode items;
        int size;
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        // path plus asText("0") stores "0" when enable_record is absent. commit writes
        // synchronously, which is acceptable here because this runs on an io thread.
        editor.putString("enable_Record", response.path("enable_record").asText("0"));
        editor.commit();

        JsonNode data = response.get("data");

        // When the data array is empty, null is returned and the user array is never read.
        if (data.size() > 0) {
            // Keying by GUID means a repeated GUID keeps its last entry, and user records can be
            // matched by NEWSGUID.
            Map<String, CompanyNewsEntity> newsMap = new HashMap<>();

            items = data;
            size = items == null ? 0 : items.size();
            for (int i = 0; i < size; i++) {
                JsonNode node = items.get(i);
                CompanyNewsEntity newsEntity = new CompanyNewsEntity();
                String guid = node.get("GUID").asText();
                newsEntity.setGuid(guid);
                newsEntity.setCaption(node.get("CAPTION").asText());
                newsEntity.setValue(node.get("SHORTINTRODUCE").asText());
                newsEntity.setImageUrl(node.get("SHORTIMAGEURL").asText());
                newsEntity.setUrlLink(node.get("URLLINK").asText());
                newsEntity.setCreateDate(node.get("CREATEDATE").asText());
                newsEntity.setEndDate(node.get("SHAREENDDATE").asText());
                // A non-numeric UPDATED becomes 0. Both the end date and the end time are filled
                // from SHAREENDDATE.
                newsEntity.setUpdated(node.get("UPDATED").asLong(0));
                newsEntity.setEndTime(node.get("SHAREENDDATE").asText());
                newsMap.put(guid, newsEntity);
            }

            JsonNode user = response.get("user");
            items = user;
            // A missing user array gives size 0, so every news item keeps its default read and
            // share values.
            size = items == null ? 0 : items.size();
            for (int i = 0; i < size; i++) {
                JsonNode node = items.get(i);
                String newsGuid = node.get("NEWSGUID").asText();
                // User records whose NEWSGUID matches no news item in this response are skipped.
                if (newsMap.containsKey(newsGuid)) {
                    CompanyNewsEntity newsEntity = newsMap.get(newsGuid);
                    // Once read is 1 it stays 1. For example, records with ISREAD 1 and then 0 for
                    // the same news leave it at 1.
                    if (newsEntity.getIsRead() != 1) {
                        newsEntity.setIsRead(node.get("ISREAD").asInt(0));
                    }
                    // only take the user's share info when no known share type is set yet
                    if (newsEntity.getShareType() != 0 && newsEntity.getShareType() != 1 && newsEntity.getShareType() != 2) {
                        // A missing or non-numeric SHARETYPE stores -1, which still passes the
                        // check, so a later record for the same news can fill it in.
                        newsEntity.setShareType(node.get("SHARETYPE").asInt(-1));
                        newsEntity.setShareDesc(node.get("SHARENAME").asText());
                    }
                    // Every matched item is forced to type 0 and weight 0. hUpdated takes the user
                    // record's UPDATED, kept apart from the news UPDATED.
                    newsEntity.setType(0);
                    newsEntity.setWeight(0);
                    newsEntity.sethUpdated(node.get("UPDATED").asLong(0));
                }
            }

            // The list follows HashMap order, not the server's order.
            return new ArrayList<CompanyNewsEntity>(newsMap.values());
        }
        return null;
    }
}
