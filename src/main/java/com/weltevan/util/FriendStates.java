/*
 * Works out my own status from Wi-Fi and place flags, caches it in the status agent's settings and
 * sends it to the server; it also fetches, parses and compares the states that friends share.
 * refreshStatus writes the cached state and timestamp before it calls update, and pushStatus sends
 * whatever those settings hold. fetch, parse and toJson share one JSON shape, and diff compares a
 * fetched list with a saved one.
 */
package com.weltevan.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.tagstand.util.Logger;
import com.weltevan.item.AgentFactory;
import com.weltevan.item.StatusAgent;
import com.weltevan.item.ui.settings.WifiNetworkSettingItem;
import com.weltevan.service.StatusToServerIntentService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * My status and my friends' states: worked out here, exchanged with the status server as JSON
 * arrays of {"id","state","timestamp"}.
 */
public class FriendStates {
    /**
     * Every method here reads and writes settings through this agent, asking AgentFactory again on
     * each call.
     */
    private static StatusAgent agent(Context c) {
        return (StatusAgent) AgentFactory.getAgent(c, "weltevan.status");
    }

    /**
     * Sends my status to the server in the background.
     */
    public static void update(Context c, boolean forceRegSync) {
        c.startService(new Intent(c, StatusToServerIntentService.class).putExtra("forceRegSync", forceRegSync));
    }

    public static void pushStatus(Context c) {
        HashMap<String, String> settings = agent(c).getSettings();
        try {
            // The timestamp is sent as a number, so the cached string must parse as a long; a new
            // agent's default is 0.
            JSONObject body = new JSONObject()
                    .put("id", ServerSync.myId(c))
                    .put("state", settings.get("agentPrefStatusCache"))
                    .put("timestamp", Long.parseLong(settings.get("agentPrefStatusCacheTimestamp")))
                    .put("audience", settings.get("agentPrefStatusNotifyTo"));
            // The server's answer is ignored; request only logs a failed send.
            ServerSync.request(c, "POST", "/status", body.toString());
        } catch (JSONException e) {
            Logger.info("FriendStates: " + e);
        }
    }

    /**
     * The states that my friends share with me; empty when the server can't be reached.
     */
    public static ArrayList<FriendState> fetch(Context c) {
        ArrayList<FriendState> states = new ArrayList<FriendState>();
        // The id is URL-encoded because a phone number may begin with a plus sign, which a query
        // string would otherwise read as a space.
        String body = ServerSync.request(c, "GET", "/states?id=" + Uri.encode(ServerSync.myId(c)), null);
        if (body == null) {
            Logger.info("FriendStates: no states fetched");
        } else {
            parse(states, body);
        }
        return states;
    }

    /**
     * Adds the states in json to states, skipping any it can't read.
     */
    public static void parse(List<FriendState> states, String json) {
        // An HTTP 200 with no body arrives as an empty string, which means no states rather than a
        // parse error.
        if (json.isEmpty()) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // A non-object entry throws outside the inner try and ends the loop; states
                // already added stay in the list.
                JSONObject o = array.getJSONObject(i);
                try {
                    // Locale.US keeps the upper-casing the same in every device locale, so a key
                    // such as home maps to HOME; an unknown name throws IllegalArgumentException,
                    // and only this entry is skipped.
                    ActivityState state = ActivityState.valueOf(o.getString("state").toUpperCase(Locale.US));
                    // A missing id or timestamp also skips only this entry; for example, an entry
                    // with id and state but no timestamp is dropped while its neighbours are kept.
                    states.add(new FriendState(o.getString("id"), new StateDetails(state, o.getLong("timestamp"))));
                } catch (IllegalArgumentException | JSONException e) {
                    Logger.info("FriendStates: skipping " + o);
                }
            }
        } catch (JSONException e) {
            Logger.info("FriendStates: " + e);
        }
    }

    public static JSONArray toJson(List<FriendState> states) {
        JSONArray array = new JSONArray();
        for (FriendState friend : states) {
            try {
                // Writes the state's key, which is the form parse upper-cases back into a
                // constant.
                array.put(new JSONObject()
                        .put("id", friend.getId())
                        .put("state", friend.getStateDetails().getState().getKey())
                        .put("timestamp", friend.getStateDetails().getTimestamp()));
            } catch (JSONException e) {
                Logger.info("FriendStates: " + e);
            }
        }
        return array;
    }

    /**
     * A change for each current friend whose saved state is missing or another.
     */
    public static List<FriendStateChange> diff(List<FriendState> current, List<FriendState> saved) {
        List<FriendStateChange> changes = new ArrayList<FriendStateChange>();
        for (FriendState friend : current) {
            // Stays null when the friend is missing from saved, and that counts as a change.
            ActivityState was = null;
            for (FriendState old : saved) {
                // There is no break, so if saved holds the same id twice, the later entry decides.
                if (old.getId().equals(friend.getId())) {
                    was = old.getStateDetails().getState();
                }
            }
            ActivityState now = friend.getStateDetails().getState();
            // Example: saved HOME and current WORK gives a change with placeChanged true, current
            // NONE gives a change with placeChanged false, and equal states give no change.
            if (was != now) {
                changes.add(new FriendStateChange(friend, friend.getStateDetails(),
                        now == ActivityState.HOME || now == ActivityState.WORK));
            }
        }
        return changes;
    }

    public static boolean isNotifyEnabled(Context c, String id) {
        String careAbout = agent(c).getSettings().get("agentPrefStatusCareAbout");
        // The list is split on bare commas and matched exactly: with the list a,b the id b
        // matches, but with a, b it does not, because the space is kept.
        return careAbout.equals("everyone") || Arrays.asList(careAbout.split(",")).contains(id);
    }

    /**
     * Works out my status from the current network and places, and sends it when it changed.
     */
    public static void refreshStatus(Context c, boolean forceRegSync) {
        StatusAgent agent = agent(c);
        HashMap<String, String> settings = agent.getSettings();
        String ssid = ((WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getSSID();

        ActivityState state = ActivityState.NONE;
        // Home is tested first, so when both home and work match, the status is HOME; when neither
        // matches, it stays NONE.
        if (hasNetwork(settings.get("agentPrefWifiHome"), ssid) || agent.isHomeStatusActive()) {
            state = ActivityState.HOME;
        } else if (hasNetwork(settings.get("agentPrefWifiWork"), ssid) || agent.isWorkStatusActive()) {
            state = ActivityState.WORK;
        }

        // Only a changed key updates the cache, stamps the time in seconds and starts a send, so
        // repeated refreshes with the same state do nothing.
        if (!state.getKey().equals(settings.get("agentPrefStatusCache"))) {
            agent.setSetting("agentPrefStatusCache", state.getKey());
            agent.setSetting("agentPrefStatusCacheTimestamp", String.valueOf(System.currentTimeMillis() / 1000));
            update(c, forceRegSync);
        }
    }

    private static boolean hasNetwork(String networks, String ssid) {
        // Matching is exact string equality, including any quotes around the SSID.
        for (WifiNetwork network : WifiNetworkSettingItem.parseNetworks(networks)) {
            if (network.ssid.equals(ssid)) {
                return true;
            }
        }
        return false;
    }
}
