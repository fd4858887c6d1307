/*
 * Data for one card-icon grid entry, with icon, title and subtitle set in the constructor. type is
 * not set there and stays 0 unless assigned; CardIconProvider reports it on click.
 */
package com.welritor.erp.chain.ui.member.items;

import com.welritor.erp.library.ui.grid.SpanConfig;

public class CardIconItem extends SpanConfig {
    public int icon;
    public String title;

    public int type;
    public String subtitle;

    public CardIconItem(int icon, String title,String subtitle) {
        this.icon = icon;
        this.title=title;
        this.subtitle=subtitle;
    }

    @Override
    public int getSpanCount() {
        return 6;
    }
}
