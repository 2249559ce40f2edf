/*
 * Implements the status agent: an agent with no triggers and no notifications whose settings hold
 * home and work Wi-Fi networks, home and work locations, and two audience choices. getSettings
 * lays defaults over the parent map, and getSettingItems turns those values into configuration
 * rows. setSetting reacts to specific keys by rewriting stored SSIDs in the database, refreshing
 * status and regenerating friend states. onLocationStatusChanged stores home and work status
 * values, which isHomeStatusActive and isWorkStatusActive read back. refreshGeofences starts or
 * stops the call monitor service and registers or removes geofences depending on whether the agent
 * is enabled.
 */
package com.weltevan.item;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.location.Geofence;
import com.tagstand.util.Logger;
import com.weltevan.R;
import com.weltevan.activity.StatusAgentConfigurationActivity;
import com.weltevan.fragment.AgentSettingsFragment;
import com.weltevan.item.ui.settings.AgentTrigger;
import com.weltevan.item.ui.settings.AudienceSettingItem;
import com.weltevan.item.ui.settings.DividerSettingItem;
import com.weltevan.item.ui.settings.LocationSettingItem;
import com.weltevan.item.ui.settings.SettingItem;
import com.weltevan.item.ui.settings.WifiNetworkSettingItem;
import com.weltevan.service.CallMonitorService;
import com.weltevan.util.DatabaseUtil;
import com.weltevan.util.FriendStates;
import com.weltevan.util.StatusRefresher;
import com.weltevan.util.WifiNetwork;
import com.weltevan.util.geofence.GeofenceClient;
import com.weltevan.util.poi.PoiRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatusAgent extends StaticAgent {
    @Override
    public final int getNameResId() {
        return R.string.status_agent_title;
    }

    @Override
    public final int getDescriptionResId() {
        return R.string.status_agent_description_long;
    }

    @Override
    public final Class<?> getConfigurationActivity() {
        return StatusAgentConfigurationActivity.class;
    }

    @Override
    public final String[] getDescriptionLines(
            Context context,
            int listView,
            boolean inBackground) {
        // Always yields one line, the short description string, whatever the list ID or background
        // flag.
        List<String> messages = new ArrayList<String>();

        messages.add(context.getResources().getString(R.string.status_agent_description));

        return messages.toArray(new String[messages.size()]);
    }

    @Override
    public final boolean shouldNotify(
            Context context,
            int listId,
            boolean canVibrate) {
        return false;
    }

    @Override
    public final AgentTrigger[]
    getTriggers() {
        // An empty array, so the agent exposes no triggers.
        return new AgentTrigger[0];
    }

    @Override
    public final int getIconResId() {
        return R.drawable.ic_status;
    }

    @Override
    public final int getWhiteIconResId() {
        return R.drawable.ic_status_white;
    }

    @Override
    public final int getColorIconResId() {
        return R.drawable.ic_status_color;
    }

    @Override
    public final SettingItem[] getSettingItems(AgentSettingsFragment fragment) {
        // getSettings runs first so that every key read below has at least its default value.
        HashMap<String, String> settings = getSettings();

        // initSettings is called on the fragment before any item is built.
        fragment.initSettings();

        // The array order is the display order: two Wi-Fi pickers, a divider, two location
        // pickers, a divider, then two audience pickers. Each picker gets its settings key and
        // current value.
        return new SettingItem[] {
            // Home network.
            new WifiNetworkSettingItem(
                    fragment,
                R.string.config_status_home_network,
                "agentPrefWifiHome",
                settings.get("agentPrefWifiHome")),

            // Work network.
            new WifiNetworkSettingItem(
                    fragment,
                R.string.config_status_work_network,
                "agentPrefWifiWork",
                settings.get("agentPrefWifiWork")),

            // Divider.
            new DividerSettingItem(fragment),

            // Home location.
            new LocationSettingItem(
                    fragment,
                R.string.config_status_home_loc,
                "agentPrefLocationHome",
                settings.get("agentPrefLocationHome")),

            // Work location.
            new LocationSettingItem(
                    fragment,
                R.string.config_status_work_loc,
                "agentPrefLocationWork",
                settings.get("agentPrefLocationWork")),

            // Divider.
            new DividerSettingItem(fragment),

            // Care about.
            new AudienceSettingItem(
                    fragment,
                R.string.config_status_care_about,
                "agentPrefStatusCareAbout",
                settings.get("agentPrefStatusCareAbout")),

            // Notify to.
            new AudienceSettingItem(
                    fragment,
                R.string.config_status_notify_to,
                "agentPrefStatusNotifyTo",
                settings.get("agentPrefStatusNotifyTo")),
        };

    }

    @Override
    public final HashMap<String, String> getSettings() {
        HashMap<String, String> map = super.getSettings();

        // Empty string marks a setting as not configured. Both audiences default to "everyone" and
        // the cache timestamp to "0".
        putDefault(map, "agentPrefWifiHome", "");
        putDefault(map, "agentPrefWifiWork", "");
        putDefault(map, "agentPrefLocationHome", "");
        putDefault(map, "agentPrefLocationWork", "");
        putDefault(map, "agentPrefStatusCareAbout", "everyone");
        putDefault(map, "agentPrefStatusNotifyTo", "everyone");
        putDefault(map, "agentPrefStatusNotificationFor", "");
        putDefault(map, "agentPrefStatusCache", "");
        putDefault(map, "agentPrefStatusCacheTimestamp", "0");

        return map;
    }

    @Override
    public final HashMap<String, String> setSetting(String key, String value) {
        // The map returned by the parent is the source for both network lists read below.
        HashMap<String, String> map = super.setSetting(key, value);

        // Reset home/work activity when its network changes.
        if (key.equals("agentPrefWifiHome") || key.equals("agentPrefWifiWork")) {
            // For this agent, every row of value type 14 is deleted, then one row is inserted per
            // SSID from the home and work lists. The stored rows therefore mirror both settings
            // after a change to either.
            SQLiteDatabase db = DatabaseUtil.getInstance(context).getReadableDatabase();
            DatabaseUtil.deleteValues(
                    db,
                getAgentId(),
                14);


            List<WifiNetwork> networks = WifiNetworkSettingItem.parseNetworks(map.get("agentPrefWifiHome"));
            // The two lists are merged, so changing one network setting rewrites the rows for
            // both. An SSID present in both lists yields two rows.
            networks.addAll(WifiNetworkSettingItem.parseNetworks(map.get("agentPrefWifiWork")));

            for (WifiNetwork network : networks) {
                DatabaseUtil.insertValue(
                        db,
                    getAgentId(),
                    14,
                        network.ssid,
                    null);
            }

            // Status is refreshed only after the rows are rewritten, and friend states are
            // regenerated after that.
            StatusRefresher.refresh(context);

            // Regenerate statuses.
            FriendStates.update(context, false);

        // Reset statuses when care about or notify to changes.
        } else if (key.equals("agentPrefStatusCareAbout") || key.equals("agentPrefStatusNotifyTo")) {
            // Audience changes only regenerate friend states. Any other key returns the map with
            // no further side effect.
            FriendStates.update(context, false);
        }

        return map;
    }

    @Override
    public final String getStatusBarEnabledText() {
        return context.getResources().getString(R.string.agent_status_bar_enabled_status_agent);
    }

    @Override
    public final String getStatusBarExtraText() {
        return "";
    }

    @Override
    public final String getActivityMessage(int activity, boolean isService) {
        return "";
    }

    @Override
    public final void handleActivity(
            Context context,
            int activity,
            boolean isService) {
    }

    @Override
    public final void onListStarted(Context context, int listId, long creationTime) {
    }

    @Override
    public final void onListStopped(Context context, int listId, long creationTime) {
    }

    @Override
    public final boolean startAgent(int tone) {
        // Starting and stopping both regenerate friend states and always report success.
        FriendStates.update(context, false);

        return true;
    }

    @Override
    public final boolean stopAgent(int tone) {
        FriendStates.update(context, false);

        return true;
    }

    /**
     * Type 1 writes the home status key and type 2 the work key, and any other type is ignored.
     * These keys get no default in getSettings, so they stay absent until first written here.
     */
    public final void onLocationStatusChanged(int type, int stateId) {
        switch (type) {
            case 1:
                setSetting(
                        "agentPrefLocationHomeStatus",
                        String.valueOf(stateId));
                break;

            case 2:
                setSetting(
                        "agentPrefLocationWorkStatus",
                        String.valueOf(stateId));
                break;
        }
    }

    /**
     * Branches on isEnabled. When enabled, it starts the call monitor service and registers the
     * repository's geofences, or removes geofences if the list is null or empty. When disabled, it
     * stops the service and removes geofences.
     */
    public final void refreshGeofences(Context context) {
        // sync Geofences
        if (isEnabled()) {
            // Activate the Call Monitor service
            context.startService(CallMonitorService.createIntent(context));
            List<Geofence> geofenceList = PoiRepository.getGeofences(context);
            if (null != geofenceList && geofenceList.size() > 0) {
                Logger.debug(this.getClass().getSimpleName() + ": Registering Geofences");
                // A new client is built on each call and given the full list before register runs.
                GeofenceClient client = new GeofenceClient(context);
                client.setGeofences(geofenceList);
                client.register();
            } else {
                removeGeofences(context);
            }
        } else {
            // Stop the Call Monitor service
            context.stopService(CallMonitorService.createIntent(context));
            removeGeofences(context);
        }
    }

    private void removeGeofences(Context context) {
        Logger.debug(this.getClass().getSimpleName() + ": Registering Geofences");
        GeofenceClient client = new GeofenceClient(context);
        client.removeGeofences();
    }

    public final boolean isHomeStatusActive() {
        return isStatusActive(StatusLocation.HOME);
    }

    public final boolean isWorkStatusActive() {
        return isStatusActive(StatusLocation.WORK);
    }

    /**
     * Reads the stored status for the given location. An absent key counts as 0, and only the
     * value 1 counts as active. For example, "1" gives true, while "2" or a missing key gives
     * false. A stored value that is not an integer makes parseInt throw NumberFormatException.
     */
    private boolean isStatusActive(StatusLocation location) {
        boolean isActive = false;
        HashMap<String, String> settings = getSettings();
        String key = "";
        switch (location) {
            case HOME:
                Logger.debug("Checking home status");
                key = "agentPrefLocationHomeStatus";
                break;
            case WORK:
                Logger.debug("Checking work status");
                key = "agentPrefLocationWorkStatus";
                break;
        }

        int status = 0;

        if (settings.containsKey(key)) {
            status = Integer.parseInt(settings.get(key));
        }

        Logger.debug("Status is " + status);

        if (status == 1) {
            isActive = true;
        }

        return isActive;
    }


    @Override
    public final void onModeChanged(Context context, boolean shifting) {
        // Status is refreshed only when the mode change is not a shift, so shifting changes do
        // nothing here.
        if (!shifting) {
            StatusRefresher.refresh(context);
        }
    }

    @Override
    public final int getNotificationIconResId() {
        return R.drawable.ic_status;
    }

    @Override
    public final int getStatusBarIconResId() {
        return R.drawable.ic_status;
    }

    @Override
    public final boolean hasMigration() {
        return false;
    }

}
