/*
 * Connect subtype whose Builder fixes the self type, so chained calls keep returning
 * RMConnect.Builder and end in build(). Any protocol is accepted.
 */
package com.welritor.android.network.request;

/**
 * A Connect for a JSON form call (a FacadeProtocol).
 */
public class RMConnect extends Connect {

    RMConnect(Builder builder) {
        super(builder);
    }

    public static class Builder extends Connect.Builder<Builder> {
        public Builder(Class<?> initiator) {
            super(initiator);
        }

        public RMConnect build() {
            return new RMConnect(this);
        }
    }
}
