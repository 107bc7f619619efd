// Stand-in for the message-security library's connection interface (served by no registry):
// a request body stream, an answer stream, the answer's headers, and disconnect.
package com.netflix.msl.client.b;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public interface JSONException {
    Map<String, List<String>> AuthFailureError();

    void NetworkError();

    OutputStream valueOf() throws IOException;

    InputStream values() throws IOException;
}
