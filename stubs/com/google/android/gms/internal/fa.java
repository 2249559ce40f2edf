// Stand-in for Google Play services' obfuscated geofence parser: here a serialized geofence is
// its request id in UTF-8.
package com.google.android.gms.internal;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.d;

import java.nio.charset.StandardCharsets;

public class fa {
    public static d a(byte[] bytes) {
        return new Geofence(new String(bytes, StandardCharsets.UTF_8), null, 0f);
    }
}
