/*
 * Builds a SocketConnection for a URI from a Handshake and header name-value pairs.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

public interface ConnectionFactory {
    SocketConnection create(URI uri, Handshake handshake, List<Pair<String, String>> headers);
}
