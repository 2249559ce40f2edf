/*
 * A tap lists the SSIDs of the configured networks and ticks those already stored in the value. On
 * OK it saves the ticked SSIDs as a JSON array, or "" when none are ticked. parseNetworks turns a
 * stored value back into WifiNetwork objects.
 */
package com.weltevan.item.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;

import com.tagstand.util.Logger;
import com.weltevan.fragment.AgentSettingsFragment;
import com.weltevan.util.WifiNetwork;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses among the configured Wi-Fi networks. The value is a JSON array of their SSIDs, quoted as
 * Android reports them; "" is none.
 */
public class WifiNetworkSettingItem extends SettingItem {
    public WifiNetworkSettingItem(AgentSettingsFragment fragment, int titleResId, String key, String value) {
        super(fragment, titleResId, key, value);
    }

    public static List<WifiNetwork> parseNetworks(String value) {
        List<WifiNetwork> networks = new ArrayList<WifiNetwork>();
        try {
            // An empty value is read as an empty array, giving an empty list. Malformed text is
            // logged, and the networks read so far are returned.
            JSONArray array = new JSONArray(value.isEmpty() ? "[]" : value);
            for (int i = 0; i < array.length(); i++) {
                networks.add(new WifiNetwork(array.getString(i)));
            }
        } catch (JSONException e) {
            Logger.info("WifiNetworkSettingItem: " + e);
        }
        return networks;
    }

    @Override
    public void onClick(View v) {
        WifiManager wifi = (WifiManager) fragment.getActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        final List<String> ssids = new ArrayList<String>();
        List<WifiConfiguration> configured = wifi.getConfiguredNetworks();
        // Null while Wi-Fi is off: then no network is offered.
        for (int i = 0; configured != null && i < configured.size(); i++) {
            ssids.add(configured.get(i).SSID);
        }
        // Indexed like ssids, so tick i belongs to network i.
        final boolean[] checked = new boolean[ssids.size()];
        for (WifiNetwork network : parseNetworks(value)) {
            // Stored SSIDs that are no longer configured are ignored, and the next save drops
            // them.
            if (ssids.contains(network.ssid)) {
                checked[ssids.indexOf(network.ssid)] = true;
            }
        }
        choose(ssids.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONArray chosen = new JSONArray();
                for (int i = 0; i < checked.length; i++) {
                    if (checked[i]) {
                        chosen.put(ssids.get(i));
                    }
                }
                // Example: with three networks and ticks [true, false, true], the first and third
                // SSIDs are saved in that order; no ticks save "".
                save(chosen.length() == 0 ? "" : chosen.toString());
            }
        });
    }
}
