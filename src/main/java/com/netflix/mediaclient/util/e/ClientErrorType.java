/*
 * Names the kinds of logged client errors; clientFailure is the only one.
 */
package com.netflix.mediaclient.util.e;

/** Error kinds of logged errors. */
public enum ClientErrorType {
    clientFailure
}
