/*
 * Filled by ContactLookup; a field is null when the contact has no such value.
 */
package com.weltevan.util;

/**
 * What the contacts know of a phone number.
 */
public class ContactInfo {
    public String name;

    public String thumbnailUri;
}
