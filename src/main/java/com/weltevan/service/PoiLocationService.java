package com.weltevan.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.internal.fa;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.i;
import com.tagstand.util.Logger;
import com.weltevan.item.AgentFactory;
import com.weltevan.item.StatusAgent;
import com.weltevan.util.FriendStates;
import com.weltevan.util.PoiState;
import com.weltevan.util.poi.PoiRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Our Point of interest (POI) service.  This service handles geofence transitions
 * and updates the state of the matching Points of interest.
 */
public class PoiLocationService extends Service implements com.google.android.gms.common.c,
		com.google.android.gms.common.d, i {
	/**
	 * Set on each start and read later in handleLocation, once a location arrives. A newer start
	 * overwrites it before an earlier one has been handled.
	 */
	private int transitionType;
	
	private List<com.google.android.gms.location.d> geofences;
	private com.google.android.gms.location.f locationClient;
	
    private void logMessage(String message) {
    	Logger.info(getClass().getSimpleName() + ": " + message);
    }
    
    /**
     * Fired when an intent causes this service to be run.
     * 
     * @param intent Intent carrying the geofence transition and the triggering geofences.
     */
    @Override
	public int onStartCommand (Intent intent, int flags, int startID) {
        if(intent == null) {
        	stopSelf();
        } else {
        	logMessage("Received geofence trigger update");
        	transitionType = com.google.android.gms.location.f.a(intent);
        	// The geofence list arrives as serialized byte arrays, one per geofence, under this
        	// extra key.
        	List<byte[]> serialObjectsList = (ArrayList<byte[]>)intent.getSerializableExtra(
        			"com.google.android.location.intent.extra.geofence_list");

        	if (serialObjectsList == null) {
        		geofences = null;
        	} else {
        		geofences = new ArrayList<com.google.android.gms.location.d>(serialObjectsList.size());
        		for (byte[] array : serialObjectsList) {
        			geofences.add(fa.a(array));
        		}
        	}
        	
        	// Without a list there is nothing to handle. An empty list still goes on to fetch a
        	// location and then loops over nothing.
        	if (null == geofences) {
        		stopSelf();
        	} else {
	            logMessage("Transition is " + transitionType + " for " + TextUtils.join(",", geofences));
	            
	            // One client is created per service instance and reused on later starts.
	            if(locationClient == null) {
					locationClient = new com.google.android.gms.location.f(this, this, this);
				}
	        	
	        	if(!locationClient.d()) {
	        		locationClient.b();
	        	}
        	}
        }
        
        // The service is not recreated if killed, so unfinished work waits for the next geofence
        // intent.
        return START_NOT_STICKY;
	}
    
    /**
     * Handle a location: update the triggering POIs and stop the service.
     * 
     * @param location Location to handle.
     */
    private void handleLocation(Location location) {
    	logMessage("Received new location " + location.getLatitude() + "," + location.getLongitude() + " - " + location.getAccuracy());
    	
    	// For value 4, a POI already in state 1 with elapsed() of at most 120000 is left alone.
    	// Repeated triggers inside that window therefore do not fire again.
    	if(transitionType == 4) {
    		for (com.google.android.gms.location.d geofence : geofences) {
        		logMessage("Loading POI for " + geofence.f());
    			// f() must hold a decimal POI id. parseInt throws NumberFormatException on
    			// anything else.
    			int poiId = Integer.parseInt(geofence.f());
    			PoiState poi = PoiRepository.load(this, poiId);
    			
    			if(poi.getStatus().state == 1
    					&& poi.getStatus().elapsed() <= 120000L) {
    				logMessage("Did not meet criteria: " + poi.getStatus().state + " at + "
    						+ poi.getStatus().since + " elapsed: " + poi.getStatus().elapsed());
    			} else {
        			// This branch saves only this POI. The value-2 branch below calls saveAll
        			// instead.
        			AgentFactory.getAgent(this, "weltevan.status").setTriggerValue(PoiRepository.getTriggerKey(poiId),
        					"1");
        			
        			poi.setState(1);
        			
        			PoiState.invalidate();
        			
        			PoiRepository.save(this, poi);
        			
        			((StatusAgent)AgentFactory.getAgent(this, "weltevan.status")).onLocationStatusChanged(poiId, 1);
        			
        			FriendStates.refreshStatus(this, false);
    			}
    		}
    	} else if (transitionType == 2) {
    		PoiState currentState = new PoiState("new", location);
    		
    		for (com.google.android.gms.location.d geofence : geofences) {
        		logMessage("Loading POI for " + geofence.f());
    			int poiId = Integer.parseInt(geofence.f());
    			PoiState poi = PoiRepository.load(this, poiId);
    			
    			// Compared by reference: a POI loaded as the DEFAULT_POI instance is skipped.
    			if(poi != PoiRepository.DEFAULT_POI) {
    				logMessage("Triggering POI = " + poi.getLocation().getLatitude() + 
        	    			"," + poi.getLocation().getLongitude() + " - " + poi.getLocation().getAccuracy() +
        	    			" state - " + poi.getStatus().state);
        	    	
        	    	logMessage("New location is " + PoiRepository.distance(poi, currentState) + " away from triggering poi.  "
        	    			+ "Location accuracy is " + location.getAccuracy());
        	    	
    				poi.setState(2);
    				PoiState.invalidate();
        			PoiRepository.saveAll(this);
        			
        			((StatusAgent)AgentFactory.getAgent(this, "weltevan.status")).onLocationStatusChanged(poiId, 0);
        			
        			FriendStates.refreshStatus(this, false);
    			} else {
    				logMessage("POI loaded as default");
    			}
    		}
    	}
    	
    	logMessage("Stopping service");
    	
    	stopSelf();
    }
	
	/**
     * Called once location services are connected.  Uses the last known location, or requests
     * a location update if there is none.
     */
	@Override
	public final void a() {
		logMessage("Location service connected.  Getting last location");
		Location loc = locationClient.a();
		
		if(loc == null) {
			logMessage("Location was null, requesting a location update");
			// Used only when there is no last location. This service is the listener, and
			// a(Location) below hands the first fix to handleLocation.
			LocationRequest locRequest = new LocationRequest().b(1).a(10000L)
					.a(100);
			locationClient.a(locRequest, this);
		} else {

		    // Determine the age of the location.
			long age;
			int ageDivisor;
			// getElapsedRealtimeNanos exists from JELLY_BEAN_MR1 and ignores wall-clock changes.
			// Older versions use wall-clock milliseconds. The divisor turns either into seconds,
			// e.g. 3000000000 ns / 1000000000 = 3 s, or 3000 ms / 1000 = 3 s.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				age = SystemClock.elapsedRealtimeNanos() - loc.getElapsedRealtimeNanos();
				ageDivisor = 1000000000;
			} else {
				age = System.currentTimeMillis() - loc.getTime();
				ageDivisor = 1000;
			}
			logMessage("Location age is " + age);
			logMessage("Location age in s is " + (age / ageDivisor));
			
			handleLocation(loc);
			locationClient.c();
		}
	}

	/**
     * Logs that location services disconnected.
     */
	@Override
	public final void b() {
		logMessage("Location services disconnected");
	}

	/**
     * Logs that connecting to location services failed and stops the service.
     * @param connectionResult Google service connection result from the failed connection.
     */
	@Override
	public final void a(com.google.android.gms.common.a_2 connectionResult) {
		logMessage("Location services connect failed");
		stopSelf();
	}
	
	/**
     * Unused overridden method from the Service class.
     * 
     * @param intent unused.
     * @return null;
     */
	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }

	/**
     * Fired when Location Services has an updated location.
     * @param location Location that specifies the new, detected location.
     */
	@Override
	public final void a(Location location) {
		
		// handleLocation has already called stopSelf by the time the two client calls below run.
		handleLocation(location);
		
		locationClient.a(this);
		locationClient.c();
	}
}
