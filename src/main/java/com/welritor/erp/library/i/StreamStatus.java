/*
 * A paging stream's state, polled by StreamAdapter to size its rows.
 */
package com.welritor.erp.library.i;

public interface StreamStatus {
    boolean isStreamLoading();

    boolean streamHasError();

    String streamError();

    boolean streamFirstLoad();

    boolean streamHasMoreResults();
}
