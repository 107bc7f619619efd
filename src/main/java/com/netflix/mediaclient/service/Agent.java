package com.netflix.mediaclient.service;

/** A service agent of the platform. */
public interface Agent {
    /** The agent's name. */
    String getAgentName();

    /**
     * Told that the agent of that name has started successfully; true when this agent may start
     * now (all the agents it depends on have started and it has not).
     */
    boolean onDependencyStarted(String finishedAgentName);

    /** Its init has started. */
    boolean isInitStarted();
}
