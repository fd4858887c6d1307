/*
 * Callbacks passed with each print job to report progress, completion or an error message.
 */
package com.welritor.extend.pos;

public interface PrintDelegate {
    void onProgress();

    void onComplete();

    void onError(String msg);
}
