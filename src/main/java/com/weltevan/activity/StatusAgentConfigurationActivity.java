/*
 * Builds the three tabbed pages of a status agent's configuration screen in the parent's
 * fragmentHolders array. Each page is paired with a title string: an info page, a settings page
 * and a friends page.
 */
package com.weltevan.activity;

import android.os.Bundle;

import com.weltevan.R;
import com.weltevan.fragment.AgentInfoFragment;
import com.weltevan.fragment.AgentSharingStatusesFragment;
import com.weltevan.fragment.ConfigureAgentFragment;
import com.weltevan.fragment.FeedFragment;

public class StatusAgentConfigurationActivity extends AgentConfigurationActivity {
    @Override
    protected final void initFragments() {
        // The array length has to match getFragmentCount, which returns 3, and the index order
        // sets the page order.
        fragmentHolders = new FragmentHolder[3];

        /*
         * Info.
         */
        Bundle infoBundle = new Bundle();
        // The info and config pages both receive agentKey under FeedFragment.ARG_KEY, while the
        // friends page at index 2 is created with no arguments.
        infoBundle.putString(FeedFragment.ARG_KEY, agentKey);
        fragmentHolders[0] = new FragmentHolder();
        fragmentHolders[0].fragment = new AgentInfoFragment();
        fragmentHolders[0].fragment.setArguments(infoBundle);
        fragmentHolders[0].title = getResources().getString(R.string.agent_menu_description);

        /*
         * Agent config.
         */
        Bundle agentBundle = new Bundle();
        agentBundle.putString(FeedFragment.ARG_KEY, agentKey);
        fragmentHolders[1] = new FragmentHolder();
        fragmentHolders[1].fragment = new ConfigureAgentFragment();
        fragmentHolders[1].fragment.setArguments(agentBundle);
        fragmentHolders[1].title = getResources().getString(R.string.agent_menu_config);

        /*
         * Allowed friends.
         */
        fragmentHolders[2] = new FragmentHolder();
        fragmentHolders[2].fragment = new AgentSharingStatusesFragment();
        fragmentHolders[2].title = getResources().getString(R.string.title_friends);
    }

    @Override
    protected final int getFragmentCount() {
        // Kept equal to the number of holders built in initFragments.
        return 3;
    }
}
