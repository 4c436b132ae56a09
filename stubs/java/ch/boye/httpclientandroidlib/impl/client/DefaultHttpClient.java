// Stand-in for httpclientandroidlib (HTTP client library): runs a request and returns its
// response. The request is handed on to java.net.HttpURLConnection, so the JVM's proxy settings
// (http.proxyHost, http.proxyPort) apply.
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpClient {
    private final int connectTimeoutMs;
    private final int readTimeoutMs;

    /** Timeouts in milliseconds; 0 waits for ever. */
    public DefaultHttpClient(int connectTimeoutMs, int readTimeoutMs) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    /** Sends the request and waits for the status; the body is read through the entity. */
    public HttpResponse execute(HttpGet request) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri()).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(readTimeoutMs);
        final int statusCode = connection.getResponseCode();

        final StatusLine statusLine = new StatusLine() {
            @Override
            public int getStatusCode() {
                return statusCode;
            }
        };
        final HttpEntity entity = new HttpEntity() {
            @Override
            public InputStream getContent() throws IOException {
                // The input stream throws for error codes; their body is in the error stream.
                InputStream body = statusCode >= 200 && statusCode < 300
                        ? connection.getInputStream() : connection.getErrorStream();
                return body != null ? body : new ByteArrayInputStream(new byte[0]);
            }
        };
        return new HttpResponse() {
            @Override
            public StatusLine getStatusLine() {
                return statusLine;
            }

            @Override
            public HttpEntity getEntity() {
                return entity;
            }
        };
    }
}
