/*
 * The callback through which each agent's init reports completion, with the resulting status.
 */
package com.netflix.mediaclient.service;

import com.netflix.mediaclient.android.app.Status;

/** Told when an agent's init is done. */
public interface AgentInitListener {
    void onAgentInitDone(Agent agent, Status status);
}
