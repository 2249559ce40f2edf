/*
 * Logs each event name under the calling context's class, then tracks it through the Mixpanel
 * client. Without flush, the event stays queued until the library sends it on its own.
 */
package com.weltevan.util;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.tagstand.util.Logger;

/**
 * Sends events to analytics.
 */
public class AnalyticsUtil {
    /**
     * Tracks the event; with flush, sends the queued events now.
     */
    public static void trackEvent(MixpanelAPI analytics, Context context, AnalyticsEvent event, boolean flush) {
        Logger.debug(context.getClass().getSimpleName() + ": tracking " + event.eventName);
        analytics.track(event.eventName);
        if (flush) {
            analytics.flush();
        }
    }
}
