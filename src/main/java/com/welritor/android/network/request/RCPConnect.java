/*
 * Connect subtype whose Builder fixes the self type, so chained calls keep returning
 * RCPConnect.Builder and end in build(). The builder accepts any protocol and parser.
 */
package com.welritor.android.network.request;

/**
 * A Connect for a binary RCP call (an RCPProtocol, read with a FacadeParser).
 */
public class RCPConnect extends Connect {

    RCPConnect(Builder builder) {
        super(builder);
    }

    public static class Builder extends Connect.Builder<Builder> {
        public Builder(Class<?> initiator) {
            super(initiator);
        }

        public RCPConnect build() {
            return new RCPConnect(this);
        }
    }
}
