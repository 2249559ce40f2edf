// Stand-in for Google Play services' obfuscated geofence type: f() is its request id.
package com.google.android.gms.location;

public interface d {
    String f();
}
