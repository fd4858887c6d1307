/*
 * Plain name/value entry; type selects the goods adapter's row layout.
 */
package com.welritor.erp.chain.ui.pos.relatedsales;

public class RelatedSalesItem {
    public String name;
    public String value;
    public int type;//0-Normal;1-Price
}
