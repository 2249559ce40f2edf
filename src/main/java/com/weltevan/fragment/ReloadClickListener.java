/*
 * Adds nothing to RefreshClickListener; a tap calls refreshStatuses on the fragment.
 */
package com.weltevan.fragment;

/**
 * Loads the friends' statuses again after an error.
 */
public class ReloadClickListener extends RefreshClickListener {
    public ReloadClickListener(AgentSharingStatusesFragment fragment) {
        super(fragment);
    }
}
