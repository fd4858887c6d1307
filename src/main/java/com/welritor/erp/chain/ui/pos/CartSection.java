/*
 * Groups cart goods under an optional title and maps them onto flat list positions: an optional
 * title row, one row per goods entry, then one footer row. Callers chain layoutIndexes across
 * sections, passing each return value to the next section. They then use the row checks and
 * getGoodsAt to map an adapter position back to a row kind or an entity. Index fields stay -1
 * until a layout is done with goods present.
 */
package com.welritor.erp.chain.ui.pos;

import android.text.TextUtils;

import com.welritor.erp.chain.db.entity.PosCartGoodsEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CartSection {

    public final String title;
    public final String subtitle;
    public final List<PosCartGoodsEntity> cartGoods = new ArrayList<>();
    public int titleIndex = -1;
    public int firstItemIndex = -1;
    public int lastItemIndex = -1;
    public int footerIndex = -1;

    public CartSection(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * Assigns list positions to the title, items and footer of this section,
     * starting at startIndex, and returns the next free position.
     */
    public int layoutIndexes(int startIndex) {
        int count = cartGoods.size();
        int footerHeight = 1;
        // A section with no goods takes no rows, even when it has a title, and startIndex is
        // returned unchanged.
        if (count <= 0) {
            titleIndex = -1;
            firstItemIndex = -1;
            lastItemIndex = -1;
            footerIndex = -1;
        } else {
            if (hasTitle()) {
                titleIndex = startIndex;
                startIndex += 1;
            }
            firstItemIndex = startIndex;
            lastItemIndex  = startIndex + count - 1;
            // Example: startIndex 5 with a title and 3 goods gives title 5, items 6 to 8 and
            // footer 9, and the method returns 10.
            footerIndex    = lastItemIndex + footerHeight;
            startIndex     = footerIndex + 1;
        }
        return startIndex;
    }

    public void addGoods(PosCartGoodsEntity cartGoodsEntity) {
        cartGoods.add(cartGoodsEntity);
    }

    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    public PosCartGoodsEntity getGoodsAt(int position) {
        // A position outside firstItemIndex..lastItemIndex makes the list lookup throw.
        int index = position - firstItemIndex;
        return cartGoods.get(index);
    }

    public BigDecimal getTotalAmount() {
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (PosCartGoodsEntity cartGoodsEntity : cartGoods) {
            // Null entries add nothing to the total.
            totalAmount = cartGoodsEntity != null ? totalAmount.add(cartGoodsEntity.getCurrTotal()) : totalAmount;
        }
        return totalAmount;
    }

    public boolean isInSection(int position) {
        if (firstItemIndex == -1 || lastItemIndex == -1) {
            return false;
        }
        // The span runs from the title, or from the first item when titleIndex is -1, through the
        // footer.
        int first = titleIndex != -1 ? titleIndex : firstItemIndex;
        int last  = footerIndex != -1 ? footerIndex : lastItemIndex;
        return position >= first && position <= last;
    }

    public boolean isTitleRow(int position) {
        return titleIndex != -1 && position == titleIndex;
    }
    public boolean isItemRow(int position) {
        return firstItemIndex != -1 && lastItemIndex != -1
                && (position >= firstItemIndex && position <= lastItemIndex);
    }
    public boolean isFooterRow(int position) {
        return footerIndex != -1 && position == footerIndex;
    }

}
