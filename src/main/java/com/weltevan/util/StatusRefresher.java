/*
 * Recomputes my status and sends it when it changed, passing forceRegSync false.
 */
package com.weltevan.util;

import android.content.Context;

/**
 * Refreshes my status when a network or mode changes.
 */
public class StatusRefresher {
    public static void refresh(Context c) {
        FriendStates.refreshStatus(c, false);
    }
}
