/*
 * Click listener that asks its AgentSharingStatusesFragment to refresh the statuses.
 * ReloadClickListener reuses this same behaviour after an error.
 */
package com.weltevan.fragment;

import android.view.View;

/**
 * Loads the friends' statuses again.
 */
public class RefreshClickListener implements View.OnClickListener {
    private final AgentSharingStatusesFragment fragment;

    public RefreshClickListener(AgentSharingStatusesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.refreshStatuses();
    }
}
