/*
 * setAlarm packs guid, value and type into a broadcast to this receiver and hands it to
 * AlarmManager as an RTC_WAKEUP alarm. onReceive reads them back and has DbAgent set that trigger
 * type to 1 or 0.
 */
package com.weltevan.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tagstand.util.Logger;
import com.weltevan.item.DbAgent;

/**
 * Activates (value 1) or deactivates an agent's trigger again when its alarm fires.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Schedules this receiver at time (wall clock, ms) with the agent's guid, the value and the
	 * trigger type.
	 */
	public static void setAlarm(Context c, String guid, long time, int value, int requestCode, int type) {
		Intent intent = new Intent(c, AlarmReceiver.class);
		intent.putExtra("guid", guid);
		intent.putExtra("value", value);
		intent.putExtra("type", type);
		// With the same requestCode, FLAG_UPDATE_CURRENT replaces the extras of an earlier pending
		// alarm, and set then replaces its time.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(c, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		String guid = intent.getStringExtra("guid");
		int type = intent.getIntExtra("type", 0);
		Logger.info("AlarmReceiver: " + guid + " type " + type);
		// Any value other than 1 deactivates, including a missing one, which defaults to 0.
		if (intent.getIntExtra("value", 0) == 1) {
			DbAgent.activateTrigger(c, guid, type);
		} else {
			DbAgent.deactivateTrigger(c, guid, type);
		}
	}
}
