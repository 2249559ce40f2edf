/*
 * Drives the app's screens under Robolectric and checks what they leave behind: settings, stored
 * values, started services, trigger rows and analytics events. Each test builds activities
 * directly, clicks views and reads results through shadows and the TestSupport helpers. choose()
 * acts as a user working through a setting's dialog, while triggerSsids() and tracked() read what
 * ended up in the databases.
 */
package com.weltevan;

import static com.weltevan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.*;
import android.net.wifi.*;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.google.android.gms.location.f;
import com.weltevan.activity.*;
import com.weltevan.service.*;
import com.weltevan.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

/** The start, the configuration screen and the settings it edits. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Class name matched against the names that startedServices() returns.
     */
    private static final String TO_SERVER = StatusToServerIntentService.class.getName();

    @Test
    public void firstStartInstallsTheStatusAgentThroughTheWelcomeScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On first start, MainActivity opens the welcome screen for a result and hides the agent
        // row until the agent is installed.
        IntentForResult welcome = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(View.GONE, main.findViewById(R.id.agent_row).getVisibility());

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome.intent).setup().get();
        ((LinearLayout) activity.findViewById(R.id.welcome_single)).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("install", false));
        assertTrue(tracked("Welcome Install"));

        // Feeding the welcome result back to MainActivity must install the agent and show its row
        // with the short description.
        shadowOf(main).receiveResult(welcome.intent, Activity.RESULT_OK, result);
        assertTrue(agent().isInstalled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.agent_row).getVisibility());
        assertEquals(main.getString(R.string.status_agent_description), text(main, R.id.agent_description));

        // A fresh welcome screen must finish on back rather than stay open.
        activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingTheAgentOpensItsThreeTabConfiguration() {
        agent().install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.agent_row).performClick();
        Intent config = shadowOf(main).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(StatusAgentConfigurationActivity.class, config).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.title_friends), pager.getAdapter().getPageTitle(2));
        assertEquals(activity.getString(R.string.status_agent_description_long), text(activity, R.id.info_description));

        LinearLayout settings = (LinearLayout) activity.findViewById(R.id.settings_list);
        // Eight rows are expected; each 0 marks a row without a setting_title view.
        int[] titles = { R.string.config_status_home_network, R.string.config_status_work_network, 0,
            R.string.config_status_home_loc, R.string.config_status_work_loc, 0,
            R.string.config_status_care_about, R.string.config_status_notify_to };
        assertEquals(titles.length, settings.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = (TextView) settings.getChildAt(i).findViewById(R.id.setting_title);
            // A row without a title view gives null on both sides, so those rows line up with the
            // 0 entries.
            assertEquals(titles[i] == 0 ? null : activity.getString(titles[i]), title == null ? null : title.getText().toString());
        }
    }

    @Test
    public void launchConfigExtraOpensTheConfigurationDirectly() {
        Intent intent = new Intent().putExtra("launch_config", true).putExtra("agentGuid", "weltevan.status");
        // With launch_config set, MainActivity goes straight to the configuration and passes
        // agentGuid on.
        Intent config = shadowOf(Robolectric.buildActivity(MainActivity.class, intent).setup().get()).getNextStartedActivity();
        assertEquals(StatusAgentConfigurationActivity.class.getName(), config.getComponent().getClassName());
        assertEquals("weltevan.status", config.getStringExtra("agentGuid"));
    }

    @Test
    public void enablingStartsSharingCallMonitorAndGeofencesAndDisablingStopsThem() {
        reset();
        agent().install();
        // Only home gets a location, so only POI 1 should get a geofence, which shows as the key
        // set [1].
        agent().setSetting("agentPrefLocationHome", "52.1,4.3");
        CheckBox enabled = (CheckBox) Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.agent_enabled);
        // The result is dropped so that the next comparison covers only what the click starts.
        startedServices();

        enabled.performClick();
        assertTrue(Preferences.getBoolean(app(), "prefUseStatusShare", false));
        // Enabling must start the status service and then the call monitor, in that order.
        assertEquals(Arrays.asList(TO_SERVER, CallMonitorService.class.getName()), startedServices());
        assertEquals("[1]", f.geofences.keySet().toString());
        // A fresh MainActivity must show the box checked, read back from the stored state.
        assertTrue(((CheckBox) Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.agent_enabled)).isChecked());
        startedServices();

        enabled.performClick();
        assertFalse(agent().isEnabled());
        // Disabling still starts the status service, stops the call monitor and leaves no
        // geofences.
        assertEquals(Arrays.asList(TO_SERVER), startedServices());
        assertEquals(CallMonitorService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(f.geofences.isEmpty());
    }

    @Test
    public void wifiNetworksRewriteTheTriggerRowsAndRefreshMyStatus() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Configured SSIDs carry quotes, the form WifiConfiguration uses; the connection itself is
        // set to Home.
        for (String ssid : new String[] { "\"Home\"", "\"Office\"" }) {
            WifiConfiguration network = new WifiConfiguration();
            network.SSID = ssid;
            wifi.addNetwork(network);
        }
        shadowOf(wifi.getConnectionInfo()).setSSID("Home");
        LinearLayout settings = settings();

        // Ticking row 0 in the home-network dialog stores a JSON array holding the quoted SSID.
        // Because the device is on Home, it also refreshes my status to home and starts a send.
        choose(settings, 0, 0);
        assertEquals("[\"\\\"Home\\\"\"]", agent().getSettings().get("agentPrefWifiHome"));
        assertEquals("home", agent().getSettings().get("agentPrefStatusCache"));
        assertTrue(startedServices().contains(TO_SERVER));
        choose(settings, 1, 1);
        // Ticking row 1 in the work dialog leaves one trigger row per chosen SSID, with Home
        // first.
        assertEquals(Arrays.asList("\"Home\"", "\"Office\""), triggerSsids());

        // Ticking the same rows again unticks them, and no trigger rows remain.
        choose(settings, 0, 0);
        choose(settings, 1, 1);
        assertTrue(triggerSsids().isEmpty());
    }

    @Test
    public void locationItemsStoreTheLastKnownLocation() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(4.25);
        LinearLayout settings = settings();
        // With no last known location, clicking the work item stores an empty string.
        settings.getChildAt(4).performClick();
        assertEquals("", agent().getSettings().get("agentPrefLocationWork"));

        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Once GPS has a last known fix, home stores lat,lng, the form that PoiRepository.load
        // splits on the comma.
        settings.getChildAt(3).performClick();
        assertEquals("52.5,4.25", agent().getSettings().get("agentPrefLocationHome"));
    }

    @Test
    public void audiencesStoreChosenFriendsAndStartAStatusUpdate() {
        // Seeds one saved friend in the same JSON shape that FriendStates.toJson writes.
        Preferences.putString(app(), "friend_states", "[{\"id\":\"+31600000001\",\"state\":\"home\",\"timestamp\":1}]");
        LinearLayout settings = settings();
        startedServices();

        // Ticking rows 0 and 1 and pressing OK must store only that friend's number as the
        // care-about list.
        choose(settings, 6, 0, 1);
        assertEquals("+31600000001", agent().getSettings().get("agentPrefStatusCareAbout"));
        assertTrue(FriendStates.isNotifyEnabled(app(), "+31600000001"));
        assertFalse(FriendStates.isNotifyEnabled(app(), "+31600000002"));
        // Exactly one status send follows the change.
        assertEquals(Arrays.asList(TO_SERVER), startedServices());

        // No rows are ticked, so the notify-to dialog is accepted as it is, and one send is still
        // expected.
        choose(settings, 7);
        assertEquals(Arrays.asList(TO_SERVER), startedServices());
    }

    @Test
    public void aNewAgentReadsTheDefaults() {
        HashMap<String, String> settings = agent().getSettings();
        // Defaults of an agent that was never set up: no networks, notify everyone, timestamp 0
        // and the home flag off.
        assertEquals("", settings.get("agentPrefWifiHome"));
        assertEquals("everyone", settings.get("agentPrefStatusNotifyTo"));
        assertEquals("0", settings.get("agentPrefStatusCacheTimestamp"));
        assertFalse(agent().isHomeStatusActive());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static LinearLayout settings() {
        Intent intent = new Intent().putExtra("agentGuid", "weltevan.status");
        return (LinearLayout) Robolectric.buildActivity(StatusAgentConfigurationActivity.class, intent)
                .setup().get().findViewById(R.id.settings_list);
    }

    /** Taps the setting item, ticks or unticks the dialog's rows and presses OK. */
    private static void choose(LinearLayout settings, int item, int... rows) {
        settings.getChildAt(item).performClick();
        // Idling the main looper lets the dialog opened by the click appear before any rows are
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        for (int row : rows) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling again runs the work posted by the OK button before the caller makes its
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> triggerSsids() {
        // Reads the rows of trigger type 14 through the app's own helper.
        Cursor cursor = DatabaseUtil.getTriggers(DatabaseUtil.getInstance(app()).getReadableDatabase(), 14);
        List<String> ssids = new ArrayList<String>();
        while (cursor.moveToNext()) {
            // Index 2 is key1, which follows id and guid in the columns getTriggers selects.
            ssids.add(cursor.getString(2));
        }
        cursor.close();
        return ssids;
    }

    /** Whether Mixpanel queued the event on this device, waiting for its worker thread to store it. */
    private static boolean tracked(String event) throws InterruptedException {
        String events = "";
        // Up to 100 passes of 100 ms each, about 10 seconds, stopping as soon as the event
        // appears.
        for (int i = 0; i < 100 && !events.contains(event); i++) {
            Thread.sleep(100);
            // Rebuilt on every pass from all stored rows, so the check sees every event written so
            // far.
            events = "";
            if (app().getDatabasePath("mixpanel").exists()) {
                // Flag 0 is OPEN_READWRITE; the database is opened afresh on each pass so that new
                // rows are seen.
                SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("mixpanel").getPath(), null, 0);
                Cursor cursor = db.rawQuery("SELECT data FROM events", null);
                while (cursor.moveToNext()) {
                    // Each row's data text is appended, so the event name is found anywhere inside
                    // it.
                    events += cursor.getString(0);
                }
                db.close();
            }
        }
        return events.contains(event);
    }
}
