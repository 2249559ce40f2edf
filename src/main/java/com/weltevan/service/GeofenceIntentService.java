package com.weltevan.service;

import android.app.IntentService;
import android.content.Intent;

import com.tagstand.util.Logger;

/**
 * Our intent service that handles intents from Google about geofence triggers.
 */
public class GeofenceIntentService extends IntentService {
    
    /**
     * IntentService requires a default constructor.
     */
    public GeofenceIntentService() {
        super("Geofence Service");
    }
    
    private void logMessage(String message) {
    	Logger.info(getClass().getSimpleName() + ": " + message);
    }
    
    /**
     * Fired when an intent causes this service to be run.
     * 
     * @param intent Intent carrying the geofence transition.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // An error intent carries gms_error_code instead of a transition, so it is only logged.
        if(intent.hasExtra("gms_error_code")) {
        	logMessage("Location services error: " + Integer.toString(
        			intent.getIntExtra("gms_error_code", -1)));
        } else {
        	int transitionType = com.google.android.gms.location.f.a(intent);
        	
        	logMessage("Transition is " + transitionType);
        	
            // Only transition values 2 and 4 go on to PoiLocationService. All extras are copied,
            // geofence list included, and that service reads the transition from them again.
            switch (transitionType) {
                case 2:
                case 4:
                	Intent poiIntent = new Intent(this, PoiLocationService.class);
                	poiIntent.putExtras(intent.getExtras());
                	
                	startService(poiIntent);
                    
                    break;
                default:
                	break;
            }
        }
    }
}
