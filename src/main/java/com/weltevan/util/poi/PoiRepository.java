/*
 * Loads the home and work points of interest from the status agent's location settings, caches
 * them by id, and restores each one's saved status from preferences. load rebuilds the cache after
 * PoiState.invalidate(). save and saveAll write the status back as state,since, and getGeofences
 * turns the located POIs into geofences.
 */
package com.weltevan.util.poi;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.weltevan.item.AgentFactory;
import com.weltevan.util.PoiState;
import com.weltevan.util.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The POIs: 1 home and 2 work, located by the status agent's location settings ("lat,lng"),
 * their status kept in preferences.
 */
public class PoiRepository {
    /**
     * Shared result for an id with no location; it is never cached, so such ids are read again
     * from settings on every load.
     */
    public static final PoiState DEFAULT_POI = new PoiState("default", new Location("default"));

    private static final Map<Integer, PoiState> pois = new HashMap<Integer, PoiState>();

    public static String getTriggerKey(int id) {
        return "poi_" + id;
    }

    private static String statusKey(String name) {
        return "poi_" + name + "_status";
    }

    /**
     * The POI, or DEFAULT_POI when it has no location.
     */
    public static synchronized PoiState load(Context c, int id) {
        // Checked first, so that the cleared map is refilled from the current settings below.
        if (PoiState.takeInvalidated()) {
            pois.clear();
        }
        PoiState poi = pois.get(id);
        if (poi == null) {
            // Id 1 reads the home setting; every other id reads the work setting.
            String place = AgentFactory.getAgent(c, "weltevan.status").getSettings()
                    .get(id == 1 ? "agentPrefLocationHome" : "agentPrefLocationWork");
            if ((id != 1 && id != 2) || place.isEmpty()) {
                return DEFAULT_POI;
            }
            Location location = new Location("poi");
            // Example: 52.1,4.3 gives latitude 52.1 and longitude 4.3.
            String[] latLng = place.split(",");
            location.setLatitude(Double.parseDouble(latLng[0]));
            location.setLongitude(Double.parseDouble(latLng[1]));
            poi = new PoiState(String.valueOf(id), location);
            // For home the key is poi_1_status; a POI that was never saved reads 0,0, which is
            // state unknown since 0.
            String[] status = Preferences.getString(c, statusKey(poi.name), "0,0").split(",");
            poi.getStatus().state = Integer.parseInt(status[0]);
            poi.getStatus().since = Long.parseLong(status[1]);
            pois.put(id, poi);
        }
        return poi;
    }

    public static void save(Context c, PoiState poi) {
        // Written in the form load parses back; for example, state 1 since 5000 becomes 1,5000.
        Preferences.putString(c, statusKey(poi.name), poi.getStatus().state + "," + poi.getStatus().since);
    }

    public static synchronized void saveAll(Context c) {
        // Only POIs already loaded into the cache are saved.
        for (PoiState poi : pois.values()) {
            save(c, poi);
        }
    }

    public static float distance(PoiState a, PoiState b) {
        // Straight-line distance in meters between the two locations.
        return a.getLocation().distanceTo(b.getLocation());
    }

    /**
     * A 100 m geofence for each located POI, its request id the POI id.
     */
    public static List<Geofence> getGeofences(Context c) {
        List<Geofence> geofences = new ArrayList<Geofence>();
        for (int id = 1; id <= 2; id++) {
            PoiState poi = load(c, id);
            // Compared by identity, because load returns the single DEFAULT_POI object for every
            // unlocated POI.
            if (poi != DEFAULT_POI) {
                geofences.add(new Geofence(String.valueOf(id), poi.getLocation(), 100f));
            }
        }
        return geofences;
    }
}
