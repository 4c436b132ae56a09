// Stand-in for httpclientandroidlib (HTTP client library): the status line of a response.
package ch.boye.httpclientandroidlib;

public interface StatusLine {
    int getStatusCode();
}
