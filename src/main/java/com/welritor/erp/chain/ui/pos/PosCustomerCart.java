/*
 * Keeps one customer's cart in two forms: PosCartGoodsEntity rows in the local database, filtered
 * by customerNo, and an in-memory list of CartSection packages that loadCartGoods rebuilds from
 * those rows. Rows arrive from a server table through loadCartFromTable in state 2, or through
 * PosCartHelper's static writers; loadCartGoods and countCartGoods skip rows in state 8. The
 * packages list is the shared state: the rebuild, getPackage and sumCartAmount all lock on it. The
 * member fields hold the attached member and an optional VIP record.
 */
package com.welritor.erp.chain.ui.pos;

import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.rx.RxObservable;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.PosCartGoodsDao;
import com.welritor.erp.chain.db.dao.PosCustomerDao;
import com.welritor.erp.chain.db.entity.ERPVIPEntity;
import com.welritor.erp.chain.db.entity.PosCartGoodsEntity;
import com.welritor.erp.chain.db.entity.PosCustomerEntity;
import com.welritor.erp.library.common.CellFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PosCustomerCart {

    public String memberNo;
    public String memberName;
    public String memberLevel;
    public final String customerNo;
    public ERPVIPEntity vip;
    /**
     * Sections in display order: first the section of goods without a package, then one section
     * per package guid. The list is guarded by its own monitor.
     */
    public final LinkedList<CartSection> packages = new LinkedList<>();
    /**
     * Running total returned by the last section's layoutIndexes during a rebuild. It is zero
     * until loadCartGoods runs, is written under the lock, and getTotalCount reads it without the
     * lock.
     */
    public int totalCount;

    /**
     * For a non-empty customerNo, creating a cart deletes every stored row of that customer, so
     * the new instance starts with no stored goods.
     */
    public PosCustomerCart(String customerNo) {
        this.customerNo = customerNo;
        clearCustomerCart();
    }

    private void clearCustomerCart() {
        if (!TextUtils.isEmpty(customerNo)) {
            final PosCartGoodsDao dao = MessagesStorage.getInstance().openWritableDb().getPosCartGoodsDao();
            dao.queryBuilder()
                    .where(PosCartGoodsDao.Properties.CustomerNo.eq(customerNo))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * LinkedList.get throws IndexOutOfBoundsException for any index outside 0 to getPackageCount()
     * minus one.
     */
    public CartSection getPackage(int packageIndex) {
        synchronized (packages) {
            return packages.get(packageIndex);
        }
    }

    /**
     * Regroups the customer's rows that are not in state 8 into sections, then emits the new
     * totalCount once on an io thread. An empty customerNo gives no rows and a count of zero.
     */
    public Observable<Integer> loadCartGoods() {
        return RxObservable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                // Each change of the cart starts a load on its own io thread: one rebuild at a time.
                synchronized (packages) {
                totalCount = 0;
                packages.clear();

                List<PosCartGoodsEntity> list = null;
                if (!TextUtils.isEmpty(customerNo)) {
                    // state 8 marks deleted rows
                    list = MessagesStorage.getInstance()
                            .openReadableDb()
                            .getPosCartGoodsDao()
                            .queryBuilder()
                            .where(PosCartGoodsDao.Properties.CustomerNo.eq(customerNo),
                                    PosCartGoodsDao.Properties.RowState.notEq(8))
                            .orderAsc(PosCartGoodsDao.Properties.PackageGuid)
                            .orderDesc(PosCartGoodsDao.Properties.Id)
                            .list();
                }

                final HashMap<String, CartSection> goodsHashMap = new HashMap<>();
                if (list != null) {
                    for (PosCartGoodsEntity goods : list) {
                        // Rows with an empty packageGuid share the key NULL. Each section keeps
                        // its rows in query order, highest Id first.
                        final String key = TextUtils.isEmpty(goods.packageGuid) ? "NULL" : goods.packageGuid;
                        if (!goodsHashMap.containsKey(key)) {
                            goodsHashMap.put(key, new CartSection(goods.packageGuid, goods.packageDesc));
                        }
                        goodsHashMap.get(key).addGoods(goods);
                    }

                    // The loose-goods section is laid out first, so it receives 0. Each section's
                    // layoutIndexes takes the running total, and its return value becomes the next
                    // start. Example: if the first section returns 3 and the next returns 5,
                    // totalCount ends at 5.
                    if (goodsHashMap.containsKey("NULL")) {
                        CartSection section = goodsHashMap.get("NULL");
                        totalCount = section.layoutIndexes(totalCount);
                        packages.addFirst(section);
                    }
                    // Packaged sections follow in HashMap iteration order, not in the query's
                    // packageGuid order.
                    for (Map.Entry<String, CartSection> entry : goodsHashMap.entrySet()) {
                        if (!TextUtils.equals("NULL", entry.getKey())) {
                            CartSection section = entry.getValue();
                            totalCount = section.layoutIndexes(totalCount);
                            packages.addLast(section);
                        }
                    }
                }
                }
                // onNext is called after the lock is released.
                subscriber.onNext(totalCount);
            }

        }).subscribeOn(Schedulers.io());
    }

    /**
     * Replaces this customer's stored cart and customer record with the given table. It deletes
     * the cart rows and the PosCustomer row, inserts a fresh customer row, then turns each table
     * row into an entity in state 2. helper must already be loaded with the same table, because
     * each entity's block comes from helper.collectTableJson.
     */
    public void loadCartFromTable(RCPDataTable table, final PosCartHelper helper) {
        MessagesStorage.getInstance()
                .openWritableDb()
                .getPosCartGoodsDao()
                .queryBuilder()
                .where(PosCartGoodsDao.Properties.CustomerNo.eq(customerNo))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();

        PosCustomerDao posCustomerDao = MessagesStorage.getInstance().openWritableDb().getPosCustomerDao();
        posCustomerDao.queryBuilder()
                .where(PosCustomerDao.Properties.CustomerNo.eq(customerNo))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();

        final PosCustomerEntity posCustomerEntity = new PosCustomerEntity();
        posCustomerEntity.setCustomerNo(customerNo);
        posCustomerDao.insert(posCustomerEntity);

        if (table != null) {
            int rowCount = table.RowsCount();
            if (rowCount > 0) {
                List<PosCartGoodsEntity> cartGoodsList = new ArrayList<>();
                for (int i = 0; i < rowCount; i++) {
                    PosCartGoodsEntity entity = new PosCartGoodsEntity();
                    entity.setCustomerNo(null, customerNo);
                    entity.setGuid(CellFormatter.formatCellByType(table, i, "GUID", false).toString());
                    entity.setEmployee(CellFormatter.formatCellByType(table, i, "EMPLOYEEGUID", false).toString(),
                            CellFormatter.formatCellByType(table, i, "EMPLOYEEGUID", false).toString(),
                            CellFormatter.formatCellByType(table, i, "EMPLOYEENAME", false).toString()
                    );
                    entity.setMateriel(CellFormatter.formatCellByType(table, i, "MATERIELGUID", false).toString(),
                            CellFormatter.formatCellByType(table, i, "MATERIELGUID", false).toString(),
                            CellFormatter.formatCellByType(table, i, "MATERIELNAME", false).toString(),
                            CellFormatter.formatCellByType(table, i, "WAREHOUSEGUID", false).toString(),
                            ""
                    );
                    entity.batchNo = CellFormatter.formatCellByType(table, i, "BATCHNO", false).toString();
                    entity.batchNumber = CellFormatter.formatCellByType(table, i, "BATCHNUMBER", false).toString();
                    entity.setOperator(CellFormatter.formatCellByType(table, i, "OPERATORGUID", false).toString());
                    entity.setQuantityAndPriceAndTotal(
                            CellFormatter.formatCellByType(table, i, "AUXQUANTITY", false).toString(),
                            CellFormatter.formatCellByType(table, i, "UNITPRICETAX", false).toString(),
                            CellFormatter.formatCellByType(table, i, "AMOUNTTAX", false).toString()
                    );
                    // SN holds comma-separated monitor codes; splitToList drops the empty parts.
                    entity.setMaterielMonitorCodes(PosCartHelper.splitToList(CellFormatter.getCellString(table, i, "SN")));
                    entity.setBlock(helper.collectTableJson(table, i));
                    entity.state = 2;
                    // An empty APPGUID marks a loose item and gets the first fixed label; any
                    // other value gets the combo-package label. loadCartGoods groups the rows by
                    // this guid.
                    entity.packageGuid = CellFormatter.formatCellByType(table, i, "APPGUID", false).toString();
                    entity.packageDesc = TextUtils.isEmpty(entity.packageGuid) ? "商品" : "组合套餐";

                    final String fCount = CellFormatter.formatCellByType(table, i, "FCOUNT", false).toString();
                    // An empty FCOUNT becomes 0. Any other text must parse as an int, so a value
                    // like 2.0 throws NumberFormatException.
                    entity.fCount = TextUtils.isEmpty(fCount) ? 0 : Integer.parseInt(fCount);
                    entity.setSingleQuantity(CellFormatter.formatCellByType(table, i, "SINGLEQUANTITY", false).toString());

                    cartGoodsList.add(entity);
                }
                // All rows are inserted in one transaction. A table with no rows leaves the cart
                // empty, but the new customer row still exists.
                MessagesStorage.getInstance().openWritableDb().getPosCartGoodsDao().insertInTx(cartGoodsList);
            }
        }

    }

    /**
     * Sets vip to null, so only setMemberWithVip leaves a VIP record attached.
     */
    public void setMember(String memberNo, String memberName, String memberLevel) {
        this.memberNo = memberNo;
        this.memberName = memberName;
        this.memberLevel = memberLevel;
        this.vip = null;
    }

    public void setMemberWithVip(String memberNo, String memberName, String memberLevel, ERPVIPEntity vip) {
        this.memberNo = memberNo;
        this.memberName = memberName;
        this.memberLevel = memberLevel;
        this.vip = vip;
    }

    /**
     * Counts stored rows except those in state 8, unlike hasCartGoods, which also counts rows
     * marked as deleted. The count comes from the database and does not depend on totalCount.
     */
    public int countCartGoods() {
        final long count = MessagesStorage.getInstance()
                .openReadableDb()
                .getPosCartGoodsDao()
                .queryBuilder()
                .where(PosCartGoodsDao.Properties.CustomerNo.eq(customerNo),
                        PosCartGoodsDao.Properties.RowState.notEq(8))
                .count();
        return (int) count;
    }

    // returns the index of the package containing the position, or of the last package if none does
    public int findPackageIndex(int position) {
        // With no packages the loop never runs, so 0 is returned.
        int packageIndex = 0;
        final int count = getPackageCount();
        for (int i = 0; i < count; i++) {
            packageIndex = i;
            if (getPackage(i).isInSection(position)) {
                break;
            }
        }
        return packageIndex;
    }

    /**
     * Sums getTotalAmount over the sections on a computation thread, starting from zero and
     * holding the packages lock. Null sections are skipped, and an empty cart emits 0. The sum
     * covers the sections from the last rebuild, not what is in the database now.
     */
    public Observable<BigDecimal> sumCartAmount() {
        Observable<BigDecimal> observable = RxObservable.just(BigDecimal.ZERO);
        return observable.observeOn(Schedulers.computation())
                .map(new Func1<BigDecimal, BigDecimal>() {
                    @Override
                    public BigDecimal call(BigDecimal decimal) {
                        BigDecimal sum = decimal;
                        if (packages != null) {
                            synchronized (packages) {
                            for (CartSection p : packages) {
                                if (p != null) {
                                    sum = sum.add(p.getTotalAmount());
                                }
                            }
                            }
                        }
                        return sum;
                    }
                });
    }

    /**
     * An empty customerNo returns false without a query. Otherwise any stored row counts,
     * including rows in state 8.
     */
    public boolean hasCartGoods() {
        if (TextUtils.isEmpty(customerNo)) {
            return false;
        } else {
            return (int) MessagesStorage.getInstance()
                    .openReadableDb()
                    .getPosCartGoodsDao()
                    .queryBuilder()
                    .where(PosCartGoodsDao.Properties.CustomerNo.eq(customerNo))
                    .count() > 0;
        }
    }

    /**
     * Removes this customer's rows, including state-8 rows, straight from the database. packages
     * and totalCount are not touched and keep their old content until loadCartGoods runs again.
     */
    public void clearCart() {
        MessagesStorage.getInstance()
                .openWritableDb()
                .getPosCartGoodsDao()
                .queryBuilder()
                .where(PosCartGoodsDao.Properties.CustomerNo.eq(customerNo))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getPackageCount() {
        return packages.size();
    }
}
