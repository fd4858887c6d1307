/*
 * Marker type for listeners kept by ListenerRegistry.
 */
package com.welritor.erp.library.l.b;

public interface RegistryListener {
    /*
    * when extends this interface, add function with different argument */
}
