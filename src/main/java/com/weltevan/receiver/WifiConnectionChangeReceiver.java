/*
 * Turns wifi broadcasts into a single connected or disconnected flag and applies it to stored
 * triggers. Each of the three handled actions sets the flag, the supplicant state can then
 * override it or discard the event, and the connected SSID is read only when the flag is true.
 * Each trigger row of type 14 whose agent is installed is then activated or deactivated, and an
 * alarm is set for one minute later carrying the same flag.
 */
package com.weltevan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.tagstand.util.Logger;
import com.weltevan.item.AgentFactory;
import com.weltevan.item.DbAgent;
import com.weltevan.util.DatabaseUtil;

/**
 * Intercepts notifications of wifi state changes.
 */
public class WifiConnectionChangeReceiver extends BroadcastReceiver {

	/**
	 * Run when we receive an action about the WiFi state.  This is used for WifiConnectionChangeTriggers.
	 */
	@Override
	public void onReceive(Context c, Intent intent) {
		
		// Stays UNINITIALIZED unless the supplicant-state action supplies a state, so for the
		// other two actions the later switch keeps the flag they set.
		SupplicantState supState = SupplicantState.UNINITIALIZED;
		WifiManager wifiManager = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
		String action = intent.getAction();
		boolean wifiConnected;
		
		// Wifi connecting or disconnecting
		if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
			boolean wifiDisconnected = !intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
			Logger.debug("WifiConnectionChangeReceiver: SUPPLICANT_CONNECTION_CHANGE_ACTION: wifiDisconnected: " + wifiDisconnected);
			wifiConnected = !wifiDisconnected;
		}
		// Wifi supplicant state (supState) changing
		else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
			supState = (SupplicantState)intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
			Logger.debug("WifiConnectionChangeReceiver: SUPPLICANT_STATE_CHANGED_ACTION: " + supState.toString());
			// Provisional only: the switch below decides, so DISCONNECTED or SCANNING turns this
			// into false, ASSOCIATED keeps it true, and a state such as COMPLETED ends the method
			// with no trigger work.
			wifiConnected = true;
		}
		// Wifi adapter state changing; only a disabled adapter is handled
		else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			int currentState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			if(currentState == WifiManager.WIFI_STATE_DISABLED) {
				Logger.debug("WifiConnectionChangeReceiver: WIFI_STATE_CHANGED_ACTION: currentState: " + currentState + " (disabled)");
				wifiConnected = false;
			} else {
				// Enabling, enabled and unknown adapter states end here without touching any
				// trigger.
				Logger.debug("WifiConnectionChangeReceiver: WIFI_STATE_CHANGED_ACTION: currentState: " + currentState + " (ignoring)");
				return;
			}
		}
		else {
			Logger.debug("WifiConnectionChangeReceiver: action not found: " + action);
			return;
		}

		// Settle the connection state from the supplicant state; any other supplicant state is ignored.
		switch(supState) {
			case DISCONNECTED:
				wifiConnected = false;
				break;
				
			case SCANNING:
				wifiConnected = false;
				break;
				
			case ASSOCIATED:
				wifiConnected = true;
				break;

			case UNINITIALIZED:
				break;

			default:
				return;
		}

		// Default to null SSID if we need to report we're disconnected.
		String ssid = null;
		
		// Wifi SSID
		if(wifiConnected) {
			ssid = wifiManager.getConnectionInfo().getSSID();
			
			Logger.debug("WifiConnectionChangeReceiver: handling wifi connected to ssid:" + ssid);			
		} else {
			Logger.debug("WifiConnectionChangeReceiver: handling wifi disconnected.");
		}
		
		// Rows are read by column name, so each row must provide id, guid and key1 columns.
		Cursor cWifiTriggers = DatabaseUtil.getTriggers(DatabaseUtil.getInstance(c).getReadableDatabase(), 14);

		// Any WiFi connection triggers?
		if (cWifiTriggers.moveToFirst()) {
			do {
				int triggerId = cWifiTriggers.getInt(cWifiTriggers.getColumnIndex("id"));
				String agentGuid = cWifiTriggers.getString(cWifiTriggers.getColumnIndex("guid"));
				String triggerWifiSSID = cWifiTriggers.getString(cWifiTriggers.getColumnIndex("key1"));

				// When connected, a row needs a non-null key1 equal to the current SSID; when
				// disconnected, ssid stays null and every row passes regardless of its SSID.
				if(wifiConnected && (triggerWifiSSID == null || !ssid.equals(triggerWifiSSID))) {
					Logger.debug("WifiConnectionChangeReceiver: ssid did not match.");
					continue;
				}

				// If the agent is not installed, ignore it.
				if(!AgentFactory.getAgent(c, agentGuid).isInstalled()) {
					Logger.debug("WifiConnectionChangeReceiver: " + "Ignoring " + triggerWifiSSID + " as " + agentGuid + " is not installed");
					continue;
				}
				
				if (wifiConnected) {
					Logger.debug("WiFi Connection trigger: fired for trigger id: " + triggerId);
					DbAgent.activateTrigger(c, agentGuid, 14);
				} else {
					Logger.debug("WiFi Disconnection trigger: fired for trigger id: " + triggerId);
					DbAgent.deactivateTrigger(c, agentGuid, 14);
				}
				
				// Trigger again in 1 minute.
				Logger.info("WifiConnectionChangeReceiver: Setting alarm to activate/deactivate again.");
				// Fires 60000 ms after now, which is one minute; the flag is passed as 1 for
				// connected and 0 for disconnected.
				AlarmReceiver.setAlarm(c, agentGuid, System.currentTimeMillis() + 60000L, wifiConnected ? 1 : 0,
						50002, 14);
				
			} while(cWifiTriggers.moveToNext());
			
			// The cursor is closed on both branches, including when the query returned no rows.
			cWifiTriggers.close();
		} else {
			cWifiTriggers.close();
		}
	}
}
