/*
 * Registers or removes the POI geofences through client, sending transitions to
 * GeofenceIntentService. The caller either sets the list and calls register(), or calls
 * removeGeofences(); both paths call client.b(). The add or remove itself happens in a(), which
 * reads the geofences field at the time it runs, so the list must be set before then.
 */
package com.weltevan.util.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.a_2;
import com.google.android.gms.common.c;
import com.google.android.gms.common.d;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.f;
import com.tagstand.util.Logger;
import com.weltevan.service.GeofenceIntentService;

import java.util.List;

/**
 * Registers geofences with location services, their transitions going to GeofenceIntentService.
 * The work is done once the client connects.
 */
public class GeofenceClient implements c, d {
    private final Context context;

    private final f client;

    /**
     * Null to remove the geofences.
     */
    private List<Geofence> geofences;

    public GeofenceClient(Context context) {
        this.context = context;
        // This object is passed twice, once for each of the two interfaces it implements.
        this.client = new f(context, this, this);
    }

    public void setGeofences(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    public void register() {
        client.b();
    }

    public void removeGeofences() {
        // Cleared before client.b() so that a() takes the removal branch.
        geofences = null;
        client.b();
    }

    @Override
    public void a() {
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a
        // removal matches the intent that was used to add the geofences.
        PendingIntent intent = PendingIntent.getService(context, 0,
                new Intent(context, GeofenceIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        if (geofences == null) {
            client.a(intent);
        } else {
            client.a(geofences, intent);
        }
        client.c();
    }

    @Override
    public void b() {
        Logger.debug("GeofenceClient: disconnected");
    }

    @Override
    public void a(a_2 connectionResult) {
        Logger.info("GeofenceClient: connection failed");
    }
}
