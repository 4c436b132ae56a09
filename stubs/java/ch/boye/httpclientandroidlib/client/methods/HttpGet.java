// Stand-in for httpclientandroidlib (HTTP client library): a GET request for one URL.
package ch.boye.httpclientandroidlib.client.methods;

public class HttpGet {
    private final String uri;

    public HttpGet(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
