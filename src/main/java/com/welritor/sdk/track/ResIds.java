package com.welritor.sdk.track;

import com.welritor.erp.library.R;

/**
 * Resource ids used by the track views; each field is the aapt id of the same name.
 */
public final class ResIds {

    public static final class DrawableIds {
        public static final int list_selector = R.drawable.list_selector;
    }
}
