package com.weltevan.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.tagstand.util.Logger;

/**
 * Service that monitors outgoing calls.
 */
public class CallMonitorService extends Service {

	/**
	 * The same instance is registered in onStartCommand and unregistered in onDestroy.
	 */
	private BroadcastReceiver outgoingCallReceiver = new OutgoingCallReceiver(this);
	private boolean receiverRegistered;

	private final int flags = START_STICKY;
	String pendingNumber;
	Handler handler;

	/**
	 * Constructor for our CallMonitorService.
	 */
	public CallMonitorService() {
		handler = new CallHandler(this);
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
	 * Called when this service is starting.
	 * 
	 * @param intent Intent that started this service.
	 * @param flags Flags passed to this start.
	 * @param startId The start ID of the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info("Registering outgoing call receiver");
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
		// Registers once per instance, including the system's restart after START_STICKY. It
		// stays registered until onDestroy.
		if (!receiverRegistered) {
			registerReceiver(outgoingCallReceiver, filter);
			receiverRegistered = true;
		}
		
		return START_STICKY;
    }
	
	/**
	 * Called when this service is being destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Logger.info("Unregistering call receiver");
		unregisterReceiver(outgoingCallReceiver);
	}
	
	/**
	 * Handle removal of the foreground task.
	 * 
	 * @param rootIntent Intent that started the task.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Logger.info(getClass().getSimpleName() + ": Task Removed.  Restarting service");
		// Any foreground state is dropped before the restart is scheduled.
		stopForeground(true);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        Context applicationContext = getApplicationContext();
	        if (null != applicationContext) {
	            Intent restartServiceIntent = new Intent(getApplicationContext(), getClass());
	            restartServiceIntent.setPackage(getPackageName());

	            PendingIntent restartServicePendingIntent = PendingIntent.getService(applicationContext,
	            	1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
	            AlarmManager alarmService = (AlarmManager) applicationContext.getSystemService(
	            		Context.ALARM_SERVICE);
	            // Restarts this service once, 1000 ms after its task is removed. setExact needs
	            // KITKAT, and ELAPSED_REALTIME will not wake a sleeping device. Request code 1 is
	            // also used by BatteryPercentageService, but a different target class keeps the
	            // PendingIntents separate.
	            alarmService.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000,
	            		restartServicePendingIntent);
	        }
	    }

	    super.onTaskRemoved(rootIntent);
	}
	
	/**
	 * Create and return an intent specifically for the CallMonitorService.
	 * 
	 * @param context Context of the calling service.
	 * @return Intent for the CallMonitorService.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, CallMonitorService.class);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Marks the start as coming from the background, on KITKAT and later only.
			intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
		}

		return intent;
	}
}
