/*
 * Settings tab of an agent. On view creation it asks the agent for its SettingItems, passing
 * itself so each item can reach the activity and save through getAgent. It then adds each item's
 * view to the settings_list layout.
 */
package com.weltevan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.weltevan.R;
import com.weltevan.item.ui.settings.SettingItem;

/**
 * The agent's setting items, in a vertical list.
 */
public abstract class AgentSettingsFragment extends FeedFragment {
    private LinearLayout settingsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_agent_settings, container, false);
        settingsList = (LinearLayout) rootView.findViewById(R.id.settings_list);
        for (SettingItem item : getAgent().getSettingItems(this)) {
            settingsList.addView(item.getView());
        }
        return rootView;
    }

    /**
     * Empties the list for the items built next.
     */
    public void initSettings() {
        // Only usable after onCreateView, which is where settingsList is set.
        settingsList.removeAllViews();
    }
}
