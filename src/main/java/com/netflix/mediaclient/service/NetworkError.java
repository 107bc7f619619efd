package com.netflix.mediaclient.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The agents' dependency graph. Each agent names the agents it depends on; it starts once all of
 * them have started successfully. Agents that depend on none start first.
 */
public final class NetworkError {
    private static final Agent[] NONE = new Agent[0];
    private final Agent[] all;
    private final Map<String, List<Agent>> dependents = new HashMap<>();
    private Agent[] first = NONE;

    public NetworkError(Agent[] targets, Agent[] dependentAgents) {
        List<Agent> list = new ArrayList<>(List.of(targets));
        list.addAll(List.of(dependentAgents));
        all = list.toArray(NONE);
    }

    /** All agents. */
    public Agent[] NetworkError() {
        return all.clone();
    }

    /** Maps each agent name to the agents that depend on it. */
    public void AuthFailureError() {
        dependents.clear();
        for (Agent agent : all) {
            for (String name : ((AuthFailureError) agent).dependencies) {
                dependents.computeIfAbsent(name, k -> new ArrayList<>()).add(agent);
            }
        }
    }

    /** Picks the agents that depend on none. */
    public void JSONException() {
        List<Agent> list = new ArrayList<>();
        for (Agent agent : all) {
            if (((AuthFailureError) agent).dependencies.length == 0) {
                list.add(agent);
            }
        }
        first = list.toArray(NONE);
    }

    /** The agents to start first. */
    public Agent[] values() {
        return first;
    }

    /** The agents that depend on the named one. */
    public Agent[] JSONException(String name) {
        List<Agent> list = dependents.get(name);
        return list == null ? NONE : list.toArray(NONE);
    }

    /** Every agent has started successfully. */
    public boolean valueOf() {
        for (Agent agent : all) {
            if (!((AuthFailureError) agent).ParseError()) {
                return false;
            }
        }
        return true;
    }
}
