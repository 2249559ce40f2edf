/*
 * Settings row with no key or value: a plain gray view two pixels high across the full width. It
 * is built through SettingItem's view constructor, so it gets no click handling.
 */
package com.weltevan.item.ui.settings;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.weltevan.fragment.AgentSettingsFragment;

/**
 * A line between groups of settings.
 */
public class DividerSettingItem extends SettingItem {
    public DividerSettingItem(AgentSettingsFragment fragment) {
        super(fragment, new View(fragment.getActivity()));
        getView().setBackgroundColor(Color.GRAY);
        getView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
    }
}
