package com.weltevan.fragment;

/**
 * The settings tab of an agent's configuration screen.
 */
public class ConfigureAgentFragment extends AgentSettingsFragment {
}
