/*
 * Abstract agent that adds what the screens and services ask of an agent. That covers resource ids
 * for names, descriptions and icons, its configuration activity, description lines, notification
 * and status bar text, settings rows and triggers. It also adds hooks for activities and for list
 * start and stop. Enabling is final here: the flag is stored first, then startAgent or stopAgent
 * runs with tone 0.
 */
package com.weltevan.item;

import android.content.Context;

import com.weltevan.fragment.AgentSettingsFragment;
import com.weltevan.item.ui.settings.AgentTrigger;
import com.weltevan.item.ui.settings.SettingItem;

/**
 * An agent whose description, settings and start/stop the subclass defines.
 */
public abstract class StaticAgent extends DbAgent {
    protected enum StatusLocation { HOME, WORK }

    /**
     * Starts the agent on enabling and stops it on disabling.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        // Stored before starting or stopping, so isEnabled already reports the new value inside
        // startAgent or stopAgent.
        super.setEnabled(enabled);
        if (enabled) {
            startAgent(0);
        } else {
            stopAgent(0);
        }
    }

    public abstract int getNameResId();

    public abstract int getDescriptionResId();

    public abstract Class<?> getConfigurationActivity();

    public abstract String[] getDescriptionLines(Context context, int listView, boolean inBackground);

    public abstract boolean shouldNotify(Context context, int listId, boolean canVibrate);

    public abstract AgentTrigger[] getTriggers();

    public abstract int getIconResId();

    public abstract int getWhiteIconResId();

    public abstract int getColorIconResId();

    /**
     * AgentSettingsFragment passes itself, and each item saves back through that fragment's agent.
     */
    public abstract SettingItem[] getSettingItems(AgentSettingsFragment fragment);

    public abstract String getStatusBarEnabledText();

    public abstract String getStatusBarExtraText();

    public abstract String getActivityMessage(int activity, boolean isService);

    public abstract void handleActivity(Context context, int activity, boolean isService);

    public abstract void onListStarted(Context context, int listId, long creationTime);

    public abstract void onListStopped(Context context, int listId, long creationTime);

    public abstract boolean startAgent(int tone);

    public abstract boolean stopAgent(int tone);

    public abstract int getNotificationIconResId();

    public abstract int getStatusBarIconResId();

    public abstract boolean hasMigration();
}
