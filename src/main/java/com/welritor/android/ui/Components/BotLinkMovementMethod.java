/*
 * Keeps one shared instance, created on the first getInstance call and returned on every later
 * one. All link handling comes from URLLinkMovementMethod.
 */
package com.welritor.android.ui.Components;

/**
 * Link clicks for text holding URLSpanBotCommand links.
 */
public class BotLinkMovementMethod extends URLLinkMovementMethod {

    private static BotLinkMovementMethod instance;

    public static BotLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new BotLinkMovementMethod();
        }
        return instance;
    }
}
