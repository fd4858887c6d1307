package com.welritor.erp.chain.ui.dashboard.items;

import com.welritor.erp.chain.db.entity.UserChartEntity;
import com.welritor.erp.library.ui.grid.SpanItemList;

/**
 * A SpanItemList of user chart entities with no members of its own.
 */
public class UserChartItem extends SpanItemList<UserChartEntity> {
}
