/*
 * Wraps a Bundle without copying it: newInstance stores the given Bundle and getValue returns that
 * same object, so changes made through either are seen by both.
 */
package com.welritor.erp.library.model;

import android.os.Bundle;

/**
 * A message kept as a Bundle so it can travel in intents and fragment arguments. Keys: "guid",
 * "from", "time" (epoch millis), "content", "type" ("4" asks for a bill audit) and "config".
 */
public class RmMessage {
    private final Bundle value;

    private RmMessage(Bundle value) {
        this.value = value;
    }

    public static RmMessage newInstance(Bundle value) {
        return new RmMessage(value);
    }

    public Bundle getValue() {
        return value;
    }
}
