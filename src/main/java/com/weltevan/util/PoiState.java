/*
 * Holds one point of interest: a name, a fixed location and a mutable status made of a state code
 * and the time it was set. A static flag tells PoiRepository to drop its cached POIs.
 */
package com.weltevan.util;

import android.location.Location;

/**
 * A point of interest, its place and its status: state 1 inside, 2 left, 0 unknown.
 */
public class PoiState {
    public static class Status {
        public int state;

        public long since;

        /**
         * Milliseconds since the state was set.
         */
        public long elapsed() {
            // since is in milliseconds; a status loaded from the default 0,0 has since 0, so this
            // returns the whole current epoch time.
            return System.currentTimeMillis() - since;
        }
    }

    private static boolean invalidated;

    public final String name;

    private final Location location;

    private final Status status = new Status();

    public PoiState(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public Status getStatus() {
        return status;
    }

    public Location getLocation() {
        return location;
    }

    public void setState(int state) {
        status.state = state;
        // Setting the state always restamps since, even when the code is unchanged.
        status.since = System.currentTimeMillis();
    }

    /**
     * Makes the next load re-read the POIs from their settings.
     */
    public static void invalidate() {
        invalidated = true;
    }

    /**
     * Whether invalidate() was called since the last time this was asked.
     */
    public static boolean takeInvalidated() {
        // Reads and clears the flag, so after one invalidate() only the first caller sees true.
        boolean was = invalidated;
        invalidated = false;
        return was;
    }
}
