/*
 * Shared states, each with a message resource and a place message resource. HOME and WORK have
 * their own place messages; the others reuse their message. getKey gives the lowercase name in
 * Locale.US, e.g. WORK becomes "work", so keys do not depend on the device language.
 */
package com.weltevan.util;

import com.weltevan.R;

import java.util.Locale;

/**
 * A status that friends share. Its messages take the friend's name.
 */
public enum ActivityState {
    NONE(R.string.state_none, R.string.state_none),
    HOME(R.string.state_home, R.string.place_home),
    WORK(R.string.state_work, R.string.place_work),
    MEETING(R.string.state_meeting, R.string.state_meeting),
    DRIVING(R.string.state_driving, R.string.state_driving);

    private final int messageResId;

    private final int placeMessageResId;

    ActivityState(int messageResId, int placeMessageResId) {
        this.messageResId = messageResId;
        this.placeMessageResId = placeMessageResId;
    }

    public String getKey() {
        return name().toLowerCase(Locale.US);
    }

    public int getMessageResId() {
        return messageResId;
    }

    public int getPlaceMessageResId() {
        return placeMessageResId;
    }
}
