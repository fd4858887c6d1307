// Stand-in for the Hyphenate IM SDK (not served): told when a login connects the client.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
