// Stand-in for Google Play services' obfuscated location listener.
package com.google.android.gms.location;

import android.location.Location;

public interface i {
    void a(Location location);
}
