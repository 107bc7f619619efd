/*
 * Flattens the target and dependent agents into one array. Once init has called mapDependents and
 * findRootAgents, the graph answers which agents start first and which wait on a named agent.
 * Every agent must be a ServiceAgent, or the casts throw ClassCastException.
 */
package com.netflix.mediaclient.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The agents' dependency graph. Each agent names the agents it depends on; it starts once all of
 * them have started successfully. Agents that depend on none start first.
 */
public final class AgentDependencyGraph {
    private static final Agent[] NONE = new Agent[0];
    private final Agent[] all;
    /**
     * Filled only by mapDependents; until then getDependents returns an empty array.
     */
    private final Map<String, List<Agent>> dependents = new HashMap<>();
    /**
     * Empty until findRootAgents runs.
     */
    private Agent[] first = NONE;

    public AgentDependencyGraph(Agent[] targets, Agent[] dependentAgents) {
        List<Agent> list = new ArrayList<>(List.of(targets));
        list.addAll(List.of(dependentAgents));
        all = list.toArray(NONE);
    }

    /** All agents. */
    public Agent[] getAllAgents() {
        // Returns a copy, so callers cannot reorder or replace the graph's own array.
        return all.clone();
    }

    /** Maps each agent name to the agents that depend on it. */
    public void mapDependents() {
        dependents.clear();
        for (Agent agent : all) {
            for (String name : ((ServiceAgent) agent).dependencies) {
                // Example: C depending on A and B is added under both A and B, so
                // getDependents("A") returns [C].
                dependents.computeIfAbsent(name, k -> new ArrayList<>()).add(agent);
            }
        }
    }

    /** Picks the agents that depend on none. */
    public void findRootAgents() {
        List<Agent> list = new ArrayList<>();
        for (Agent agent : all) {
            if (((ServiceAgent) agent).dependencies.length == 0) {
                list.add(agent);
            }
        }
        first = list.toArray(NONE);
    }

    /** The agents to start first. */
    public Agent[] getRootAgents() {
        return first;
    }

    /** The agents that depend on the named one. */
    public Agent[] getDependents(String name) {
        List<Agent> list = dependents.get(name);
        // Returns a fresh array on each call; an unknown name gives the shared empty array.
        return list == null ? NONE : list.toArray(NONE);
    }

    /** Every agent has started successfully. */
    public boolean allAgentsReady() {
        for (Agent agent : all) {
            if (!((ServiceAgent) agent).isReady()) {
                return false;
            }
        }
        return true;
    }
}
