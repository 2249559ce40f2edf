/*
 * Receiver bound to a running CallMonitorService. It stores the dialed number from
 * EXTRA_PHONE_NUMBER in the service's pendingNumber, then sends message 0 so CallHandler forwards
 * it. The field must be set before the message goes out.
 */
package com.weltevan.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the number of an outgoing call to the call monitor.
 */
public class OutgoingCallReceiver extends BroadcastReceiver {
	private final CallMonitorService service;

	public OutgoingCallReceiver(CallMonitorService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.pendingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		service.handler.sendEmptyMessage(0);
	}
}
