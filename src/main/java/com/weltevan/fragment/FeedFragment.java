/*
 * Base fragment that, on every getAgent call, rebuilds its agent through AgentFactory from the key
 * in its arguments and casts it to StaticAgent.
 */
package com.weltevan.fragment;

import android.support.v4.app.Fragment;

import com.weltevan.item.AgentFactory;
import com.weltevan.item.StaticAgent;

/**
 * A fragment about the agent whose key its arguments hold under ARG_KEY.
 */
public abstract class FeedFragment extends Fragment {
    public static final String ARG_KEY = "agentKey";

    public StaticAgent getAgent() {
        return (StaticAgent) AgentFactory.getAgent(getActivity(), getArguments().getString(ARG_KEY));
    }
}
