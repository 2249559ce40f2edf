package com.weltevan.service;

import android.app.IntentService;
import android.content.Intent;

import com.tagstand.util.Logger;
import com.weltevan.util.FriendStates;
import com.weltevan.util.Preferences;
import com.weltevan.util.ServerSync;

/**
 * Service to send our status to the server.
 */
public class StatusToServerIntentService extends IntentService {
	
	/**
	 * Run the intent service.
	 */
    public StatusToServerIntentService() {
        super("StatusToServerIntentService");
    }

    /**
     * Our IntentService method overridden to handle the calling of this service.
     * 
     * @param intent Intent that called this service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        
        Logger.info("StatusToServerIntentService onHandleIntent");
        
        // If the status sharer isn't on, no point in running this.
        if(!Preferences.getBoolean(this, "prefUseStatusShare", false)) {
        	Logger.info("StatusToServerIntentService status sharer is not on");
        	// Status sharing defaults to off. While it is off, neither registration nor status is
        	// sent.
        	return;
        }
        
        // Defaults to false. Registration is synced before the status is pushed.
        boolean forceRegSync = intent.getBooleanExtra("forceRegSync", false);
        ServerSync.syncRegistration(this, forceRegSync);
    	FriendStates.pushStatus(this);
    }
}
