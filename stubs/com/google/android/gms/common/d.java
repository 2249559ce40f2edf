// Stand-in for Google Play services' obfuscated connection-failed listener.
package com.google.android.gms.common;

public interface d {
    void a(a_2 connectionResult);
}
