/*
 * Every call builds a fresh agent and sets its application context and guid, so callers never
 * share an agent object.
 */
package com.weltevan.item;

import android.content.Context;

/**
 * Makes the agent for a guid: the status agent for "weltevan.status", a plain stored agent for
 * any other.
 */
public class AgentFactory {
    public static DbAgent getAgent(Context c, String guid) {
        DbAgent agent = "weltevan.status".equals(guid) ? new StatusAgent() : new DbAgent();
        agent.context = c.getApplicationContext();
        agent.guid = guid;
        return agent;
    }
}
