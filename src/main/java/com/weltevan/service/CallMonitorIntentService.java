package com.weltevan.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.tagstand.util.Logger;
import com.weltevan.util.ActivityState;
import com.weltevan.util.ContactInfo;
import com.weltevan.util.ContactLookup;
import com.weltevan.util.FriendState;
import com.weltevan.util.FriendStates;
import com.weltevan.util.Preferences;

import java.util.ArrayList;

/**
 * Our CallMonitorIntentService performs actual actions of each CallMonitorService.
 */
public class CallMonitorIntentService extends IntentService {
	
	/**
	 * Created on the main thread in onCreate. Runnables posted here therefore run there, not on
	 * the worker thread that runs onHandleIntent.
	 */
	private Handler handler;
	
	/**
	 * Constructor for our CallMonitorIntentService.
	 */
	public CallMonitorIntentService() {
		super("Call Monitor IntentService");
	}
	
	/**
	 * Create our handler.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
	}
	
	/**
	 * Handles the passed Intent.
	 * 
	 * @param intent Intent to handle.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String number = intent.getStringExtra("number");
		
		if ((null != number) && (!number.isEmpty())) {	
			// Load states saved in preferences.
			ArrayList<FriendState> savedStates = new ArrayList<FriendState>();
			FriendStates.parse(savedStates,
					Preferences.getString(this, "friend_states", ""));
			
			Logger.info("Checking " + number);
			
			ContactInfo contactInfo = ContactLookup.lookup(this, number);
	
			if (contactInfo != null) {
				Logger.info("Found " + savedStates.size() + " friend states");
				
				// Check each of the saved states for this contact, and if they are meeting or driving we alert
				for (FriendState fs : savedStates){
					String activityState = null;
					// A null anywhere in this chain leaves activityState null, and the friend is
					// skipped.
					try {
						activityState = fs.getStateDetails().getState().getKey();
					} catch (NullPointerException ex) {
						/* Do nothing. Activity state remains null. */
					}
					
					// Friends are matched to the caller by display name, not by number.
					if ((activityState != null) && (fs.getName(this).equals(contactInfo.name))) {
						if (ActivityState.MEETING.getKey().equals(activityState)
							|| ActivityState.DRIVING.getKey().equals(activityState)) {
							// A runnable is posted for each saved state of this contact that is
							// MEETING or DRIVING.
							handler.post(new NumberMatchRunnable(this, fs, contactInfo));
						}
					}
				}
			} else {
				Logger.info("Contact lookup is null");
			}
		}
	}
}
