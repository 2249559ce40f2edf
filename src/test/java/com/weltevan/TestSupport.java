package com.weltevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.location.f;
import com.weltevan.item.AgentFactory;
import com.weltevan.item.StatusAgent;
import com.weltevan.util.PoiState;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the tests share: the app, its status agent and the services it started. */
final class TestSupport {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Forgets the static state that outlives a test: geofences and loaded POIs. */
    static void reset() {
        f.geofences.clear();
        PoiState.invalidate();
    }

    static StatusAgent agent() {
        return (StatusAgent) AgentFactory.getAgent(app(), "weltevan.status");
    }

    /** The classes of the services started since the last call. */
    static List<String> startedServices() {
        List<String> names = new ArrayList<String>();
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }
}
