/*
 * The contract for operation results: success or error, plus the underlying StatusCode.
 */
package com.netflix.mediaclient.android.app;

import com.netflix.mediaclient.StatusCode;

/** The result of an operation. */
public interface Status {
    /** Success. */
    boolean isSucceeded();

    /** Error. */
    boolean isError();

    StatusCode getStatusCode();
}
