/*
 * Immutable record of one friend's state change, built by FriendStates.diff, where details is the
 * friend's own current StateDetails.
 */
package com.weltevan.util;

/**
 * A friend's new state; placeChanged when the friend arrived home or at work.
 */
public class FriendStateChange {
    public final FriendState friend;

    public final StateDetails details;

    public final boolean placeChanged;

    public FriendStateChange(FriendState friend, StateDetails details, boolean placeChanged) {
        this.friend = friend;
        this.details = details;
        this.placeChanged = placeChanged;
    }
}
