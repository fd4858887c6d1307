package com.welritor.erp.chain.ui.dashboard.items;

import com.welritor.erp.chain.db.entity.UserChartEntity;
import com.welritor.erp.library.ui.grid.SpanItemList;

import java.util.List;

/**
 * A SpanItemList of user chart entities, read and written under chart names.
 */
public class UserChartItem extends SpanItemList<UserChartEntity> {

    public void setCharts(List<UserChartEntity> charts) {
        setItems(charts);
    }

    public UserChartEntity getChart(int position) {
        return getItem(position);
    }

    public List<UserChartEntity> getCharts() {
        return getItems();
    }
}
