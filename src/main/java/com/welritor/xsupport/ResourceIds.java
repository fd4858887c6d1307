package com.welritor.xsupport;

import com.welritor.erp.library.R;

/**
 * Resource ids used by the xsupport widgets; each field is the aapt id of the same name.
 */
public final class ResourceIds {

    public static final class BoolIds {
        public static final int large_layout = R.bool.large_layout;
    }

    public static final class ColorIds {
        public static final int md_grey_600 = R.color.md_grey_600;
        public static final int text_primary = R.color.text_primary;
    }

    public static final class DrawableIds {
        public static final int bar_selector = R.drawable.bar_selector;
        public static final int btn_primary = R.drawable.btn_primary;
        public static final int ic_chevron_left_black_24dp = R.drawable.ic_chevron_left_black_24dp;
        public static final int ic_chevron_right_black_24dp = R.drawable.ic_chevron_right_black_24dp;
        public static final int week_item_default = R.drawable.week_item_default;
        public static final int week_item_selected = R.drawable.week_item_selected;
    }
}
