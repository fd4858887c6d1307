/*
 * Base for menu actions: holds the Context used to start the target screen and the MenuModel that
 * supplies its extras.
 */
package com.welritor.erp.library.k.a;

import android.content.Context;

import com.welritor.erp.library.k.MenuCallback;
import com.welritor.erp.library.model.MenuModel;

public abstract class BaseMenuAction implements MenuCallback {

    private Context context;
    private MenuModel model;

    public BaseMenuAction(Context context, MenuModel model) {
        this.context = context;
        this.model = model;
    }

    public Context getContext() {
        return context;
    }

    public MenuModel getModel() {
        return model;
    }

}
