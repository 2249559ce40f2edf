package com.weltevan;

import static com.weltevan.TestSupport.agent;
import static com.weltevan.TestSupport.app;
import static com.weltevan.TestSupport.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.android.gms.location.f;
import com.weltevan.activity.MainActivity;
import com.weltevan.activity.StatusAgentConfigurationActivity;
import com.weltevan.service.CallMonitorService;
import com.weltevan.service.StatusToServerIntentService;
import com.weltevan.util.DatabaseUtil;
import com.weltevan.util.FriendStates;
import com.weltevan.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgentSettingsTest {
    @Before
    public void setUp() {
        TestSupport.reset();
        agent().install();
    }

    @Test
    public void enablingStartsSharingCallMonitorAndGeofencesAndDisablingStopsThem() {
        agent().setSetting("agentPrefLocationHome", "52.1,4.3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CheckBox enabled = (CheckBox) main.findViewById(R.id.agent_enabled);
        startedServices();

        enabled.performClick();
        assertTrue(Preferences.getBoolean(app(), "prefUseStatusShare", false));
        assertTrue(agent().isEnabled());
        assertEquals(Arrays.asList(StatusToServerIntentService.class.getName(), CallMonitorService.class.getName()),
                startedServices());
        assertEquals(f.geofences.keySet().toString(), "[1]");
        assertEquals(100f, f.geofences.get("1").radius, 0f);

        assertTrue(((CheckBox) Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.agent_enabled)).isChecked());
        startedServices();

        enabled.performClick();
        assertFalse(Preferences.getBoolean(app(), "prefUseStatusShare", true));
        assertFalse(agent().isEnabled());
        assertEquals(Arrays.asList(StatusToServerIntentService.class.getName()), startedServices());
        assertEquals(CallMonitorService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(f.geofences.isEmpty());
    }

    @Test
    public void enabledWithoutPlacesRemovesGeofences() {
        f.geofences.put("1", null);
        agent().setEnabled(true);
        agent().refreshGeofences(app());
        assertTrue(f.geofences.isEmpty());
    }

    @Test
    public void wifiNetworksRewriteTheTriggerRowsAndRefreshMyStatus() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.addNetwork(network("\"Home\""));
        wifi.addNetwork(network("\"Office\""));
        shadowOf(wifi.getConnectionInfo()).setSSID("Home");
        LinearLayout settings = settings();
        startedServices();

        choose(settings, 0, 0);
        assertEquals("[\"\\\"Home\\\"\"]", agent().getSettings().get("agentPrefWifiHome"));
        assertEquals("home", agent().getSettings().get("agentPrefStatusCache"));
        assertTrue(startedServices().contains(StatusToServerIntentService.class.getName()));
        choose(settings, 1, 1);
        assertEquals(Arrays.asList("\"Home\"", "\"Office\""), triggerSsids());

        choose(settings, 0, 0);
        choose(settings, 1, 1);
        assertEquals("", agent().getSettings().get("agentPrefWifiWork"));
        assertTrue(triggerSsids().isEmpty());
    }

    @Test
    public void locationItemsStoreTheLastKnownLocation() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(4.25);
        LinearLayout settings = settings();

        settings.getChildAt(4).performClick();
        assertEquals("", agent().getSettings().get("agentPrefLocationWork"));

        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        settings.getChildAt(3).performClick();
        assertEquals("52.5,4.25", agent().getSettings().get("agentPrefLocationHome"));
    }

    @Test
    public void audiencesStoreChosenFriendsAndStartAStatusUpdate() {
        Preferences.putString(app(), "friend_states",
                "[{\"id\":\"+31600000001\",\"state\":\"home\",\"timestamp\":1}]");
        LinearLayout settings = settings();
        startedServices();

        choose(settings, 6, 0, 1);
        assertEquals("+31600000001", agent().getSettings().get("agentPrefStatusCareAbout"));
        assertTrue(FriendStates.isNotifyEnabled(app(), "+31600000001"));
        assertFalse(FriendStates.isNotifyEnabled(app(), "+31600000002"));
        assertEquals(Arrays.asList(StatusToServerIntentService.class.getName()), startedServices());

        choose(settings, 7);
        assertEquals("everyone", agent().getSettings().get("agentPrefStatusNotifyTo"));
        assertEquals(Arrays.asList(StatusToServerIntentService.class.getName()), startedServices());
    }

    @Test
    public void aNewAgentReadsTheDefaults() {
        HashMap<String, String> settings = agent().getSettings();
        assertEquals("", settings.get("agentPrefWifiHome"));
        assertEquals("everyone", settings.get("agentPrefStatusCareAbout"));
        assertEquals("everyone", settings.get("agentPrefStatusNotifyTo"));
        assertEquals("0", settings.get("agentPrefStatusCacheTimestamp"));
        assertNull(settings.get("agentPrefLocationHomeStatus"));
        assertFalse(agent().isHomeStatusActive());
    }

    private static WifiConfiguration network(String ssid) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = ssid;
        return configuration;
    }

    private static LinearLayout settings() {
        Intent intent = new Intent().putExtra("agentGuid", "weltevan.status");
        return (LinearLayout) Robolectric.buildActivity(StatusAgentConfigurationActivity.class, intent)
                .setup().get().findViewById(R.id.settings_list);
    }

    /** Taps the setting item, ticks or unticks the dialog's rows and presses OK. */
    private static void choose(LinearLayout settings, int item, int... rows) {
        settings.getChildAt(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int row : rows) {
            dialog.clickOnItem(row);
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> triggerSsids() {
        Cursor cursor = DatabaseUtil.getTriggers(DatabaseUtil.getInstance(app()).getReadableDatabase(), 14);
        List<String> ssids = new java.util.ArrayList<String>();
        while (cursor.moveToNext()) {
            ssids.add(cursor.getString(2));
        }
        cursor.close();
        return ssids;
    }
}
