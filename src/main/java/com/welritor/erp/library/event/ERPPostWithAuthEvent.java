/*
 * Carries a parent guid, a component name and an argument Bundle as an RxBus event. It can be
 * rebuilt from the Bundle stored under POST_EVENT in an Intent, or directly from such a Bundle.
 */
package com.welritor.erp.library.event;

import android.content.Intent;
import android.os.Bundle;

import com.welritor.android.rx.xrxbus.IEvent;

public class ERPPostWithAuthEvent implements IEvent {

    private final static String POST_EVENT = "_post_event";
    private final static String PARENT_TAG = "_post_event_parent_guid";

    private final static String FRAGMENT_TAG = "_post_event_component";
    private final static String FRAGMENT_PARAM = "_post_event_arguments";

    public final int parentGuid;
    private final String component;
    private final Bundle arguments;

    public ERPPostWithAuthEvent(int parentGuid, String component, Bundle arguments) {
        this.parentGuid = parentGuid;
        this.component = component;
        this.arguments = arguments;
    }

    /**
     * Returns null when the Intent has no POST_EVENT extra.
     */
    public static ERPPostWithAuthEvent fromIntent(Intent intent) {
        if (intent.hasExtra(POST_EVENT)) {
            Bundle bundle = intent.getBundleExtra(POST_EVENT);
            return fromBundle(bundle);
        }
        return null;
    }

    /**
     * Missing keys fall back to Bundle defaults: parentGuid becomes 0 and the component null. The
     * arguments are null unless FRAGMENT_PARAM is present.
     */
    public static ERPPostWithAuthEvent fromBundle(Bundle bundle) {
        int parentGuid = bundle.getInt(PARENT_TAG);
        String tag = bundle.getString(FRAGMENT_TAG);
        Bundle param = bundle.containsKey(FRAGMENT_PARAM) ? bundle.getBundle(FRAGMENT_PARAM) : null;
        return new ERPPostWithAuthEvent(parentGuid, tag, param);
    }
}
