// Stand-in for the WeChat open SDK (not served): a request WeChat hands to the app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
