/*
 * Analytics events; eventName is the text actually sent, e.g. "Welcome Install".
 */
package com.weltevan.util;

/**
 * Events sent to analytics, by name.
 */
public enum AnalyticsEvent {
    WELCOME_INSTALL("Welcome Install");

    public final String eventName;

    AnalyticsEvent(String eventName) {
        this.eventName = eventName;
    }
}
