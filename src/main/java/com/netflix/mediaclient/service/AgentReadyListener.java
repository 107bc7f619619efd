/*
 * Typed per agent class, so onReady receives the concrete agent without a cast.
 */
package com.netflix.mediaclient.service;

/** Told once when an agent's init has succeeded, or that it failed or the agent is missing. */
public interface AgentReadyListener<T extends Agent> {
    void onReady(T agent);

    void onFailed();
}
