/*
 * Static helpers shared by SharingTest and TriggersTest. They reach the Robolectric application
 * and its status agent, start a StatusServer and point the app at it, set the phone's own number
 * and fake contacts. startedServices() drains the services the app has started, so a test sees
 * only what its own steps began.
 */
package com.weltevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;

import com.google.android.gms.location.f;
import com.weltevan.item.AgentFactory;
import com.weltevan.item.StatusAgent;
import server.StatusServer;
import com.sun.net.httpserver.HttpServer;
import com.weltevan.util.PoiState;
import com.weltevan.util.Preferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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
        // The same guid appears in the intents the tests check; the cast assumes this agent is a
        // StatusAgent.
        return (StatusAgent) AgentFactory.getAgent(app(), "weltevan.status");
    }

    /** Starts a status server stand-in on a free port and points the app at it. */
    static HttpServer server() throws IOException {
        // Port 0 lets the system pick a free port, which is read back from the address; every call
        // starts an empty server.
        HttpServer server = StatusServer.start(0);
        Preferences.putString(app(), "prefStatusServer", "http://localhost:" + server.getAddress().getPort());
        return server;
    }

    /** Makes number this phone's own. */
    static void me(String number) {
        // Tests switch this between numbers to act as different users on one phone.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    /** Adds a contact with the number. */
    static void contact(String number, String name) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_THUMBNAIL_URI));
        cursor.setResults(new Object[][] { { name, null } });
        // Only a lookup for this exact number finds the single row, with the name and no photo.
        shadowOf(app().getContentResolver()).setCursor(
                Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), cursor);
    }

    /** The classes of the services started since the last call. */
    static List<String> startedServices() {
        List<String> names = new ArrayList<String>();
        // getNextStartedService removes what it returns, so the loop drains the list; setUp calls
        // this just to discard.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }
}
