/*
 * Handles a server push by reconciling friend states and notifying about recent changes. When
 * status sharing is enabled it fetches the current states, diffs them against the JSON copy kept
 * in preferences, overwrites that copy, and for each changed friend with notifications enabled
 * posts a notification that opens MainActivity. Both normal exits call completeWakefulIntent to
 * release the wake lock that AgentGCMReceiver took when it started this service, so any new return
 * path must make that call too.
 */
package com.weltevan.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.tagstand.util.Logger;
import com.weltevan.R;
import com.weltevan.activity.MainActivity;
import com.weltevan.item.AgentFactory;
import com.weltevan.item.StatusAgent;
import com.weltevan.receiver.AgentGCMReceiver;
import com.weltevan.util.FriendStateChange;
import com.weltevan.util.FriendState;
import com.weltevan.util.FriendStates;
import com.weltevan.util.Preferences;
import com.weltevan.util.StateDetails;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Service to handle GCM broadcast messages.
 */
public class StatusFromServerIntentService extends IntentService {  
    
	/**
	 * Run the intent service.
	 */
    public StatusFromServerIntentService() {
        super("StatusFromServerIntentService");
    }

    /**
     * Our IntentService method overridden to handle the calling of this service.
     * 
     * @param intent Intent that called this service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        
        Logger.info("StatusFromServerIntentService onHandleIntent");
        
        // If the status sharer isn't on, no point in running this.
        if(!Preferences.getBoolean(this, "prefUseStatusShare", false)) {
        	Logger.info("StatusFromServerIntentService status sharer is not on");
        	// Saving and notifying are skipped, but the wake lock still has to be released here.
        	AgentGCMReceiver.completeWakefulIntent(intent);
        	return;
        }
        
    	// Load the last known state from the server.
    	ArrayList<FriendState> currentStates = FriendStates.fetch(this);
    	
    	// Load states saved in preferences.
    	ArrayList<FriendState> savedStates = new ArrayList<FriendState>();
    	FriendStates.parse(savedStates, Preferences.getString(this, "friend_states", ""));
    	
    	// Diffing runs before the saved copy is overwritten, so the next push is compared against
    	// this fetch rather than against the older state.
    	List<FriendStateChange> friendsThatHaveChangedState = FriendStates.diff(currentStates, savedStates);
    	
    	// Save this latest state.
    	Preferences.putString(this, "friend_states", FriendStates.toJson(currentStates).toString());
    	
    	Logger.debug("StatusFromServerIntentService: " + friendsThatHaveChangedState.size() + " friends have changed state.");
    	
		// Loop each changed state.
		for (FriendStateChange stateChange : friendsThatHaveChangedState) {
			FriendState friend = stateChange.friend;
			StateDetails serverDetails = stateChange.details;
			
			if (FriendStates.isNotifyEnabled(this, friend.getId())) {
				final String title = getString(R.string.notif_state_changed_title);
				
				// Server timestamps are in seconds; multiplying by 1000 gives milliseconds, so
				// 1,700 s becomes 1,700,000 ms.
				long newStateTime = serverDetails.getTimestamp() * 1000L;
				// The window is 900,000 ms; with the clock at 2,000,000 ms the cutoff is
				// 1,100,000, so a state stamped at 1,000,000 ms is skipped.
				long fifteenMinutesAgo = System.currentTimeMillis() - (15 * 60 * 1000);
				
				// If the new state has been around for more than 15 minutes, don't
				// display a notification about it.
				if(newStateTime < fifteenMinutesAgo) {
					Logger.info("StatusFromServerIntentService: not notifying on new state given too slowly");
					continue;
				}
				
				String notifText = "";
				
				// A place change uses the state's place message instead of its general message;
				// both resources are format strings that take the friend's name as their single
				// argument.
				if (stateChange.placeChanged) {
					notifText = String.format(getResources().getString(serverDetails.getState().getPlaceMessageResId()),
							friend.getName(this));
				} else {
					notifText = String.format(getResources().getString(serverDetails.getState().getMessageResId()),
							friend.getName(this));
				}
		    	
	    		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_notification_info)
					.setContentTitle(title)
					.setContentText(notifText)
					.setTicker(notifText);
	    		
	    		// Get an optional icon to load.
	    		if((friend.getContact(this) != null) && (friend.getContact(this).thumbnailUri != null)) {
					// Declared outside the try so the finally block can close whatever stream was
					// opened.
					InputStream input = null;
					Uri uri;
					
					// Any failure parsing the URI, opening the stream or decoding the thumbnail is
					// only logged, and the notification is still posted without a large icon.
					try {
						uri = Uri.parse(friend.getContact(this).thumbnailUri);
						input = getContentResolver().openInputStream(uri);
						if(input != null) {
							Resources resources = getResources();
				    		// The decoded bitmap is scaled to the platform's large-icon size
				    		// without filtering.
				    		int notifHeight = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
				    		int notifWidth = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
							builder.setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(input),
									notifWidth, notifHeight, false));
						} else {
							Logger.info("Null contact thumbnail input stream.");
						}
					} catch (Exception e) {
						Logger.info("Could not set contact thumbnail: " + e.toString());
					} finally {
						try {
							if (input != null) {
								input.close();
							}
						} catch (IOException e) {
							Logger.info("Could not close contact thumbnail: " + e.toString());
						}
					}
				}

	    		// Notify the user of the new state.
	    		Intent detailIntent = new Intent(this, MainActivity.class);
	    		StatusAgent agent = (StatusAgent)AgentFactory.getAgent(this,
	    				"weltevan.status");
	    		// Tagging with the friend id keeps one notification per friend: with the agent's
	    		// shared notification id, a newer change for the same friend replaces the earlier
	    		// one.
	    		String notifTag = friend.getId();
	    		detailIntent.putExtra("launch_config", true);
	            detailIntent.putExtra("agentGuid", agent.getGuid());
	            detailIntent.putExtra("fromNotif", "StatusNotification");
	            detailIntent.putExtra("notifTag", notifTag);
	            
	            // The stack builder object will contain an artificial back stack for the
	            // started Activity.
	            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
	            // Lets Back from the opened MainActivity follow its declared parent activities.
	            stackBuilder.addParentStack(MainActivity.class);
	            stackBuilder.addNextIntent(detailIntent);
	            // Using the tag's hash code as the request code gives each friend its own
	            // PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of an existing one.
	            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
	                notifTag.hashCode(),
	                PendingIntent.FLAG_UPDATE_CURRENT
	            );
	            builder.setContentIntent(resultPendingIntent);
	            
	    		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    			notificationManager.notify(notifTag, agent.getNotificationId(), builder.build());
	    	}
		}
		
		// Release the wake lock provided by the WakefulBroadcastReceiver.
        AgentGCMReceiver.completeWakefulIntent(intent);
    }
}
