/*
 * Info tab of an agent's configuration: inflates fragment_agent_info and fills its icon, name and
 * description from the StaticAgent that FeedFragment.getAgent builds from the ARG_KEY argument.
 */
package com.weltevan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltevan.R;
import com.weltevan.item.StaticAgent;

/**
 * The agent's icon, name and long description.
 */
public class AgentInfoFragment extends FeedFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_agent_info, container, false);
        // The agent is rebuilt from the arguments on each view creation, so ARG_KEY must be set
        // before the fragment is shown.
        StaticAgent agent = getAgent();
        ((ImageView) rootView.findViewById(R.id.info_icon)).setImageResource(agent.getIconResId());
        ((TextView) rootView.findViewById(R.id.info_name)).setText(agent.getNameResId());
        ((TextView) rootView.findViewById(R.id.info_description)).setText(agent.getDescriptionResId());
        return rootView;
    }
}
