/*
 * Handler on the main looper that, for any message, starts CallMonitorIntentService with the
 * service's pendingNumber as the number extra. OutgoingCallReceiver sets that field just before
 * sending message 0.
 */
package com.weltevan.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands the service's pending outgoing number to CallMonitorIntentService.
 */
public class CallHandler extends Handler {
	private final CallMonitorService service;

	public CallHandler(CallMonitorService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		service.startService(new Intent(service, CallMonitorIntentService.class)
				.putExtra("number", service.pendingNumber));
	}
}
