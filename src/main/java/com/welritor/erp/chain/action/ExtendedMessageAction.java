/*
 * Turns a plain message action into an ExtendedMessageAction with the same id, key, name, func,
 * style and parameters.
 */
package com.welritor.erp.chain.action;

import com.hyphenate.chatuidemo.ui.message.MessageObject;

import java.util.Map;

public class ExtendedMessageAction extends MessageObject.MessageAction {

    /**
     * 使用ID和名称构造一个动作
     */
    private ExtendedMessageAction(int id, String key, String name, String func, int style) {
        super(id, key, name, func, style);
    }


    /**
     * Copies the scalar fields through the private constructor, then adds each parameter entry in
     * the source map's iteration order.
     */
    public static ExtendedMessageAction copyOf(MessageObject.MessageAction object) {
        ExtendedMessageAction action = new ExtendedMessageAction(object.id, object.key, object.name, object.func, object.style);
        for (Map.Entry<String, String> entry : object.getParams().entrySet()) {
            action.putParam(entry.getKey(), entry.getValue());
        }
        return action;
    }

}
