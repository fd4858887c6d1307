/*
 * Opens a selection dialog fragment that the user cannot cancel. The caller's bundle gets the
 * cookie key added under a fixed key, and becomes the fragment's arguments. The fragment is then
 * set up with the single-select flag and listener and shown under the tag "dataselect". show
 * always passes true as that flag.
 */
package com.welritor.erp.library.ui.inventory;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.welritor.erp.library.ui.rmwidget.DataLoadListener;
import com.welritor.erp.library.ui.rmwidget.DataSelectBaseSupportFragment;
import com.welritor.erp.library.ui.rmwidget.DataSelectInputSupportFragment;

public class DataSelectDialogHelper {
    public static void show(FragmentManager fragmentManager, String cookey, Bundle bundle, DataLoadListener listener) {
        showDataSelect(fragmentManager, cookey, bundle, true, listener);
    }

    public static void showDataSelect(FragmentManager fragmentManager, String cookey, Bundle bundle, boolean onlyOneDefaultSelect, DataLoadListener listener) {
        DataSelectBaseSupportFragment dataSelectFragment = new DataSelectInputSupportFragment();
        // The caller's bundle is changed in place: a null bundle throws here, and a reused bundle
        // keeps the cookie key afterwards.
        bundle.putString("datatselect_cookie_key", cookey);
        dataSelectFragment.setArguments(bundle);
        dataSelectFragment.setSingleSelect(onlyOneDefaultSelect);
        dataSelectFragment.setListener(listener);
        // With cancelable off, the back key and outside touches do not dismiss the dialog.
        dataSelectFragment.setCancelable(false);
        dataSelectFragment.show(fragmentManager, "dataselect");
    }
}
