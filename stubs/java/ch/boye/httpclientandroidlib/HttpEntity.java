// Stand-in for httpclientandroidlib (HTTP client library): the body of a response.
package ch.boye.httpclientandroidlib;

import java.io.IOException;
import java.io.InputStream;

public interface HttpEntity {
    /** The body as a stream, to be read once and closed by the caller. */
    InputStream getContent() throws IOException;
}
