// Stand-in for Google Play services' obfuscated connection callbacks: a() connected, b() disconnected.
package com.google.android.gms.common;

public interface c {
    void a();

    void b();
}
