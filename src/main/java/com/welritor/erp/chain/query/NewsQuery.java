package com.welritor.erp.chain.query;

import com.welritor.android.rx.RxObservable;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.NewsSyncDao;
import com.welritor.erp.chain.model.CompanyNewsEntity;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class NewsQuery {

    /**
     * Counts news whose IsRead is not 1 by loading every matching row and taking the list size; a
     * null list counts as 0.
     */
    public static int countUnreadNews() {
        QueryBuilder<CompanyNewsEntity> queryBuilder = MessagesStorage.getInstance().openReadableDb().getNewsDao().queryBuilder();
        queryBuilder.where(unreadCondition(2));
        List<CompanyNewsEntity> newsList = queryBuilder.list();
        return newsList != null ? newsList.size() : 0;
    }

    /**
     * readType 0 applies no read filter, 2 keeps rows with IsRead not equal to 1, and any other
     * value keeps rows with IsRead equal to 1. shareType 0 applies no share filter, 2 keeps
     * ShareType outside 0, 1 and 2, and any other value keeps ShareType in that set.
     */
    public static Observable<List<CompanyNewsEntity>> observeNews(final int readType, final int shareType) {
        return RxObservable.create(new Observable.OnSubscribe<List<CompanyNewsEntity>>() {
            @Override
            public void call(Subscriber<? super List<CompanyNewsEntity>> subscriber) {
                NewsSyncDao dao = MessagesStorage.getInstance().openReadableDb().getNewsDao();
                QueryBuilder<CompanyNewsEntity> queryBuilder = dao.queryBuilder();

                WhereCondition readFilter = unreadCondition(readType);
                WhereCondition shareFilter = shareTypeCondition(shareType);

                if (readFilter != null && shareFilter != null) {
                    // With readType 2 the two filters are joined by OR; otherwise they are joined
                    // by AND.
                    if (readType == 2) {
                        queryBuilder.whereOr(readFilter, shareFilter);
                    } else {
                        queryBuilder.where(readFilter, shareFilter);
                    }
                } else if (readFilter != null && shareFilter == null) {
                    queryBuilder.where(readFilter);
                } else if (readFilter == null && shareFilter != null) {
                    queryBuilder.where(shareFilter);
                } else {
                    // When both types are 0, every row is emitted.
                    subscriber.onNext(dao.loadAll());
                    return;
                }
                subscriber.onNext(queryBuilder.list());
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Returns null for 0, which callers read as "no read filter".
     */
    private static final WhereCondition unreadCondition(int readType) {
        final WhereCondition whereCondition;
        switch (readType) {
            case 0:
                whereCondition = null;
                break;
            case 2:
                whereCondition = NewsSyncDao.Properties.IsRead.notEq(Integer.valueOf(1));
                break;
            default:
                whereCondition = NewsSyncDao.Properties.IsRead.eq(Integer.valueOf(1));
                break;
        }
        return whereCondition;
    }

    /**
     * Returns null for 0, which callers read as "no share filter".
     */
    private static final WhereCondition shareTypeCondition(int sharetype) {
        final WhereCondition whereCondition;
        switch (sharetype) {
            case 0:
                whereCondition = null;
                break;
            case 2:
                whereCondition = NewsSyncDao.Properties.ShareType.notIn(Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2));
                break;
            default:
                whereCondition = NewsSyncDao.Properties.ShareType.in(Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2));
                break;
        }
        return whereCondition;
    }
}
