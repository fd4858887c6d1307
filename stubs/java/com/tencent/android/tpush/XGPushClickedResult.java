// Stand-in for the Tencent XG push SDK (not served): a notification the user clicked or deleted.
package com.tencent.android.tpush;

public class XGPushClickedResult extends XGPushTextMessage {
    public static final int NOTIFACTION_CLICKED_TYPE = 0;
    public static final int NOTIFACTION_DELETED_TYPE = 2;
    private final int actionType;

    public XGPushClickedResult(int actionType, String title, String content, String customContent) {
        super(title, content, customContent);
        this.actionType = actionType;
    }

    public int getActionType() {
        return actionType;
    }
}
