/*
 * Base settings row. The keyed constructor inflates layout_setting_item, fills title and value,
 * and makes the row its own click listener; subclasses override onClick to edit. save updates the
 * field, stores the value under key through the fragment's agent, and refreshes the shown text.
 * choose gives subclasses a multi-choice dialog that writes ticks into the caller's array.
 */
package com.weltevan.item.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weltevan.R;
import com.weltevan.fragment.AgentSettingsFragment;

/**
 * One row of an agent's settings: its title and value. A tap edits the value, and saving stores
 * it with the agent.
 */
public class SettingItem implements View.OnClickListener {
    protected final AgentSettingsFragment fragment;

    protected final String key;

    protected String value;

    private final View view;

    /**
     * For rows that only show a view: key and value stay null and no listener is attached, so taps
     * do nothing.
     */
    protected SettingItem(AgentSettingsFragment fragment, View view) {
        this.fragment = fragment;
        this.key = null;
        this.view = view;
    }

    public SettingItem(AgentSettingsFragment fragment, int titleResId, String key, String value) {
        this.fragment = fragment;
        this.key = key;
        this.value = value;
        this.view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layout_setting_item, null);
        ((TextView) view.findViewById(R.id.setting_title)).setText(titleResId);
        ((TextView) view.findViewById(R.id.setting_value)).setText(value);
        view.setOnClickListener(this);
    }

    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Shows the labels to tick; checked follows the ticks, and ok runs on OK.
     */
    protected final void choose(String[] labels, final boolean[] checked, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(fragment.getActivity())
                .setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Writes into the caller's array, which the ok listener then reads as the
                        // final ticks.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, ok)
                .show();
    }

    protected void save(String newValue) {
        value = newValue;
        // getAgent builds a fresh agent from the fragment's arguments on each save.
        fragment.getAgent().setSetting(key, newValue);
        ((TextView) view.findViewById(R.id.setting_value)).setText(newValue);
    }
}
