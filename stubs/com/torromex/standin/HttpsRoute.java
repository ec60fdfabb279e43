/*
 * Part of the stand-ins: sends a server's https:// URLs, once per JVM, to the local stand-in that
 * takes its host. The stand-ins speak plain HTTP, so the request goes there as http:// with its
 * host kept, through the stand-in as proxy, marked "X-Forwarded-Proto: https". Other https hosts
 * are untouched.
 */
package com.torromex.standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class HttpsRoute {
    /** Prefix of the properties that hold each routed host's port, which every class loader sees. */
    private static final String PORT_PROPERTY = "standin.https.";
    static final String PROTO_HEADER = "X-Forwarded-Proto";

    private HttpsRoute() {
    }

    /** From now on https://host of this JVM goes to the stand-in on 127.0.0.1:port. */
    static synchronized void route(String host, int port) throws IOException {
        System.setProperty(PORT_PROPERTY + host, Integer.toString(port));
        if (System.getProperty(PORT_PROPERTY + "routed") != null) return;
        final URL plainHttps = new URL("https://" + host + "/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                String standIn = System.getProperty(PORT_PROPERTY + url.getHost());
                if (standIn == null) {
                    // A URL made against a context of the same protocol keeps the context's handler.
                    return new URL(plainHttps, url.toString()).openConnection();
                }
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.parseInt(standIn)));
                URLConnection connection = new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection(proxy);
                connection.setRequestProperty(PROTO_HEADER, "https");
                return connection;
            }
        });
        System.setProperty(PORT_PROPERTY + "routed", "true");
    }
}
