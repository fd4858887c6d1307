/*
 * Base class of request objects assembled by a fluent builder. The builder collects the initiator,
 * protocol, parser and delegate. The constructor turns the protocol and parser into the one
 * Message that ConnectManager sends and that cancel stops.
 */
package com.welritor.android.network.request;

import com.welritor.android.network.BaseClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.IParser;
import com.welritor.android.network.protocol.IProtocol;

/**
 * A request sent through ConnectManager. The initiator class groups requests, so that
 * ConnectManager.destroyInitiator cancels all that class started.
 */
public abstract class Connect {
    final Class<?> initiator;
    final Message message;
    final AckDelegate delegate;

    Connect(Builder<?> builder) {
        this.initiator = builder.initiator;
        // The Message is created once per Connect, so sending the same Connect again reuses it and
        // any canceled flag it carries.
        this.message = new Message.MessageBuilder<Object>().withProtocol(builder.protocol).withParser(builder.parser).build();
        this.delegate = builder.delegate;
    }

    /**
     * Stops only this request, unlike ConnectManager.cancelConnect(Class), which stops every
     * request tagged with a class.
     */
    public void cancel() {
        message.cancel();
    }

    public interface AckDelegate extends BaseClient.Callback {
    }

    /**
     * The self type B makes chained with calls on a subclass builder return that subclass, so
     * build() stays reachable after them.
     */
    public abstract static class Builder<B extends Builder<B>> {
        private final Class<?> initiator;
        private IProtocol protocol;
        private IParser<?> parser;
        private AckDelegate delegate;

        Builder(Class<?> initiator) {
            this.initiator = initiator;
        }

        @SuppressWarnings("unchecked")
        public B withProtocol(IProtocol protocol) {
            this.protocol = protocol;
            // The cast holds only when a subclass passes itself as B, as RCPConnect.Builder and
            // RMConnect.Builder do.
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B withParser(IParser<?> parser) {
            this.parser = parser;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B withDelegate(AckDelegate delegate) {
            this.delegate = delegate;
            return (B) this;
        }
    }
}
