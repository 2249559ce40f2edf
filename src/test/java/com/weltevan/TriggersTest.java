/*
 * Drives the triggers that change the status agent's state: Wi-Fi broadcasts, geofence transitions
 * passed through GeofenceIntentService to PoiLocationService, and battery broadcasts. setUp clears
 * static state, installs the status agent, sets a home network and home place, and drains started
 * services. broadcast() sets the SSID, sends an intent, idles the main looper and hands back any
 * alarm. transition() turns geofence ids into the byte form the fa stub parses. Assertions then
 * read the agent's settings, the preferences and the services started.
 */
package com.weltevan;

import static com.weltevan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.*;
import android.location.*;
import android.net.wifi.*;
import android.os.*;

import com.weltevan.activity.MainActivity;
import com.weltevan.item.*;
import com.weltevan.service.*;
import com.weltevan.util.Preferences;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.*;

/** What changes my status or the agents' triggers: Wi-Fi, places, battery. */
@RunWith(RobolectricTestRunner.class)
public class TriggersTest {
    @Before
    public void setUp() {
        reset();
        agent().install();
        // Home networks are a JSON array; its one entry is Home wrapped in literal double quotes.
        agent().setSetting("agentPrefWifiHome", "[\"\\\"Home\\\"\"]");
        agent().setSetting("agentPrefLocationHome", "52.1,4.3");
        // Discards services started by install and these settings, so each test sees only what its
        // own events start.
        startedServices();
    }

    private static ScheduledAlarm broadcast(Intent intent, String ssid) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setSSID(ssid);
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns and removes the next alarm, or null when the event scheduled none; removing it
        // keeps an earlier alarm out of the next check.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    private static Intent connected(boolean connected) {
        return new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, connected);
    }

    @Test
    public void connectingToTheHomeNetworkActivatesTheTriggerAndSetsAnAlarm() throws Exception {
        // A network not in the home list changes nothing and sets no alarm.
        assertNull(broadcast(connected(true), "Cafe"));

        // now is read before the broadcast, so the trigger time is checked to within one second.
        long now = System.currentTimeMillis();
        ScheduledAlarm alarm = broadcast(connected(true), "Home");
        // Trigger 14 is now 1 and the status is home; the same key comes back as the alarm
        // intent's type.
        assertEquals("1", agent().getSettings().get("14"));
        assertEquals("home", agent().getSettings().get("agentPrefStatusCache"));
        assertEquals(Arrays.asList(StatusToServerIntentService.class.getName()), startedServices());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 1000);
        assertEquals(50002, shadowOf(alarm.operation).getRequestCode());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("weltevan.status", fired.getStringExtra("guid"));
        assertEquals(1, fired.getIntExtra("value", -1));
        assertEquals(14, fired.getIntExtra("type", -1));

        // The alarm carries value 1, so firing it after the trigger was set to 0 brings the
        // trigger back to 1.
        agent().setTriggerValue("14", "0");
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", agent().getSettings().get("14"));
    }

    @Test
    public void disconnectingDeactivatesTheTriggerAndIgnoredEventsDoNothing() throws Exception {
        // broadcast() takes and drops this alarm, so the null checks below see only what their own
        // events schedule.
        broadcast(connected(true), "Home");
        assertNull(broadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.COMPLETED), "Home"));
        assertNull(broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED), "Home"));
        assertNull(broadcast(new Intent("other"), "Home"));

        // Wi-Fi off with an unknown SSID deactivates the trigger, clears the status to none and
        // schedules an alarm carrying 0.
        ScheduledAlarm alarm = broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED), "<unknown ssid>");
        assertEquals("0", agent().getSettings().get("14"));
        assertEquals("none", agent().getSettings().get("agentPrefStatusCache"));
        assertEquals(0, shadowOf(alarm.operation).getSavedIntent().getIntExtra("value", -1));

        // As before: the alarm reapplies its value, here 0 after the trigger was set to 1.
        agent().setTriggerValue("14", "1");
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", agent().getSettings().get("14"));
    }

    /**
     * A Location made this way has latitude and longitude 0.
     */
    private static final Location HERE = new Location(LocationManager.GPS_PROVIDER);

    /** A geofence intent from location services through GeofenceIntentService to PoiLocationService. */
    private static void transition(int transition, String... geofenceIds) {
        // Each id becomes its bytes, which the fa stub turns back into a geofence request id.
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        for (String id : geofenceIds) {
            list.add(id.getBytes());
        }
        Intent intent = new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
        Robolectric.buildIntentService(GeofenceIntentService.class, intent).create().handleIntent();
        // When nothing was started the step ends here; otherwise it must be PoiLocationService,
        // which then gets one start command.
        Intent poi = shadowOf(app()).getNextStartedService();
        if (poi != null) {
            assertEquals(PoiLocationService.class.getName(), poi.getComponent().getClassName());
            Robolectric.buildService(PoiLocationService.class, poi).create().startCommand(0, 1);
        }
    }

    @Test
    public void dwellingAtHomeMakesMyStatusHomeOnce() {
        // The stub location client answers with the last known location, so it is set before the
        // transition.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, HERE);
        transition(4, "1");
        // The dwell marks poi_1 as 1, turns the home status on, uploads once and saves a
        // poi_1_status beginning "1,".
        assertEquals("1", agent().getSettings().get("poi_1"));
        assertTrue(agent().isHomeStatusActive());
        assertEquals("home", agent().getSettings().get("agentPrefStatusCache"));
        assertEquals(Arrays.asList(StatusToServerIntentService.class.getName()), startedServices());
        String saved = Preferences.getString(app(), "poi_1_status", "");
        assertTrue(saved.startsWith("1,"));

        // With the home status switched off, a second dwell at the same place must neither rewrite
        // poi_1_status nor turn the home status back on.
        agent().setSetting("agentPrefLocationHomeStatus", "0");
        transition(4, "1");
        assertEquals(saved, Preferences.getString(app(), "poi_1_status", ""));
        assertEquals("0", agent().getSettings().get("agentPrefLocationHomeStatus"));
    }

    @Test
    public void leavingHomeWithARequestedLocationClearsTheStatus() {
        agent().setSetting("agentPrefLocationHomeStatus", "1");
        // Two places are left at once; the stub client then waits for one GPS fix, which
        // simulateLocation delivers on the main looper.
        transition(2, "1", "2");
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(HERE);
        shadowOf(Looper.getMainLooper()).idle();
        // Only place 1 gets a status, beginning "2,", while place 2 stays empty.
        assertTrue(Preferences.getString(app(), "poi_1_status", "").startsWith("2,"));
        assertEquals("", Preferences.getString(app(), "poi_2_status", ""));
        assertEquals("0", agent().getSettings().get("agentPrefLocationHomeStatus"));
        assertEquals("none", agent().getSettings().get("agentPrefStatusCache"));
    }

    @Test
    public void errorsAndOtherTransitionsStartNothing() {
        // An error intent and a transition of value 1 must each start no service.
        Robolectric.buildIntentService(GeofenceIntentService.class, new Intent().putExtra("gms_error_code", 1000))
                .create().handleIntent();
        transition(1, "1");
        assertTrue(startedServices().isEmpty());
    }

    /**
     * Level 42 on a scale of 100 is 42 percent, the value expected in the setting.
     */
    private static final Intent BATTERY = new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100);

    @Test
    public void theServiceStoresTheBatteryPercentageForAnInstalledBatteryAgent() {
        DbAgent battery = AgentFactory.getAgent(app(), "weltevan.battery");
        // The service keeps running across both broadcasts, so the first one stores nothing only
        // because the battery agent is not yet installed.
        ServiceController<BatteryPercentageService> service = Robolectric.buildService(BatteryPercentageService.class)
                .create().startCommand(0, 1);
        app().sendBroadcast(BATTERY);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(battery.getSettings().get("battery"));

        battery.install();
        app().sendBroadcast(BATTERY);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42", battery.getSettings().get("battery"));

        // Destroying the service must unregister its battery receiver.
        service.destroy();
        assertFalse(shadowOf(app()).hasReceiverForIntent(BATTERY));
    }

    @Test
    public void mainActivityStartsTheServiceOnceTheBatteryAgentIsInstalled() {
        // isBatteryAgentInstalled follows install(), and once it is true MainActivity must start
        // the service.
        assertFalse(BatteryPercentageService.isBatteryAgentInstalled(app()));
        AgentFactory.getAgent(app(), "weltevan.battery").install();
        assertTrue(BatteryPercentageService.isBatteryAgentInstalled(app()));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestSupport.startedServices().contains(BatteryPercentageService.class.getName()));
    }
}
