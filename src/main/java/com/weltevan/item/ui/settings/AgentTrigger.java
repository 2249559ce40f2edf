package com.weltevan.item.ui.settings;

/**
 * A trigger that an agent shows among its settings. The status agent has none.
 */
public class AgentTrigger {
}
