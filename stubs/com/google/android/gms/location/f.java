// Stand-in for Google Play services' obfuscated location client (a device service): connects at
// once, answers from the platform LocationManager and keeps the registered geofences in
// `geofences` so that a run can see them. It never reports a transition itself.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.c;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class f {
    /** Registered geofences by request id. */
    public static final Map<String, Geofence> geofences = new HashMap<String, Geofence>();

    private final LocationManager locationManager;
    private final c callbacks;
    private boolean connected;
    private LocationListener listener;

    public f(Context context, c callbacks, com.google.android.gms.common.d failedListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    /** The transition of a geofence intent, -1 when it has none. */
    public static int a(Intent intent) {
        return intent.getIntExtra("com.google.android.location.intent.extra.transition", -1);
    }

    public boolean d() {
        return connected;
    }

    public void b() {
        connected = true;
        callbacks.a();
    }

    public void c() {
        connected = false;
    }

    /** The last known location of the first provider that has one, or null. */
    public Location a() {
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    /** Asks for one update and hands it to the listener. */
    public void a(LocationRequest request, final i locationListener) {
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                locationListener.a(location);
            }
        };
        // The request is ignored and one GPS fix comes, unlike Play services, which repeats
        // updates until removed.
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, listener, Looper.getMainLooper());
    }

    public void a(i locationListener) {
        if (listener != null) {
            locationManager.removeUpdates(listener);
            listener = null;
        }
    }

    /** Registers geofences; their transitions would go to the pending intent. */
    public void a(List<Geofence> list, PendingIntent pendingIntent) {
        for (Geofence geofence : list) {
            geofences.put(geofence.f(), geofence);
        }
    }

    /** Removes every geofence registered with the pending intent. */
    public void a(PendingIntent pendingIntent) {
        // Clears all geofences whatever the intent, unlike Play services, which removes only those
        // registered with it.
        geofences.clear();
    }
}
