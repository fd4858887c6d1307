/*
 * Tags a NetroidError by source; RequestSingleton uses NETWORK for transport and status failures.
 */
package com.welritor.rcp.http;

/**
 * Where a request failed: in the app/server logic or on the network.
 */
public enum ErrorType {
    APP, NETWORK
}
