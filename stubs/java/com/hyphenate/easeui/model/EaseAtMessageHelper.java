// Stand-in for EaseUI (not served): a message mentions the user when its "em_at_list" attribute is "ALL" or names
// the user (comma separated).
package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.Arrays;

public class EaseAtMessageHelper {
    private static final EaseAtMessageHelper instance = new EaseAtMessageHelper();

    public static EaseAtMessageHelper get() {
        return instance;
    }

    public boolean isAtMeMsg(EMMessage message) {
        String atList = message.getStringAttribute("em_at_list", "");
        return "ALL".equalsIgnoreCase(atList) || Arrays.asList(atList.split(",")).contains(EMClient.getInstance().getCurrentUser());
    }
}
