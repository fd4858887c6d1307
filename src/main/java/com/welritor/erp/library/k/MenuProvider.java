/*
 * Base for factories that turn a MenuModel into a MenuCommand, keeping the Context that the
 * created actions will use.
 */
package com.welritor.erp.library.k;

import android.content.Context;

import com.welritor.erp.library.model.MenuModel;

public abstract class MenuProvider {

    private Context context;

    public MenuProvider(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract MenuCommand createCommand(MenuModel modelEntity);
}
