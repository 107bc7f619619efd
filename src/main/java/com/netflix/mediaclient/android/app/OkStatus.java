/*
 * A StatusImpl fixed to StatusCode.OK, the single success code.
 */
package com.netflix.mediaclient.android.app;

import com.netflix.mediaclient.StatusCode;

/** The success status. */
public class OkStatus extends StatusImpl {
    public OkStatus() {
        super(StatusCode.OK);
    }
}
