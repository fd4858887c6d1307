/*
 * Empty marker interface with no methods; it declares no behavior.
 */
package com.welritor.erp.library.ui.preference;

public interface PreferenceMarker {
}
