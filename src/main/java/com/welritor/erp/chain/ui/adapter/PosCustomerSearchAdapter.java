/*
 * Searches stored POS customers for a substring of the customer number and shows the results
 * through the base adapter. scheduleSearch delays each search with a Timer so rapid keyword
 * changes start one query. queryCustomers runs the database query on the io scheduler and replaces
 * the list on the main thread. The searching flag keeps one query in flight, and the timer retries
 * until a new one can start.
 */
package com.welritor.erp.chain.ui.adapter;

import android.content.Context;

import com.welritor.android.rx.RxObservable;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.PosCustomerDao;
import com.welritor.erp.chain.db.entity.PosCustomerEntity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PosCustomerSearchAdapter extends PosCustomerBaseAdapter {

    /**
     * Set true before a query starts and cleared on the main thread once its results are applied.
     * While it is true, queryCustomers ignores calls.
     */
    private boolean searching;

    private Timer timer;

    public PosCustomerSearchAdapter(Context context) {
        super(context);
    }

    private void queryCustomers(final String keyword) {
        if (!searching) {
            searching = true;
            RxObservable.just(keyword)
                    .observeOn(Schedulers.io())
                    .map(new Func1<String, List<PosCustomerEntity>>() {
                        @Override
                        public List<PosCustomerEntity> call(String s) {
                            // The pattern wraps the keyword in % on both sides, so it matches any
                            // customer number containing it: "12" matches "A123".
                            return MessagesStorage.getInstance().openWritableDb().getPosCustomerDao()
                                    .queryBuilder()
                                    .where(PosCustomerDao.Properties.CustomerNo.like("%" + keyword + "%"))
                                    .list();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<PosCustomerEntity>>() {
                        @Override
                        public void call(List<PosCustomerEntity> customerEntities) {
                            customers.clear();
                            if (customerEntities != null && customerEntities.size() > 0) {
                                customers.addAll(customerEntities);
                            }
                            notifyDataSetChanged();
                            searching = false;
                        }
                    });
        }
    }

    public void scheduleSearch(final String keyword) {
        // Replace any pending search timer with one for the new keyword
        try {
            // Cancelling the previous timer makes only the latest keyword run. Typing "a" then
            // "ab" within 200 ms gives one query, for "ab".
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The timer fires first after 200 ms and then every 500 ms while an earlier query is
        // still running, and stops once the query for this keyword has started.
        final Timer searchTimer = new Timer();
        timer = searchTimer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!searching) {
                    queryCustomers(keyword);
                    searchTimer.cancel();
                }
            }
        }, 200, 500);
    }
}
