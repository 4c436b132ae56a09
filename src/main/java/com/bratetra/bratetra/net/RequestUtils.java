package com.bratetra.bratetra.net;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;

import java.io.IOException;

/**
 * HTTP helpers for the API tasks. Call from a background thread: the request blocks until the
 * status has arrived.
 */
public final class RequestUtils {
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 15000;

    private RequestUtils() {
    }

    /**
     * Sends a GET to url. Any status comes back as a response; the caller checks it before
     * reading the body from the entity. Throws when the server cannot be reached in time.
     */
    public static HttpResponse getHttpResponse(String url) throws IOException {
        DefaultHttpClient client = new DefaultHttpClient(CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS);
        return client.execute(new HttpGet(url));
    }
}
