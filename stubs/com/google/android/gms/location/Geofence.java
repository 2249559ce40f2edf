// Stand-in for Google Play services' Geofence (a device service, not served under these names):
// a circular region known by its request id.
package com.google.android.gms.location;

import android.location.Location;

public class Geofence implements d {
    public final String requestId;
    public final Location place;
    public final float radius;

    public Geofence(String requestId, Location place, float radius) {
        this.requestId = requestId;
        this.place = place;
        this.radius = radius;
    }

    @Override
    public String f() {
        return requestId;
    }
}
