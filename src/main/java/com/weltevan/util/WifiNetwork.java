/*
 * Immutable holder for one network's SSID, compared exactly by FriendStates.
 */
package com.weltevan.util;

/**
 * A Wi-Fi network, its SSID as Android reports it.
 */
public class WifiNetwork {
    public final String ssid;

    public WifiNetwork(String ssid) {
        this.ssid = ssid;
    }
}
