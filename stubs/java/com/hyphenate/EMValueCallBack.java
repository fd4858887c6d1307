// Stand-in for the Hyphenate IM SDK (not served): callback carrying a result value.
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int code, String error);
}
