/*
 * On a battery broadcast, and only while the battery agent is installed, stores the charge as a
 * whole percentage in the weltevan.battery agent's battery trigger value.
 */
package com.weltevan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.weltevan.item.AgentFactory;
import com.weltevan.service.BatteryPercentageService;

/**
 * Stores the battery percentage as the battery agent's "battery" trigger value.
 */
public class BatteryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context c, Intent intent) {
		if (BatteryPercentageService.isBatteryAgentInstalled(c)) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Integer math: level 37 of scale 50 gives 37 * 100 / 50 = 74. A missing scale counts
			// as 100, so a bare level is stored unchanged.
			AgentFactory.getAgent(c, "weltevan.battery").setTriggerValue("battery", String.valueOf(level * 100 / scale));
		}
	}
}
