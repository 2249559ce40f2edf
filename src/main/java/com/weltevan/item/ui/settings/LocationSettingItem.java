/*
 * A tap asks every location provider, in getAllProviders order, for its last known fix. It saves
 * the first fix found as latitude and longitude joined by a comma, e.g. "52.1,4.3".
 */
package com.weltevan.item.ui.settings;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.weltevan.fragment.AgentSettingsFragment;

/**
 * Takes the last known location as "lat,lng"; without one nothing changes.
 */
public class LocationSettingItem extends SettingItem {
    public LocationSettingItem(AgentSettingsFragment fragment, int titleResId, String key, String value) {
        super(fragment, titleResId, key, value);
    }

    @Override
    public void onClick(View v) {
        LocationManager locationManager = (LocationManager) fragment.getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                save(location.getLatitude() + "," + location.getLongitude());
                // Stops at the first provider with a fix, so later providers are not consulted.
                return;
            }
        }
    }
}
