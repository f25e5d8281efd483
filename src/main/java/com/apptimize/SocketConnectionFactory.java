package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes websocket connections that send the given headers (before the caller's own) in their upgrade request.
 */
public class SocketConnectionFactory implements ConnectionFactory {
    private final List<Pair<String, String>> headers;

    public SocketConnectionFactory(List<Pair<String, String>> headers) {
        this.headers = headers;
    }

    @Override
    public SocketConnection create(URI uri, Handshake handshake, List<Pair<String, String>> extraHeaders) {
        List<Pair<String, String>> all = new ArrayList<Pair<String, String>>(headers);
        all.addAll(extraHeaders);
        return new SocketConnection(uri, handshake, all);
    }
}
