/*
 * Calls the CheckAppMenuSubFunctionRight method of CloudBaseFacade, sending the menu_id string
 * from its argument Bundle as the single argument.
 */
package com.welritor.erp.library.session;

import android.os.Bundle;

public class AppMenuRightFacade extends Facade {

    public AppMenuRightFacade(Bundle args, FacadeCallback callback) {
        super(args, callback);
    }

    @Override
    public String getServiceName() {
        return "CloudBaseFacade";
    }

    @Override
    public String getMethodName() {
        return "CheckAppMenuSubFunctionRight";
    }

    @Override
    public Object getArgument() {
        return getArgs().getString("menu_id");
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * The copy shares the same Bundle and callback objects; neither is duplicated.
     */
    @Override
    public Facade copy() {
        return new AppMenuRightFacade(getArgs(), getCallback());
    }
}
