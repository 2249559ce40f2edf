// Stand-in for Google Play services' LocationRequest: b(priority), a(interval), a(smallest
// displacement), each returning the request.
package com.google.android.gms.location;

public class LocationRequest {
    public int priority;
    public long interval;
    public int displacement;

    /**
     * Unchecked here; Play services throws for an unknown priority.
     */
    public LocationRequest b(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest a(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationRequest a(int displacement) {
        this.displacement = displacement;
        return this;
    }
}
