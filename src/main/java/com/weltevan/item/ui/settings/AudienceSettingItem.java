/*
 * Setting row for the audience. A tap reads the stored friend_states preference into friends,
 * lists "everyone" first and then each friend, ticks those named in the current value, and shows
 * them in a multi-choice dialog.
 */
package com.weltevan.item.ui.settings;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.weltevan.R;
import com.weltevan.fragment.AgentSettingsFragment;
import com.weltevan.util.FriendState;
import com.weltevan.util.FriendStates;
import com.weltevan.util.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chooses "everyone" or some of the known friends. The value is "everyone" or the friends' ids
 * joined by commas.
 */
public class AudienceSettingItem extends SettingItem {
    public AudienceSettingItem(AgentSettingsFragment fragment, int titleResId, String key, String value) {
        super(fragment, titleResId, key, value);
    }

    @Override
    public void onClick(View v) {
        List<FriendState> friends = new ArrayList<FriendState>();
        FriendStates.parse(friends, Preferences.getString(fragment.getActivity(), "friend_states", ""));
        final List<String> ids = new ArrayList<String>();
        List<String> labels = new ArrayList<String>();
        // Index 0 is always everyone and friends start at index 1; the OK handler relies on this
        // order.
        ids.add("everyone");
        labels.add(fragment.getString(R.string.audience_everyone));
        for (FriendState friend : friends) {
            ids.add(friend.getId());
            labels.add(friend.getName(fragment.getActivity()));
        }
        final boolean[] checked = new boolean[ids.size()];
        List<String> chosen = Arrays.asList(value.split(","));
        for (int i = 0; i < ids.size(); i++) {
            checked[i] = chosen.contains(ids.get(i));
        }
        choose(labels.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<String> audience = new ArrayList<String>();
                // Starts at 1 to skip the everyone entry. Example with ids everyone, a, b: ticks
                // [false, true, true] save "a,b", while [true, false, true] save "everyone".
                for (int i = 1; i < checked.length; i++) {
                    if (checked[i]) {
                        audience.add(ids.get(i));
                    }
                }
                // A ticked everyone wins over any ticked friends.
                save(checked[0] ? "everyone" : TextUtils.join(",", audience));
            }
        });
    }
}
