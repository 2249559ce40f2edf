package com.weltevan.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.tagstand.util.Logger;
import com.weltevan.service.StatusFromServerIntentService;

/**
 * WakefulBroadcastReceiver that receives GCM messages and hands them off to StatusFromServerIntentService.
 */
public class AgentGCMReceiver extends WakefulBroadcastReceiver {

    /**
     * Our BroadcastReceiver method to handle message receipt from Google.
     * @param context Context of the receiving service.
     * @param intent Intent of the received message.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        
        Logger.info("AgentGCMReceiver onReceive");
        
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, new Intent(context, StatusFromServerIntentService.class));
    }
}
