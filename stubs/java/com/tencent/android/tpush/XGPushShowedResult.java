// Stand-in for the Tencent XG push SDK (not served): a notification that was shown, as reported to the app's receiver.
package com.tencent.android.tpush;

public class XGPushShowedResult extends XGPushTextMessage {
    private final long msgId;

    public XGPushShowedResult(long msgId, String title, String content, String customContent) {
        super(title, content, customContent);
        this.msgId = msgId;
    }

    public long getMsgId() {
        return msgId;
    }
}
