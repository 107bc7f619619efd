/*
 * Rows keep ordinal 0 or 1, so reordering these constants or inserting new ones would change what
 * already stored rows mean.
 */
package com.netflix.nfgsdk.internal.cloudsave.db;

/**
 * Where a slot record lives: LOCAL is a write of this device that the server has not taken
 * (waiting for its answer, or refused in a conflict), REMOTE is the slot as this device last got
 * it from the server. Stored by ordinal.
 */
public enum SlotLocation {
    LOCAL,
    REMOTE
}
