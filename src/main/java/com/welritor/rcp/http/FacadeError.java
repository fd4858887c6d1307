/*
 * Gives two ways to build an APP-type NetroidError.
 */
package com.welritor.rcp.http;

/**
 * An error the ERP server reported in the reply's Content-Type. needLogin: the session expired
 * (UNLOGIN).
 */
public class FacadeError extends NetroidError {

    public FacadeError(boolean needLogin) {
        super(ErrorType.APP, "UNLOGIN");
        // The message is UNLOGIN whether or not needLogin is set; only isRequestTimeout differs.
        isRequestTimeout = needLogin;
    }

    public FacadeError(String message) {
        super(ErrorType.APP, message);
    }
}
