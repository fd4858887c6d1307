/*
 * Builds a Message from a protocol and a parser and sends it with no AuthTokenHandler, under a
 * tag. The tag is an initiator class, or the client object itself. The plain callback wraps the
 * outcome in a one-item Observable for the RxAckDelegate. onConnectClientDestroy cancels by tag,
 * so it must be given the same object that was used when sending.
 */
package com.welritor.android.network.request;

import android.content.Context;
import android.util.Pair;

import com.welritor.android.network.BaseClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.IParser;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.IProtocol;

import rx.Observable;

/**
 * Sends a protocol and hands the outcome to an RxAckDelegate on the main thread. The reply is
 * read as a JsonNode unless a parser is given. An expired session is an error (code 0).
 */
public class SimpleRxConnectManager {

    /**
     * A screen that sends requests; onConnectClientDestroy cancels them.
     */
    public interface IConnectClient {
        Context getClientContext();

        Class<?> getClientInitiator();
    }

    public static void request(Context context, Class<?> initiator, IProtocol protocol, RxAckDelegate delegate) {
        // The initiator class is the tag, so onConnectClientDestroy(initiator) cancels this
        // request.
        send(initiator, protocol, new JSONNodeParser(), delegate);
    }

    public static void request(IConnectClient client, IProtocol protocol, RxAckDelegate delegate) {
        // The client object itself is the tag here, not getClientInitiator().
        send(client, protocol, new JSONNodeParser(), delegate);
    }

    public static void request(IConnectClient client, IProtocol protocol, IParser<?> parser, RxAckDelegate delegate) {
        send(client, protocol, parser, delegate);
    }

    /**
     * Cancels the requests of a client, or of an initiator class.
     */
    public static void onConnectClientDestroy(Object client) {
        BaseClient.cancel(client);
    }

    private static void send(Object tag, IProtocol protocol, IParser<?> parser, final RxAckDelegate delegate) {
        Message message = new Message.MessageBuilder<Object>().withProtocol(protocol).withParser(parser).build();
        // The null handler means an expired session is never retried; it arrives as an error.
        BaseClient.send(tag, message, null, new BaseClient.Callback() {
            @Override
            public void onResult(Message request, Message error) {
                // Observable.just wraps an outcome that is already known, so each subscription
                // receives the same pair.
                delegate.onResult(Observable.just(Pair.create(request, error)));
            }
        });
    }
}
