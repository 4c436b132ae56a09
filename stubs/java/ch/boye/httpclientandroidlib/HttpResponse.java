// Stand-in for httpclientandroidlib (HTTP client library): the answer to a request, its status
// line and body.
package ch.boye.httpclientandroidlib;

public interface HttpResponse {
    StatusLine getStatusLine();

    HttpEntity getEntity();
}
