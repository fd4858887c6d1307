/*
 * A Message is built from a protocol and a parser and then handed to the sender. The sender fills
 * in its outcome fields. cancel() may come from any thread: it raises a flag and stops the okhttp
 * Call if one has been stored. The request and parser fields stay fixed, while protocol, msg and
 * code describe the result.
 */
package com.welritor.android.network;

import com.welritor.android.network.parser.IParser;
import com.welritor.android.network.protocol.IProtocol;

import okhttp3.Call;

/**
 * A request and, after it, its outcome. On success protocol is a ResponseProtocol holding the
 * parsed reply. An error Message carries msg and code: the HTTP status of a non-2xx reply, 100
 * for a server message, 0 for an expired session (UNLOGIN) no handler took, -1 for a network,
 * decoding or re-login failure.
 */
public class Message {
    /**
     * Starts out as the request protocol (see the constructor) and is later replaced by the
     * outcome.
     */
    public IProtocol protocol;
    public String msg;
    public int code;

    /**
     * Keeps the original protocol reachable even after protocol has been overwritten with the
     * reply.
     */
    final IProtocol request;
    final IParser<?> parser;
    /**
     * volatile so that a cancel on one thread sees a Call stored on another, and the sending side
     * sees canceled set by cancel().
     */
    volatile Call call;
    volatile boolean canceled;

    Message(IProtocol request, IParser<?> parser) {
        this.protocol = request;
        this.request = request;
        this.parser = parser;
    }

    /**
     * Stops the request; its callback is not called any more.
     */
    public void cancel() {
        // The flag is set before anything else, so a request with no Call yet is still marked as
        // stopped.
        canceled = true;
        // Read once into a local, so a concurrent change to call between the null check and
        // cancel() cannot lead to a null dereference.
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    public static class MessageBuilder<T> {
        private IProtocol protocol;
        private IParser<?> parser;

        public MessageBuilder<T> withProtocol(IProtocol protocol) {
            this.protocol = protocol;
            return this;
        }

        public MessageBuilder<T> withParser(IParser<?> parser) {
            this.parser = parser;
            return this;
        }

        /**
         * Neither protocol nor parser is checked for null here.
         */
        public Message build() {
            return new Message(protocol, parser);
        }
    }
}
