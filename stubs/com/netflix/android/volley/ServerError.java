// Stand-in for the HTTP library's (volley) error for an answer with status 400 and above.
package com.netflix.android.volley;

public class ServerError extends Exception {
    public final NetworkResponse networkResponse;

    public ServerError(NetworkResponse response) {
        super("server answered " + response.statusCode);
        this.networkResponse = response;
    }
}
