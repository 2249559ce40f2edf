package com.weltevan.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.tagstand.util.Logger;
import com.weltevan.item.AgentFactory;
import com.weltevan.receiver.BatteryReceiver;

/**
 * Service (daemon) for keeping the battery receiver registered.
 */
public class BatteryPercentageService extends Service {

	BatteryReceiver batteryReceiver;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("Battery Service:, starting as sticky");
		// START_STICKY lets the system recreate the service after killing it. The receiver is then
		// registered again in onCreate.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		Logger.debug("Battery Service: onCreate");
		if (batteryReceiver == null) {
			batteryReceiver = new BatteryReceiver();
		}
		// ACTION_BATTERY_CHANGED is only delivered to receivers registered at runtime, not to ones
		// declared in the manifest. That is why this service has to stay alive.
		getBaseContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void onDestroy() {
		// This unregisters the same instance registered in onCreate.
		getBaseContext().unregisterReceiver(batteryReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug("In onBind");

		return null;
	}
	
	/**
	 * Schedules a restart of this service shortly after its task is removed.
	 */
	@Override
	public void onTaskRemoved(final Intent rootIntent) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        final Context appContext = getApplicationContext();
	        if (appContext != null) {
	            final Intent intent = new Intent(getApplicationContext(), getClass());
	            intent.setPackage(getPackageName());
	            final PendingIntent pendingIntent = PendingIntent.getService(appContext, 1,
	            		intent, PendingIntent.FLAG_ONE_SHOT);
	            final AlarmManager alarmService = (AlarmManager) appContext.
	                    getSystemService(Context.ALARM_SERVICE);

	            // Restarts the service once, 1000 ms after the task is removed. setExact needs
	            // KITKAT, hence the version check. ELAPSED_REALTIME does not wake a sleeping
	            // device, so the restart may come later.
	            alarmService.setExact(AlarmManager.ELAPSED_REALTIME,
	            		SystemClock.elapsedRealtime() + 1000, pendingIntent);
	        }
	    }

	    super.onTaskRemoved(rootIntent);
	}
	
	/**
	 * Static method to determine whether the Battery agent is installed.  Test
	 * this before deciding whether to start the service created by this class.
	 * 
	 * @param c Context from which to test.
	 * @return whether the battery agent is installed.
	 */
	public static boolean isBatteryAgentInstalled(Context c) {
		return AgentFactory.getAgent(c, "weltevan.battery").isInstalled();
	}
}
