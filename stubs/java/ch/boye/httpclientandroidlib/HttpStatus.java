// Stand-in for httpclientandroidlib (HTTP client library): HTTP status codes the app checks.
package ch.boye.httpclientandroidlib;

public final class HttpStatus {
    public static final int SC_OK = 200;

    private HttpStatus() {
    }
}
