/*
 * Wraps one ERPVIPEntity as a grid item so VipCardProvider can bind it and hand it back on click.
 */
package com.welritor.erp.chain.ui.member.items;

import com.welritor.erp.chain.db.entity.ERPVIPEntity;
import com.welritor.erp.library.ui.grid.SpanConfig;

public class VipCardItem extends SpanConfig {
    public ERPVIPEntity entity;

    public VipCardItem(ERPVIPEntity entity) {
        this.entity = entity;
    }
}
