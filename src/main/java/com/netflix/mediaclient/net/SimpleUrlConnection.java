/*
 * Adapts one HttpURLConnection to the msl client interface. The constructor opens the connection
 * with headers, and valueOf returns the request body stream. values returns a response stream that
 * connects on its first read; AuthFailureError returns the response headers, and NetworkError
 * disconnects. The lazy response stream and errorResponse share the inputStream field. On status
 * 400 or above, the error stream goes into that field and is drained into a ServerResponse. That
 * response travels inside a ServerError wrapped as an IOException, so it can pass through the
 * stream read signatures.
 */
package com.netflix.mediaclient.net;

import com.netflix.android.volley.ServerError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class SimpleUrlConnection implements com.netflix.msl.client.b.JSONException {
    /**
     * Set in the constructor, where openConnection does not connect yet; the connection is made on
     * the first write or read.
     */
    private HttpURLConnection connection;
    /**
     * Null until the first read of the values stream. After that it holds the success body stream,
     * or the error stream after a status of 400 or more.
     */
    private InputStream inputStream;
    /**
     * url and tag are used only in log lines.
     */
    private final String url;
    private final Object tag;

    public SimpleUrlConnection(String url, Map<String, String> headers, Object tag) throws IOException {
        this.url = url;
        this.tag = tag;
        this.connection = (HttpURLConnection) new URL(url).openConnection();
        // The request body is streamed in 1024-byte chunks, so its length need not be known before
        // writing starts.
        this.connection.setChunkedStreamingMode(1024);
        // Enables a request body; HttpURLConnection sends a POST once the output stream is used.
        this.connection.setDoOutput(true);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // addRequestProperty appends rather than replaces, so a name already present keeps
                // both values.
                this.connection.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * When called from the reader below, inputStream holds the error stream, so the built response
     * carries the error body (null when the server sent none).
     */
    static com.netflix.nfgsdk.internal.graphql.data.d.ServerResponse errorResponse(SimpleUrlConnection urlConnection) throws IOException {
        // getResponseCode sends the request if it has not been sent yet.
        int responseCode = urlConnection.connection.getResponseCode();
        Map<String, String> treeMap = new TreeMap<>();
        // The TreeMap keeps header names in case-sensitive sorted order.
        for (Map.Entry<String, List<String>> entry : urlConnection.connection.getHeaderFields().entrySet()) {
            // The status line comes under a null name, which the TreeMap cannot hold.
            if (entry.getKey() == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                // The TreeMap holds one value per name, so only the last value of a repeated
                // header survives.
                treeMap.put(entry.getKey(), value);
            }
        }
        if (urlConnection.inputStream != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Copies the whole stream in 1024-byte reads until read returns -1, so the body is
            // fully buffered in memory.
            while (true) {
                int read = urlConnection.inputStream.read(buffer, 0, buffer.length);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byteArrayOutputStream.flush();
            return new com.netflix.nfgsdk.internal.graphql.data.d.ServerResponse(responseCode, byteArrayOutputStream.toByteArray(), treeMap, false);
        }
        return new com.netflix.nfgsdk.internal.graphql.data.d.ServerResponse(responseCode, null, treeMap, false);
    }

    @Override // com.netflix.msl.client.b.JSONException
    public final Map<String, List<String>> AuthFailureError() {
        // getHeaderFields connects implicitly, so calling it before the body is written sends the
        // request early.
        return this.connection.getHeaderFields();
    }

    @Override // com.netflix.msl.client.b.JSONException
    public final void NetworkError() {
        // Releases the connection. The values stream's close does not, because it keeps
        // InputStream's empty close.
        this.connection.disconnect();
    }

    @Override // com.netflix.msl.client.b.JSONException
    public final OutputStream valueOf() throws IOException {
        // Write the whole request body here before reading from values(), because the first read
        // sends the request.
        return this.connection.getOutputStream();
    }

    @Override // com.netflix.msl.client.b.JSONException
    public final InputStream values() {
        // The stream connects lazily on the first read, not when this method returns.
        return new InputStream() {
            // Belongs to this wrapper and holds either the wrapped ServerError or the original
            // IOException.
            private IOException failure;

            // Opens the response stream on first use and rethrows any earlier failure.
            private void ensureConnected() throws IOException {
                // Once a failure is recorded, every later read rethrows it without trying to
                // connect again.
                if (SimpleUrlConnection.this.inputStream == null && this.failure == null) {
                    try {
                        SimpleUrlConnection.this.inputStream = SimpleUrlConnection.this.connection.getInputStream();
                        com.netflix.mediaclient.b.SdkLog.d("nf_SimpleUrlConnectionr", "getInputStream::init: url=%s tag=%s responseCode=%d", SimpleUrlConnection.this.url, SimpleUrlConnection.this.tag, Integer.valueOf(SimpleUrlConnection.this.connection.getResponseCode()));
                    } catch (IOException e) {
                        com.netflix.mediaclient.b.SdkLog.e("nf_SimpleUrlConnectionr", e, "getInputStream::init: failed, url=%s tag=%s responseCode=%d", SimpleUrlConnection.this.url, SimpleUrlConnection.this.tag, Integer.valueOf(SimpleUrlConnection.this.connection.getResponseCode()));
                        // Status 400 and above becomes a ServerError carrying the status and
                        // headers; other failures are rethrown unchanged.
                        if (SimpleUrlConnection.this.connection.getResponseCode() >= 400) {
                            SimpleUrlConnection.this.inputStream = SimpleUrlConnection.this.connection.getErrorStream();
                            // errorResponse drains the error stream here, so the ServerError
                            // carries the full body before any caller sees the exception. Example:
                            // a 404 with body B becomes a WrappedVolleyIOException whose error
                            // holds status 404, the headers and B.
                            this.failure = new WrappedVolleyIOException(new ServerError(SimpleUrlConnection.errorResponse(SimpleUrlConnection.this)));
                        } else {
                            this.failure = e;
                        }
                    }
                }
                IOException failure = this.failure;
                if (failure != null) {
                    throw failure;
                }
            }

            @Override // java.io.InputStream
            public final int read() throws IOException {
                ensureConnected();
                // Reached only after ensureConnected returns without a failure, so inputStream is
                // the success stream here.
                return SimpleUrlConnection.this.inputStream.read();
            }

            @Override // java.io.InputStream
            public final int read(byte[] buffer, int offset, int length) throws IOException {
                ensureConnected();
                // Bulk reads go straight to the underlying stream instead of through the
                // byte-by-byte loop that InputStream would otherwise run over read().
                return SimpleUrlConnection.this.inputStream.read(buffer, offset, length);
            }
        };
    }
}
