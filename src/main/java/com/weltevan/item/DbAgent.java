/*
 * Base agent whose settings and trigger values live in the private SharedPreferences file named by
 * its guid. They are read afresh on every call, so two agent objects for one guid see the same
 * values. Writes use commit. The installed and enabled flags are the settings agentPrefInstalled
 * and agentPrefEnabled. The static trigger helpers rebuild the agent through AgentFactory, store
 * "1" or "0" under the trigger type as text, then call onModeChanged with shifting false.
 */
package com.weltevan.item;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * An agent known by its guid. Its settings and trigger values are strings in the
 * SharedPreferences named after the guid.
 */
public class DbAgent {
    protected Context context;

    protected String guid;

    public final String getGuid() {
        return guid;
    }

    /**
     * The id that keys this agent's trigger rows.
     */
    public final String getAgentId() {
        return guid;
    }

    public final int getNotificationId() {
        return guid.hashCode();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(guid, Context.MODE_PRIVATE);
    }

    public HashMap<String, String> getSettings() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Any stored type becomes text through String.valueOf, e.g. a stored boolean true becomes
        // "true".
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }

    /**
     * Stores the setting, then returns all settings.
     */
    public HashMap<String, String> setSetting(String key, String value) {
        // commit writes synchronously, so the getSettings that follows already reads the new
        // value.
        prefs().edit().putString(key, value).commit();
        return getSettings();
    }

    protected final void putDefault(HashMap<String, String> map, String key, String value) {
        if (!map.containsKey(key)) {
            map.put(key, value);
        }
    }

    public final void setTriggerValue(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public final boolean isInstalled() {
        // A missing key gives Boolean.parseBoolean(null), which is false, so a new agent reads as
        // uninstalled; isEnabled works the same way.
        return Boolean.parseBoolean(getSettings().get("agentPrefInstalled"));
    }

    public final void install() {
        setSetting("agentPrefInstalled", "true");
    }

    public final boolean isEnabled() {
        return Boolean.parseBoolean(getSettings().get("agentPrefEnabled"));
    }

    public void setEnabled(boolean enabled) {
        setSetting("agentPrefEnabled", String.valueOf(enabled));
    }

    public void onModeChanged(Context context, boolean shifting) {
    }

    public static void activateTrigger(Context c, String guid, int type) {
        setTrigger(c, guid, type, "1");
    }

    public static void deactivateTrigger(Context c, String guid, int type) {
        setTrigger(c, guid, type, "0");
    }

    private static void setTrigger(Context c, String guid, int type, String value) {
        DbAgent agent = AgentFactory.getAgent(c, guid);
        agent.setTriggerValue(String.valueOf(type), value);
        agent.onModeChanged(c, false);
    }
}
