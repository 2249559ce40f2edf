/*
 * Immutable pair of an ActivityState and its start time; FriendStates compares the states and
 * writes the timestamp to JSON.
 */
package com.weltevan.util;

/**
 * A state and when it began, in seconds.
 */
public class StateDetails {
    private final ActivityState state;

    private final long timestamp;

    public StateDetails(ActivityState state, long timestamp) {
        this.state = state;
        this.timestamp = timestamp;
    }

    public ActivityState getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
