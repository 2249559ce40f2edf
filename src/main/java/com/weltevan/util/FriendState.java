/*
 * Pairs a friend's id, which is a phone number, with the friend's last known state, and resolves
 * that number to a contact on demand.
 */
package com.weltevan.util;

import android.content.Context;

/**
 * A friend, known by phone number, and the friend's state.
 */
public class FriendState {
    private final String id;

    private final StateDetails stateDetails;

    public FriendState(String id, StateDetails stateDetails) {
        this.id = id;
        this.stateDetails = stateDetails;
    }

    public String getId() {
        return id;
    }

    public StateDetails getStateDetails() {
        return stateDetails;
    }

    public ContactInfo getContact(Context c) {
        return ContactLookup.lookup(c, id);
    }

    /**
     * The contact's name for the number, else the number.
     */
    public String getName(Context c) {
        // The lookup runs again on every call; nothing is cached here, and a null result falls
        // back to the raw number.
        ContactInfo contact = getContact(c);
        return contact == null ? id : contact.name;
    }
}
