/*
 * Classifies Hyphenate messages by their robot_msg_type string attribute: the value O2O gives code
 * 0, and anything else gives -1.
 */
package com.welritor.erp.chain.im;

import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

public class RobotMessageUtils {
    /**
     * 判断是否是自定义的O2O消息
     * 规则：存在EXT类型 属性 robot_msg_type= O2O
     */
    public static final int getRobotMsgCode(EMMessage message) {
        // A null message, a missing attribute (its HyphenateException is swallowed) or any other
        // value all yield -1.
        if (message != null) {
            try {
                String robotMsgType = message.getStringAttribute("robot_msg_type");
                if (TextUtils.equals("O2O", robotMsgType)) {
                    return 0;
                }
            } catch (HyphenateException e) {

            }
        }
        return -1;
    }

    public static boolean isO2OMessage(EMMessage message) {
        return getRobotMsgCode(message) == 0;
    }
}
